/*
 * Groups child transitions and runs them either all at once or one after another. Settings put on
 * the set (duration, interpolator, path motion, propagation, callback, targets, pause and resume)
 * are pushed to every current child. The flags bits carry the same settings to children added
 * later. On start, one shared SetListener counts the children still pending: the set's start
 * listeners fire on the first child start, and the set ends when the count reaches zero. In
 * sequential mode, each child gets a one-shot listener that starts the next child when it ends.
 * The set's start delay reaches its children only in createAnimators.
 */
package com.belribex.lolicam;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet extends AnimatorHost {

    /**
     * Set to the child count in start and lowered by SetListener.onEnd. The set ends when it
     * reaches zero.
     */
    public int pendingCount;
    public ArrayList<AnimatorHost> transitions = new ArrayList<>();
    /**
     * True for ordering 0 (children run together) and false for 1 (each child starts after the
     * previous one ends).
     */
    public boolean playTogether = true;
    /**
     * Ensures the set's start listeners run once per run, even though every child's start calls
     * SetListener.onStart.
     */
    public boolean started = false;
    // Bits: 1 interpolator, 2 path motion, 4 propagation, 8 transition callback.
    public int flags = 0;
    /**
     * The last path motion given to setPathMotion. It is kept so that addTransition can pass it to
     * children added later.
     */
    private AbstractBase pathMotionValue;

    /**
     * A child added later should match those added earlier. So it receives the set's duration when
     * that is non-negative, plus each setting whose flag bit is on. The path motion passed to the
     * child here is the one last set on the set.
     */
    public TransitionSet addTransition(AnimatorHost transition) {
        transitions.add(transition);
        transition.parent = this;
        if (duration >= 0) {
            transition.setDuration(duration);
        }
        if ((flags & 1) != 0) {
            transition.setInterpolator(interpolator);
        }
        if ((flags & 2) != 0) {
            transition.setPathMotion(pathMotionValue);
        }
        if ((flags & 4) != 0) {
            transition.setPropagation(propagation);
        }
        if ((flags & 8) != 0) {
            transition.setTransitionCallback(transitionCallback);
        }
        return this;
    }

    public TransitionSet setOrdering(int ordering) {
        // Any ordering other than 0 or 1 throws. The set is returned for chaining.
        switch (ordering) {
            case 0:
                playTogether = true;
                break;
            case 1:
                playTogether = false;
                break;
            default:
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet "
                        + "ordering: " + ordering);
        }
        return this;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // Only a view the set itself targets is offered to its children. Each child that also
        // accepts the view captures start values and is recorded in targetedTransitions.
        if (isValidTarget(transitionValues.view)) {
            for (AnimatorHost transition : transitions) {
                if (transition.isValidTarget(transitionValues.view)) {
                    transition.captureStartValues(transitionValues);
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public AnimatorHost removeTarget(View target) {
        // Target changes go to every child as well as to the set's own targets list.
        for (int i = 0; i < transitions.size(); ++i) {
            transitions.get(i).removeTarget(target);
        }
        targets.remove(target);
        return this;
    }

    @Override
    public void pause(View sceneRoot) {
        super.pause(sceneRoot);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).pause(sceneRoot);
        }
    }

    @Override
    public AnimatorHost clone() {
        // The clone gets its own list, filled with a clone of each child. addTransition points
        // each cloned child's parent at the clone and re-applies the set's duration and flagged
        // settings.
        TransitionSet clone = (TransitionSet) super.clone();
        clone.transitions = new ArrayList<>();
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            clone.addTransition(transitions.get(i).clone());
        }
        return clone;
    }

    @Override
    public AnimatorHost setStartDelay(long startDelay) {
        // Only the set stores the delay. createAnimators adds it to the children later.
        this.startDelay = startDelay;
        return this;
    }

    @Override
    public void start() {
        // An empty set still fires its start listeners and then ends at once, so listeners see a
        // complete start-to-end cycle.
        if (transitions.isEmpty()) {
            runStartListeners();
            end();
            return;
        }
        SetListener listener = new SetListener(this);
        for (AnimatorHost childTransition : transitions) {
            childTransition.addListener(listener);
        }
        // The count is set after the shared listener is attached and before any child starts, so
        // each onEnd counts down from the full size.
        pendingCount = transitions.size();
        if (!playTogether) {
            // Setup sequence with listeners
            for (int i = 1; i < transitions.size(); ++i) {
                AnimatorHost previousTransition = transitions.get(i - 1);
                AnimatorHost nextTransition = transitions.get(i);
                previousTransition.addListener(new TransitionListener() {
                    @Override
                    public void onEnd(AnimatorHost transition) {
                        nextTransition.start();
                        transition.removeListener(this);
                    }
                });
            }
            AnimatorHost firstTransition = transitions.get(0);
            // Only the first child is started here. The chained listeners start the rest.
            if (firstTransition != null) {
                firstTransition.start();
            }
        } else {
            // Setup/Start all parallel transitions
            for (AnimatorHost childTransition : transitions) {
                childTransition.start();
            }
        }
    }

    @Override
    public AnimatorHost removeListener(EpicenterCallback listener) {
        super.removeListener(listener);
        return this;
    }

    @Override
    public void capturePropagationValues(TransitionValues transitionValues) {
        // Unlike value capture, propagation values go to every child without any target check.
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).capturePropagationValues(transitionValues);
        }
    }

    @Override
    public void resume(View sceneRoot) {
        super.resume(sceneRoot);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).resume(sceneRoot);
        }
    }

    public static class SetListener extends TransitionListener {
        public TransitionSet owner;

        public SetListener(TransitionSet owner) {
            this.owner = owner;
        }

        @Override
        public void onEnd(AnimatorHost transition) {
            // Example: with three children, the third onEnd takes the count from 1 to 0, clears
            // started and ends the set. The listener also detaches from each child as that child
            // finishes.
            --owner.pendingCount;
            if (owner.pendingCount == 0) {
                // All child transitions have ended.
                owner.started = false;
                owner.end();
            }
            transition.removeListener(this);
        }

        @Override
        public void onStart(AnimatorHost animator) {
            // Several children can start, but only the first start fires the set's listeners.
            if (!owner.started) {
                owner.runStartListeners();
                owner.started = true;
            }
        }
    }

    public AnimatorHost getTransitionAt(int index) {
        // An index out of range gives null rather than throwing.
        if (index < 0 || index >= transitions.size()) {
            return null;
        }
        return transitions.get(index);
    }

    @Override
    public AnimatorHost setInterpolator(TimeInterpolator interpolator) {
        // Bit 1 makes addTransition copy this interpolator to children added later.
        flags |= 1;
        if (transitions != null) {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                transitions.get(i).setInterpolator(interpolator);
            }
        }
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public AnimatorHost addTarget(View target) {
        for (int i = 0; i < transitions.size(); ++i) {
            transitions.get(i).addTarget(target);
        }
        targets.add(target);
        return this;
    }

    @Override
    public AnimatorHost addListener(EpicenterCallback listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public AnimatorHost setDuration(long duration) {
        // A negative duration is stored on the set but not passed to any child. addTransition also
        // skips it.
        this.duration = duration;
        if (this.duration >= 0) {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                transitions.get(i).setDuration(duration);
            }
        }
        return this;
    }

    @Override
    public void createAnimators(ViewGroup sceneRoot, ViewRegistry startValues,
                                ViewRegistry endValues, ArrayList<TransitionValues> startValuesList,
                                ArrayList<TransitionValues> endValuesList) {
        long startDelay = this.startDelay;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            AnimatorHost childTransition = transitions.get(i);
            // Example: a set delay of 100 with a child delay of 50 gives the child 150, and a
            // child with no delay gets 100. In sequential order only the first child is shifted,
            // because the others start when their predecessor ends.
            if (startDelay > 0 && (playTogether || i == 0)) {
                long childStartDelay = childTransition.startDelay;
                if (childStartDelay > 0) {
                    childTransition.setStartDelay(childStartDelay + startDelay);
                } else {
                    childTransition.setStartDelay(startDelay);
                }
            }
            childTransition.createAnimators(sceneRoot, startValues, endValues, startValuesList,
                    endValuesList);
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        // Same target filtering as captureStartValues, for end values.
        if (isValidTarget(transitionValues.view)) {
            for (AnimatorHost transition : transitions) {
                if (transition.isValidTarget(transitionValues.view)) {
                    transition.captureEndValues(transitionValues);
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public void setPathMotion(AbstractBase pathMotion) {
        // Bit 2 makes addTransition pass pathMotionValue to children added later.
        flags |= 2;
        pathMotionValue = pathMotion;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).setPathMotion(pathMotion);
        }
    }

    @Override
    public String toString2(String indent) {
        String result = super.toString2(indent);
        for (int i = 0; i < transitions.size(); ++i) {
            // Each child goes on a new line, indented two more spaces than the set, so nested sets
            // indent one step deeper per level.
            result = StringUtils.buildPair(result, "\n")
                    .append(transitions.get(i).toString2(indent + "  ")).toString();
        }
        return result;
    }

    @Override
    public void setPropagation(PathFactory transitionPropagation) {
        // A null propagation resets the set's own propagation to DEFAULT_PROPAGATION, but the
        // children receive the null itself.
        if (transitionPropagation == null) {
            this.propagation = DEFAULT_PROPAGATION;
        } else {
            this.propagation = transitionPropagation;
        }
        flags |= 4;
        for (int i = 0; i < transitions.size(); ++i) {
            transitions.get(i).setPropagation(transitionPropagation);
        }
    }

    @Override
    public void setTransitionCallback(TransitionCallback transitionCallback) {
        this.transitionCallback = transitionCallback;
        // Bit 8 makes addTransition pass this callback to children added later.
        flags |= 8;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).setTransitionCallback(transitionCallback);
        }
    }
}
