package com.drarefen.epos.listeners

import com.drarefen.epos.device.overkiz.Repeater

/**
 * Outcome of a change of a repeater's level.
 */
interface RepeaterConfiguratorListener {
    /** The change completed; [levelState] is the level read afterwards. */
    fun onSucces(levelState: Repeater.LevelState, deviceUrl: String)

    fun onFail(error: String, deviceUrl: String)
}
