package com.belribex.lolicam;

/**
 * Holds one error; every get call passes that same error to StyleFactory.create.
 */
public final class FailedFuture implements Supplier2
{
    public final Throwable error;

    public FailedFuture(Throwable error)
    {
        this.error = error;
    }

    @Override
    public Object get()
    {
        return StyleFactory.create(this.error);
    }
}
