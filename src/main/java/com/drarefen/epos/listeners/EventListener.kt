package com.drarefen.epos.listeners

import com.drarefen.epos.events.Event
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest

/**
 * Receives every polled event, both as the raw [EventPoll] and as its decoded [Event].
 */
interface EventListener {
    fun onEventReceived(eventPoll: EventPoll)

    fun onEventReceived(event: Event)

    /**
     * A fetch of the event poll failed. Ignored unless overridden.
     */
    fun onFetchError(error: EPRequest.Error, errorCode: Int, details: String, epError: EPError) {}
}
