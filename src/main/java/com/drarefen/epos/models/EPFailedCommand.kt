package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A command of an execution history entry, failed or not; "NO_FAILURE" as failureType marks one
 * that ran.
 */
class EPFailedCommand(json: JSONObject) : FailedCommand(json)
