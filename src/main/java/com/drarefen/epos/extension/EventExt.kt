package com.drarefen.epos.extension

import com.drarefen.epos.models.EventPoll

/**
 * Calls [onEvent] once, with the first polled event named [eventName].
 */
fun waitForEvent(eventName: String, onEvent: (EventPoll) -> Unit) {
    eventName.waitForEvent(onEvent)
}

/**
 * Calls [completeEventListener] or [errorEventListener] once, for whichever of the two event
 * names of [events] is polled first.
 */
fun waitForEvent(
    events: Pair<String, String>,
    completeEventListener: (EventPoll) -> Unit,
    errorEventListener: (EventPoll) -> Unit
) {
    events.waitForEvent(completeEventListener, errorEventListener)
}
