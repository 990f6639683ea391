package com.drarefen.epos.models.asyncOperation;

import com.drarefen.epos.listeners.EPAsyncSingleOperationListener;

/**
 * Deletion of a place: once the deletion event of the place comes, there is nothing to fetch and
 * the operation ends with success. Subclasses send the deletion and name the events.
 */
public abstract class EPAsyncPlaceDeleteOperation extends EPAsyncSingleOperation {

    public EPAsyncPlaceDeleteOperation(String uuid, Object objectToHandle, EPAsyncSingleOperationListener listener) {
        super(uuid, objectToHandle, listener);
    }

    @Override
    public void getOperation() {
        finishOperation(true, getCurrentObjectId(), null);
    }

    @Override
    public Object parseObject(byte[] data) {
        return null;
    }
}
