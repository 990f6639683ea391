package com.drarefen.epos.manager

import com.drarefen.epos.listeners.EPAsyncSingleOperationListener
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.asyncOperation.EPAsyncSingleOperation

/**
 * Base of the managers whose changes run as [EPAsyncSingleOperation]s: it starts each operation,
 * lets it hear the polled events while it runs, and calls the operation's runnable with its result
 * (success, object OID, error) when it ends.
 */
abstract class EPAsyncManager : EPAsyncSingleOperationListener {

    private val operations: MutableMap<String, EPAsyncSingleOperation> = linkedMapOf()
    private val runnables: MutableMap<String, SingleAsyncOperationRunnable> = hashMapOf()

    /**
     * Registers the operation for the polled events, then starts it.
     */
    protected fun addOperation(operation: EPAsyncSingleOperation, runnable: SingleAsyncOperationRunnable) {
        operations[operation.uuid] = operation
        runnables[operation.uuid] = runnable
        PollManager.getInstance().registerEventListener(operation)
        operation.startOperation()
    }

    /**
     * False while a running operation handles the object with this OID (case ignored): the
     * operation reports the change itself.
     */
    protected fun canHandleObjectOID(oid: String?): Boolean =
        operations.values.none { it.currentObjectId != null && it.currentObjectId.equals(oid, true) }

    override fun onSingleOperationFinished(operationUUID: String, success: Boolean, objectId: String?, error: EPError?) {
        operations.remove(operationUUID)?.let { PollManager.getInstance().unregisterEventListener(it) }
        runnables.remove(operationUUID)?.run(success, objectId, error)
    }
}
