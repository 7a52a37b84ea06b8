/*
 * Holds one row of a linear constraint system: an optional pivot variable, a constant, and
 * coefficient terms kept in an ArrayRow tied to the same LinearSystem. Each createRow method fills
 * the constant and terms for one constraint shape and returns this for chaining.
 * registerInVariables lists the row on every variable it references, addRow merges another row
 * through ArrayRow.updateFromRow, and pivot solves the row for a chosen variable.
 */
package com.belribex.lolicam;

import java.util.Arrays;

public class SolverRow {

    /**
     * Variable the row is solved for, or null until pivot sets it; toString prints it left of "=".
     */
    public SolverVariable variable = null;
    public float constant = 0.0F;
    public final ArrayRow variables;
    public boolean simple = false;
    public boolean dirty;

    public SolverRow(LinearSystem system) {
        variables = new ArrayRow(this, system);
    }

    @Override
    public String toString() {

        // Output reads variable = constant, followed by the signed terms. Example: variable x,
        // constant 0 and terms -1·a and 2·b give "x = - a + 2.0 b". A row with a zero constant and
        // no terms ends in "0.0".
        String result = "";

        if (variable == null) {
            result = StringUtils.concatStrings(result, "0");
        } else {
            result = StringUtils.newBuilder(result).append(variable).toString();
        }

        result = StringUtils.concatStrings(result, " = ");
        boolean addedFirst = false;

        if (constant != 0) {
            result = StringUtils.newBuilder(result).append(constant).toString();
            addedFirst = true;
        }

        int count = variables.size;

        for (int i = 0; i < count; i++) {

            SolverVariable v = variables.getVariable(i);

            if (v != null) {

                float amount = variables.getVariableValue(i);

                String name = v.toString();

                if (!addedFirst) {
                    if (amount < 0) {
                        result = StringUtils.concatStrings(result, "- ");
                        amount *= -1;
                    }
                } else {
                    if (amount > 0) {
                        result = StringUtils.concatStrings(result, " + ");
                    } else {
                        result = StringUtils.concatStrings(result, " - ");
                        amount *= -1;
                    }
                }

                if (amount == 1) {
                    result = StringUtils.concatStrings(result, name);
                } else {
                    result +=  amount + " " + name;
                }

                addedFirst = true;
            }
        }
        if (!addedFirst) {
            result = StringUtils.concatStrings(result, "0.0");
        }
        return result;
    }

    public void registerInVariables() {
        int currentSlot = variables.head;
        // Walks the ArrayRow's linked slots from head through next, stopping at -1 or after size
        // entries. Each slot's index is mapped to its SolverVariable in the system.
        for (int i = 0; currentSlot != -1 && i < variables.size; i++) {
            final SolverVariable variable = variables.system.variables[variables.indices[currentSlot]];
            boolean found = false;
            // The linear scan keeps the row from being listed twice on one variable. A full rows
            // array is doubled before appending.
            for (int k = 0; k < variable.rowCount; k++) {
                if (variable.rows[k] == this) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (variable.rowCount >= variable.rows.length) {
                    variable.rows = Arrays.copyOf(variable.rows, variable.rows.length * 2);
                }
                variable.rows[variable.rowCount] = this;
                variable.rowCount++;
            }
            currentSlot = variables.next[currentSlot];
        }
    }

    /**
     * A margin of 0 leaves constant untouched. Example: margin 5 gives constant 5 with terms -A +
     * B - slack, while margin -5 gives constant 5 with every sign flipped to A - B + slack.
     */
    public SolverRow createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean negated = false;

        if (margin != 0) {
            if (margin < 0) {
                margin = margin * -1;
                negated = true;
            }
            this.constant = (float) margin;
        }

        if (!negated) {
            variables.addVariable(variableA, -1);
            variables.addVariable(variableB, 1);
            variables.addVariable(slack, -1);
        } else {
            variables.addVariable(variableA, 1);
            variables.addVariable(variableB, -1);
            variables.addVariable(slack, 1);
        }

