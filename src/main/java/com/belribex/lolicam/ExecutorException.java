/*
 * Wraps any Exception thrown inside an executor task as unchecked.
 */
package com.belribex.lolicam;

public class ExecutorException
        extends RuntimeException {
    public ExecutorException(Exception e) {
        super("An exception was thrown by an Executor", e);
    }
}
