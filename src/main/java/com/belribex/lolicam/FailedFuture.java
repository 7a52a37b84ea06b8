package com.belribex.lolicam;

import com.facebook.datasource.DataSources;

/**
 * Holds one error; every get call passes that same error to DataSources.immediateFailedDataSource.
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
        return DataSources.immediateFailedDataSource(this.error);
    }
}