        return this;
    }

    /**
     * The constant takes the absolute value and the sign moves to the coefficient. Value -3 yields
     * 3 + v, value 3 yields 3 - v, and value 0 yields 0 - v.
     */
    public SolverRow createRowSingle(SolverVariable variable, int value) {
        if (value < 0) {
            constant = value * -1;
            variables.addVariable(variable, 1);
        } else {
            constant = value;
            variables.addVariable(variable, -1);
        }
        return this;
    }

    /**
     * Uses the same sign handling as createRowGreaterThan but without a slack term: margin 4 gives
     * 4 - A + B, and margin -4 gives 4 + A - B.
     */
    public SolverRow createRowEquals(SolverVariable variableA, SolverVariable variableB, int margin) {
        boolean negated = false;

        if (margin != 0) {
            if (margin < 0) {
                margin = margin * -1;
                negated = true;
            }
            constant = margin;
        }

        if (!negated) {
            variables.addVariable(variableA, -1);
            variables.addVariable(variableB, 1);
        } else {
            variables.addVariable(variableA, 1);
            variables.addVariable(variableB, -1);
        }
        return this;
    }

    /**
     * Mirrors createRowGreaterThan except that slack has the opposite sign, +slack in the
     * unnegated case.
     */
    public SolverRow createRowLowerThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean negated = false;

        if (margin != 0) {
            if (margin < 0) {
                margin = margin * -1;
                negated = true;
            }
            this.constant = (float) margin;
        }

        if (!negated) {
            variables.addVariable(variableA, -1);
            variables.addVariable(variableB, 1);
            variables.addVariable(slack, 1);
        } else {
            variables.addVariable(variableA, 1);
            variables.addVariable(variableB, -1);
            variables.addVariable(slack, -1);
        }

        return this;
    }

    public SolverRow createRowDimensionRatio(float value, float dimensionA, float dimensionB, SolverVariable variableA, int marginA, SolverVariable variableB, int marginB, SolverVariable variableC, int marginC, SolverVariable variableD, int marginD) {
        // The ratio (value / dimensionA) / (dimensionB / dimensionA) reduces to value /
        // dimensionB, so 4, 2, 8 gives 2 / 4 = 0.5. This first branch is the same row with ratio
        // 1. It is taken when dimensionA is 0, which the formula would divide by, or when value
        // equals dimensionB.
        if (dimensionA == 0 || value == dimensionB) {
            constant = -marginA - marginB + marginC + marginD;
            variables.addVariable(variableA, 1);
            variables.addVariable(variableB, -1);
            variables.addVariable(variableD, 1);
            variables.addVariable(variableC, -1);
        } else {
            float ratio = (value / dimensionA) / (dimensionB / dimensionA);

            constant = -marginA - marginB + marginC * ratio + marginD * ratio;
            variables.addVariable(variableA, 1);
            variables.addVariable(variableB, -1);
            variables.addVariable(variableD, ratio);
            variables.addVariable(variableC, -ratio);
        }
        return this;
    }

    /**
     * If B and C are the same variable, the row is A + D - 2B and the margins and bias are
     * ignored. Otherwise bias ≤ 0 keeps only -A + B with constant marginA, bias ≥ 1 keeps only -C
     * + D with constant marginB, and the 0.5 case is the general weighted formula doubled.
     */
    public SolverRow createRowBias(SolverVariable variableA, SolverVariable variableB, int marginA, float bias, SolverVariable variableC, SolverVariable variableD, int marginB) {
        if (variableB == variableC) {
            variables.addVariable(variableA, 1);
            variables.addVariable(variableD, 1);
            variables.addVariable(variableB, -2);
        } else {
            if (bias == 0.5f) {
                variables.addVariable(variableA, 1);
                variables.addVariable(variableB, -1);
                variables.addVariable(variableC, -1);
                variables.addVariable(variableD, 1);
                if (marginA > 0 || marginB > 0) {
                    constant = -marginA + marginB;
                }
            } else if (bias <= 0) {
                variables.addVariable(variableA, -1);
                variables.addVariable(variableB, 1);
                constant = marginA;
            } else if (bias >= 1) {
                variables.addVariable(variableC, -1);
                variables.addVariable(variableD, 1);
                constant = marginB;
            } else {
                // Example: bias 0.25, marginA 8 and marginB 4 give coefficients 0.75, -0.75,
                // -0.25, 0.25 for A, B, C, D and constant -6 + 1 = -5. The constant is set only
                // when a margin is positive.
                float bias1 = 1 - bias;
                variables.addVariable(variableA, bias1 * 1);
                variables.addVariable(variableB, bias1 * -1);
                variables.addVariable(variableC, -1 * bias);
                variables.addVariable(variableD, 1 * bias);
                if (marginA > 0 || marginB > 0) {
                    constant = -marginA * bias1 + marginB * bias;
                }
            }
        }
        return this;
    }

    public SolverRow createRowSubtract(SolverVariable variableA, SolverVariable variableB) {
        variables.addVariable(variableA, 1);
        variables.addVariable(variableB, -1);
        return this;
    }

    public SolverRow createRowGreaterThanFactor(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, SolverVariable variableD, float factor) {
        this.variables.addVariable(variableA, -1);
        this.variables.addVariable(variableB, 1);
        this.variables.addVariable(variableC, factor);
        this.variables.addVariable(variableD, -factor);
        return this;
    }

    /**
     * Merging is done entirely by ArrayRow.updateFromRow, and the result is always true.
     */
    public boolean addRow(SolverRow row) {
        variables.updateFromRow(this, row);
        return true;
    }

    /**
     * Moves any previous pivot variable into the terms with coefficient -1 and makes v the pivot.
     * It then divides the constant and every stored coefficient by the negated coefficient of v.
     * Example: constant 10 with v's coefficient 2 gives divisor -2, so the constant becomes -5 and
     * a coefficient of 3 becomes -1.5. A divisor of exactly 1 skips the division.
     */
    public void pivot(SolverVariable v) {
        if (variable != null) {
            variables.addVariable(variable, -1);
            variable = null;
        }

        float amount = variables.getCoefficient(v);
        amount *= -1;
        variable = v;
        if (amount == 1) {
            return;
        }
        constant = constant / amount;

        int currentSlot = variables.head;
        for (int i = 0; currentSlot != -1 && i < variables.size; i++) {
            variables.values[currentSlot] /= amount;
            currentSlot = variables.next[currentSlot];
        }
    }
}
