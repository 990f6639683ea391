/*
 * String helpers for URL encoding, numeric checks and one-shot waits on polled events. Each
 * waitForEvent registers an anonymous listener with the PollManager singleton and compares
 * incoming event names against the receiver. On a match the listener unregisters itself before
 * calling back, so each call delivers at most one event; fetch errors go to the listener's default
 * handling.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlin.text.Regex

/**
 * Form-encodes with UTF-8, so a space becomes a plus sign; if the charset is rejected, the
 * exception is printed and the input comes back unchanged.
 */
fun String.encodeUtf8(): String {
    return try {
        URLEncoder.encode(this, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        this
    }
}

fun String.waitForEvent(onSuccess: (EventPoll) -> Unit) {
    PollManager.getInstance().registerEventListener(object : EventListener {
        override fun onEventReceived(event: Event) {}

        override fun onEventReceived(eventPoll: EventPoll) {
            if (eventPoll.eventName == this@waitForEvent) {
                // Removal comes first, so this listener cannot pass a second matching event to
                // onSuccess.
                PollManager.getInstance().unregisterEventListener(this)
                onSuccess(eventPoll)
            }
        }

        override fun onFetchError(error: EPRequest.Error, errorCode: Int, details: String, epError: EPError) {
            super.onFetchError(error, errorCode, details, epError)
        }
    })
}

fun Pair<String, String>.waitForEvent(onFirstEvent: (EventPoll) -> Unit, onSecondEvent: (EventPoll) -> Unit) {
    PollManager.getInstance().registerEventListener(object : EventListener {
        override fun onEventReceived(event: Event) {

        }

        override fun onEventReceived(eventPoll: EventPoll) {
            val eventName = eventPoll.eventName
            // Whichever name arrives first wins and removes the listener, so the other callback
            // never runs; if both names are equal, only onFirstEvent fires.
            when (eventName) {
                first -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    onFirstEvent(eventPoll)
                }
                second -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    onSecondEvent(eventPoll)
                }
            }
        }

        override fun onFetchError(error: EPRequest.Error, errorCode: Int, details: String, epError: EPError) {
            super.onFetchError(error, errorCode, details, epError)
        }
    })
}

fun String.isNumeric(): Boolean {
    // Accepts an optional leading minus, digits and an optional fractional part: "-12.5" and "7"
    // match, while ".5", "1." and "1e3" do not.
    return this.matches(Regex("^-?\\d+(\\.\\d+)?$"))
}
