package com.drarefen.epos.events

import com.drarefen.epos.EPOS
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * Builds the [Event] of a polled event from its JSON, by its "name".
 *
 * The name of an event class is made of the names of its classes, from the outer one without its
 * "Event" suffix, followed by "Event": [DeviceEvent.StateChanged] is "DeviceStateChangedEvent",
 * [EndUserEvent.Account.Created] "EndUserAccountCreatedEvent", [GlobalEvent] "GlobalEvent"; a
 * class named Event adds nothing, so [DeviceEvent.Event] is "DeviceEvent". Each class is built
 * with its public constructor taking the event's JSON object.
 */
object EventFactory {

    private const val TAG = "EventFactory"

    /** The outer class of every kind of event. */
    private val EVENT_CLASSES: List<Class<out Event>> = listOf(
        ActionGroupEvent::class.java,
        ActionGroupSequenceEvent::class.java,
        BFTEvent::class.java,
        CalendarDayEvent::class.java,
        CalendarRuleEvent::class.java,
        CameraUploadPhotoEvent::class.java,
        CloudEvent::class.java,
        CommandExecutionStateChangedEvent::class.java,
        CommissioningUpdatedEvent::class.java,
        ConditionGroupEvent::class.java,
        DelayedTriggerEvent::class.java,
        DeviceEvent::class.java,
        DeviceProtocolEvent::class.java,
        DiscoverEvent::class.java,
        DownloadRecordedFileEvent::class.java,
        EmailNotificationEvent::class.java,
        EnOceanEvent::class.java,
        EndUserEvent::class.java,
        ExecutionEvent::class.java,
        ExternalServiceEvent::class.java,
        GatewayEvent::class.java,
        GlobalEvent::class.java,
        GroupTriggeredEvent::class.java,
        HistoryDeletedEvent::class.java,
        ListRecordedFilesEvent::class.java,
        LocationUpdatedEvent::class.java,
        MainAccountUpdatedEvent::class.java,
        NewDeviceFoundEvent::class.java,
        NotificationEvent::class.java,
        NotificationEventLogEvent::class.java,
        OpenDoorEvent::class.java,
        PlaceEvent::class.java,
        PurgePartialRawDevicesEvent::class.java,
        RealTimeSetupNotificationEvent::class.java,
        RefreshAllDevicesStatesEvent::class.java,
        ResellerDelegationEvent::class.java,
        SecondaryAccountUpdatedEvent::class.java,
        SetupQuotaUpdatedEvent::class.java,
        SetupTriggerEvent::class.java,
        SmsNotificationEvent::class.java,
        SomfyEvent::class.java,
        SonosEvent::class.java,
        TokenEvent::class.java,
        TriggerExpiredEvent::class.java,
        UpnpDiscoverEvent::class.java,
        UpnpEvent::class.java,
        ZoneEvent::class.java,
    )

    private val constructors: Map<String, Constructor<*>> by lazy {
        HashMap<String, Constructor<*>>().apply {
            EVENT_CLASSES.forEach { collect(it, listOf(it.simpleName.removeSuffix("Event")), this) }
        }
    }

    private fun collect(eventClass: Class<*>, names: List<String>, into: MutableMap<String, Constructor<*>>) {
        if (Event::class.java.isAssignableFrom(eventClass) && !Modifier.isAbstract(eventClass.modifiers)) {
            val constructor = try {
                eventClass.getConstructor(JSONObject::class.java)
            } catch (e: NoSuchMethodException) {
                null
            }
            constructor?.let { into[names.filter { it != "Event" }.joinToString("") + "Event"] = it }
        }
        eventClass.declaredClasses.forEach { collect(it, names + it.simpleName, into) }
    }

    /**
     * @return the event named by the "name" of [json], null for an unknown name or a JSON its
     * class can't read
     */
    @JvmStatic
    fun create(json: JSONObject): Event? {
        val constructor = constructors[json.optString("name")] ?: return null
        return try {
            constructor.newInstance(json) as Event
        } catch (e: Exception) {
            EPOS.log.w(TAG, "Event " + json.optString("name") + " not read: " + (e.cause ?: e))
            null
        }
    }
}
