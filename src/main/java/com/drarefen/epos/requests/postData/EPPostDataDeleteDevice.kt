package com.drarefen.epos.requests.postData

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * Options of a device deletion, sent as {"purgeAllHistory": …, "deleteAllSubSystem": …}.
 */
class EPPostDataDeleteDevice : Sendable {
    /** Also delete the device's history. */
    var isPurgeAllHistory: Boolean = false

    /** Also delete the devices that belong to the device. */
    var isDeleteAllSubSystem: Boolean = false

    override fun toJSON(): String = JSONObject()
        .put("purgeAllHistory", isPurgeAllHistory)
        .put("deleteAllSubSystem", isDeleteAllSubSystem)
        .toString()
}
