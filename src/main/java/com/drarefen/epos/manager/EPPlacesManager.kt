/*
 * Keeps a single shared in-memory cache of places and reports changes to registered listeners,
 * which receive place OIDs only. The cache holds a root place, stored on its own, and a list of
 * the other places. Create, update and delete calls are queued as async operations through
 * addOperation. The inner operation classes send the request, wait for the matching poll event,
 * then merge the confirmed place into the cache. Poll events and request callbacks also refresh
 * the cache: a created or updated event triggers a full refetch, and a deleted event removes the
 * place locally. initialize must run before any events arrive, and clear undoes it and resets all
 * state.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EPAsyncSingleOperationListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Place
import com.drarefen.epos.models.asyncOperation.EPAsyncSingleOperation
import com.drarefen.epos.parsers.JSONPlaceParser
import com.drarefen.epos.provider.place.EPPlaceRequest
import com.drarefen.epos.requests.EPRequestManager
import java.io.ByteArrayInputStream
import java.util.UUID

class EPPlacesManager private constructor() :
    EPAsyncManager(),
    EPOSManager,
    EventListener,
    EPRequestManager.EPRequestManagerListener {

    // Replacing the list keeps the same backing instance and swaps its content
    var allPlaces: List<Place>
        get() = placeList
        set(value) {
            placeList.clear()
            placeList.addAll(value)
        }
    /**
     * Kept apart from placeList, so getPlaceByOID never finds it; updatePlace and addOrUpdatePlace
     * check it separately.
     */
    var rootPlace: Place? = null

    private var placeList: ArrayList<Place> = arrayListOf()
    private val listeners: ArrayList<Listener> = arrayListOf()
    /**
     * Request id of the pending full place fetch, or -1 when none is running; it stops a second
     * fetch from starting and is matched against request completions and errors.
     */
    private var placeReq: Int = -1

    companion object {
        /**
         * Volatile and the second null check inside synchronized together ensure that only one
         * instance is built and that other threads see it.
         */
        @Volatile
        private var INSTANCE: EPPlacesManager? = null

        @JvmStatic
        fun getInstance(): EPPlacesManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: EPPlacesManager().also { INSTANCE = it }
            }
    }

    /**
     * Case-sensitive linear scan; returns the first match, or null when nothing matches or the
     * list is empty.
     */
    fun getPlaceByOID(oid: String): Place? {
        for (place: Place in placeList) {
            if (place.placeOID == oid) {
                return place
            }
        }
        return null
    }

    /**
     * Matches device placeOID exactly and always returns a new list, which is empty when no device
     * matches.
     */
    fun getDevicesByPlaceOID(oid: String, ignoreSensor: Boolean = false): List<Device> {
        val returnList: ArrayList<Device> = arrayListOf()

        val devices = if (ignoreSensor) {
            DeviceManager.getInstance().getDevices().filterNot {
                it.deviceType == DeviceType.TYPE_SENSOR
            }
        } else DeviceManager.getInstance().getDevices()

        for (device: Device in devices) {
            if (device.placeOID == oid) {
                returnList.add(device)
            }
        }
        return returnList
    }

    /**
     * The default parent is the root's OID read at call time, or null if no root is loaded yet;
     * the new Place has no OID and creation time 0.
     */
    fun createPlace(label: String, placeType: String, parentPlaceOID: String? = rootPlace?.placeOID, metadata: String, runnable: SingleAsyncOperationRunnable) {
        // Operation id is a random UUID with its dashes stripped, which leaves 32 hex characters.
        val operationUUID: String = UUID.randomUUID().toString().replace("-", "")
        val place = Place(label, null, placeType, metadata, parentPlaceOID, 0L)
        addOperation(EPAsyncPlaceCreateOperation(operationUUID, place, this), runnable)
    }

    fun updatePlace(placeOid: String, placeType: String, placeName: String, parentOID: String, runnable: SingleAsyncOperationRunnable) {
        val operationUUID: String = UUID.randomUUID().toString().replace("-", "")

        var oldPlace = getPlaceByOID(placeOid)

        // The root is not in placeList, so it is looked up on its own.
        if (oldPlace == null) {
            oldPlace = if (placeOid == rootPlace?.placeOID) rootPlace else null
        }

        if (oldPlace == null) {
            // Fails at once through the runnable, and no operation is queued.
            runnable.run(false, "", EPError("", "oldplace is null"))
            return
        }

        // Metadata and creation time are carried over from the cached place; only the name, type
        // and parent change.
        val place = Place(placeName, placeOid, placeType, oldPlace.metadata, parentOID, oldPlace.creationTime)

        addOperation(EPAsyncPlaceUpdateOperation(operationUUID, place, this), runnable)
    }

    fun deletePlace(placeOID: String, runnable: SingleAsyncOperationRunnable) {
        val operationUUID: String = UUID.randomUUID().toString().replace("-", "")
        addOperation(EPAsyncPlaceDeleteOperation(operationUUID, placeOID, this), runnable)
    }

    /**
     * Duplicates are ignored, and listeners are notified in the order they registered.
     */
    fun registerListener(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: Listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * The root is checked first. Otherwise an unknown OID is appended and reported as created,
     * while a known OID is replaced at the same index and reported as updated. For example, with
     * list [A, B], an updated B stays at index 1.
     */
    private fun addOrUpdatePlace(place: Place) {
        if(rootPlace != null && place.placeOID == rootPlace?.placeOID) {
            rootPlace = place
            notifyPlaceUpdated(place)
            return
        } else {
            val index = placeList.indexOfFirst { it.placeOID == place.placeOID }
            if (index == -1) {
                placeList.add(place)
                notifyPlaceCreated(place)
            } else {
                placeList[index] = place
                notifyPlaceUpdated(place)
            }
        }
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
        EPRequestManager.getInstance().registerListener(this)
    }

    /**
     * Listeners are dropped too. Resetting placeReq means a fetch response that is still in flight
     * no longer matches.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        EPRequestManager.getInstance().unregisterListener(this)
        rootPlace = null
        placeList.clear()
        listeners.clear()
        placeReq = -1
    }

    override fun onEventReceived(event: Event) {}

    /**
     * Created and updated events do not patch the cache. They start one full fetch, and only when
     * canHandleObjectOID accepts the OID and no fetch is pending; a deleted event is applied
     * locally at once.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "PlaceUpdatedEvent", "PlaceCreatedEvent" -> {
                if (canHandleObjectOID(eventPoll.placeOID) && placeReq == -1) {
                    placeReq = EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startGetPlaces()
                }
            }
            "PlaceDeletedEvent" -> {
                localDeletePlace(eventPoll.placeOID)
            }
        }
    }

    override fun onRequestStarted(requestID: Int, path: String?) {}

    /**
     * Only the tracked fetch is handled. Null data leaves the cache as it was, but the slot is
     * still freed so the next event can refetch.
     */
    override fun onRequestComplete(requestID: Int, data: ByteArray?, path: String?, requestHeaders: MutableMap<String, String>?) {
        if (placeReq == requestID) {
            if (data != null) {
                parseGetPlace(data)
            }
            placeReq = -1
        }
    }

    override fun onRequestError(requestError: EposError.Network) {
        // A failed fetch frees the slot so the next place event can retry.
        if (placeReq == requestError.requestId) {
            placeReq = -1
        }
    }

    private fun localDeletePlace(currentObjectId: String) {
        // Matches case-insensitively, unlike getPlaceByOID, and never removes the root. Listeners
        // get the stored OID, and nothing is sent when no place matches.
        val index = placeList.indexOfFirst { it.placeOID.equals(currentObjectId, true) }
        if (index != -1) {
            val placeOID = placeList[index].placeOID
            placeList.removeAt(index)
            notifyPlaceDeleted(placeOID)
        }
    }

    /**
     * An incomplete parse or a parser error returns silently and keeps the old cache. On success
     * the list and the root are replaced as a whole.
     */
    private fun parseGetPlace(data: ByteArray) {
        val parser = JSONPlaceParser()
        val isAllPlacesParsed = parser.parse(ByteArrayInputStream(data))
        if (!isAllPlacesParsed) {
            return
        }
        if (parser.hasError()) {
            return
        }
        placeList.clear()
        placeList.addAll(parser.allPlaces)
        rootPlace = parser.rootPlace
        notifyAllPlaces(placeList)
    }

    fun notifyAllPlaces(place: List<Place>) {
        listeners.forEach {
            // Only the list's OIDs are sent; the root is included only if the parser also put it
            // in the list.
            it.onAllPlacesRefresh(place.map { place -> place.placeOID })
        }
    }

    fun notifyPlaceCreated(place: Place) {
        listeners.forEach {
            it.onPlaceCreated(place.placeOID)
        }
    }

    fun notifyPlaceUpdated(place: Place) {
        listeners.forEach {
            it.onPlaceUpdated(place.placeOID)
        }
    }

    fun notifyPlaceDeleted(placeOID: String) {
        listeners.forEach {
            it.onPlaceDeleted(placeOID)
        }
    }

    /**
     * Open so that the update operation can reuse its parsing, event matching and refetch.
     */
    open inner class EPAsyncPlaceCreateOperation(uuid: String, objectToHandle: Any, listener: EPAsyncSingleOperationListener)
        : EPAsyncSingleOperation(uuid, objectToHandle, listener) {

        override fun startOperation() {
            super.startOperation()

            val place: Place? = objectToHandle as? Place

            place?.let {
                // A non-Place objectToHandle sends nothing and leaves createObjectReqId unset.
                createObjectReqId = EPPlaceRequest.createPlace(it.parentPlaceOID, it.placeType, it.label, it.metadata)
            }

        }

        /**
         * Returns null for an incomplete parse or when no place matches, and parser.error when
         * parsing fails. Otherwise it returns the place whose OID equals currentObjectId, ignoring
         * case, with the root checked first, and merges it into the cache, which notifies
         * listeners.
         */
        override fun parseObject(data: ByteArray): Any? {
            val parser = JSONPlaceParser()
            val isAllPlacesParsed = parser.parse(ByteArrayInputStream(data))

            return if (!isAllPlacesParsed) {
                null
            } else {
                if (parser.hasError()) {
                    parser.error
                } else {
                    val rootPlace = parser.rootPlace
                    if (rootPlace != null) {
                        if (rootPlace.placeOID.equals(currentObjectId, true)) {
                            addOrUpdatePlace(rootPlace)
                            return rootPlace
                        }
                    }
                    parser.allPlaces.forEach { place ->
                        if (place.placeOID.equals(currentObjectId, true)) {
                            addOrUpdatePlace(place)
                            return place
                        }
                    }
                    return null
                }
            }
        }

        override fun getObjectId(event: EventPoll): String? {
            return event.placeOID
        }

        override fun getWaitingEvents(): List<String> {
            return listOf("PlaceCreatedEvent")
        }

        override fun getOperation() {
            // Confirmation refetches the whole place list instead of a single place.
            getObjectReqId = EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startGetPlaces()
        }

    }

    private inner class EPAsyncPlaceUpdateOperation(uuid: String, objectToHandle: Any, listener: EPAsyncSingleOperationListener)
        : EPAsyncPlaceCreateOperation(uuid, objectToHandle, listener) {

        /**
         * Does not call super.startOperation; it registers itself with the request manager
         * directly. It sets currentObjectId from the known OID so that parseObject can match it.
         */
        override fun startOperation() {
            EPRequestManager.getInstance().registerListener(this)

            val place: Place? = objectToHandle as? Place

            place?.let {
                currentObjectId = it.placeOID
                createObjectReqId = EPPlaceRequest.updatePlace(it)
            }
        }

        /**
         * Only the event name differs from creation.
         */
        override fun getWaitingEvents(): List<String> {
            return listOf("PlaceUpdatedEvent")
        }
    }

    inner class EPAsyncPlaceDeleteOperation(uuid: String, objectToHandle: Any, listener: EPAsyncSingleOperationListener)
        : com.drarefen.epos.models.asyncOperation.EPAsyncPlaceDeleteOperation(uuid, objectToHandle, listener) {

        override fun startOperation() {
            // currentObjectId is set before the request, because getOperation later depends on it.
            EPRequestManager.getInstance().registerListener(this)

            val placeOID = objectToHandle as? String
            if (placeOID != null) {
                currentObjectId = placeOID
                createObjectReqId = EPPlaceRequest.deletePlace(currentObjectId)
            }
        }

        override fun getOperation() {
            super.getOperation()
            // Relies on startOperation having set currentObjectId; a non-String objectToHandle
            // leaves it null, and the !! then throws.
            localDeletePlace(currentObjectId!!)
        }

        override fun getObjectId(event: EventPoll): String? {
            return event.placeOID
        }

        override fun getWaitingEvents(): List<String> {
            return listOf("PlaceDeletedEvent")
        }
    }

    /**
     * Callbacks carry OIDs only; callers look places up through getPlaceByOID, or through
     * rootPlace for the root.
     */
    interface Listener {
        fun onAllPlacesRefresh(places: List<String>)
        fun onPlaceCreated(placeOID: String)
        fun onPlaceUpdated(placeOID: String)
        fun onPlaceDeleted(placeOID: String)
    }
}
