/*
 * Drives one EPAsyncSingleOperation by hand in the order the manager expects: addOperation starts
 * it, events and request completions are fed in, and the runnable receives the result. The Manager
 * subclass exposes addOperation and canHandleObjectOID to the test. CreateOperation fixes request
 * id 11 for the creation and 12 for the fetch, so each answer is routed by its id. setUp creates
 * the EPRequestManager instance before each test.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.asyncOperation.EPAsyncSingleOperation
import com.drarefen.epos.requests.EPRequestManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A change of a server object reports its result once the server has done it and the object is fetched. */
@RunWith(RobolectricTestRunner::class)
class EPAsyncManagerTest {

    private class Manager : EPAsyncManager() {
        fun start(operation: EPAsyncSingleOperation, runnable: SingleAsyncOperationRunnable) = addOperation(operation, runnable)
        fun canHandle(oid: String) = canHandleObjectOID(oid)
    }

    /** Creates an object: request 11 creates it, request 12 fetches the list holding it. */
    private class CreateOperation(manager: Manager) : EPAsyncSingleOperation("op-1", "new room", manager) {
        /**
         * Lets the base start run first, then records 11, the id the test's first
         * onRequestComplete answers.
         */
        override fun startOperation() {
            super.startOperation()
            createObjectReqId = 11
        }

        /**
         * Accepts the fetched body only if it contains the current object id, so a body without
         * the new object yields null; the id must be set before this runs, or the !! throws.
         */
        override fun parseObject(data: ByteArray): Any? = String(data).takeIf { it.contains(currentObjectId!!) }
        override fun getObjectId(event: EventPoll): String? = event.placeOID
        override fun getWaitingEvents(): List<String> = listOf("PlaceCreatedEvent")
        /**
         * Records 12 as the fetch id; the test reads getObjectReqId after the creation answer to
         * see that this was called.
         */
        override fun getOperation() {
            getObjectReqId = 12
        }
    }

    private fun event(name: String, oid: String) = EventPoll(JSONObject().put("name", name).put("placeOID", oid))

    @Before
    fun setUp() {
        EPRequestManager.createInstance(RuntimeEnvironment.getApplication())
    }

    @Test
    fun creationEndsWhenTheEventOfTheNewObjectCameAndTheObjectIsFetched() {
        val manager = Manager()
        val results = mutableListOf<String>()
        val operation = CreateOperation(manager)
        manager.start(operation) { success, oid, _ -> results.add("$success $oid") }

        // The event may come before the answer that tells the new OID.
        operation.onEventReceived(event("PlaceCreatedEvent", "P1"))
        // A second event names an OID that the creation answer will not return.
        operation.onEventReceived(event("PlaceCreatedEvent", "other"))
        // The creation answer carries id 11 and the new OID p1, which should lead the operation
        // into getOperation.
        operation.onRequestComplete(11, """{"oid":"p1"}""".toByteArray(), "setup/places", null)
        assertEquals(12, operation.getObjectReqId)
        // Creation alone does not make the manager handle p1; that comes with the fetched object.
        assertFalse(manager.canHandle("p1"))

        // The fetched body contains p1, so parseObject returns it and the runnable reports success
        // with that OID.
        operation.onRequestComplete(12, """{"oid":"p1","label":"new room"}""".toByteArray(), "setup/places", null)
        assertEquals(listOf("true p1"), results)
        assertTrue(manager.canHandle("p1"))

        // Nothing more is reported once the operation ended.
        operation.onRequestComplete(12, ByteArray(0), "setup/places", null)
        // A repeated answer for id 12, with an empty body, adds no second result.
        assertEquals(1, results.size)
    }
}
