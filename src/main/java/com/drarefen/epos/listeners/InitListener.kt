package com.drarefen.epos.listeners

import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError

/**
 * Progress of a login and of the loading of the setup that follows it.
 */
interface InitListener {
    /** Every requested part was loaded. */
    fun onInitSuccess()

    /** One part was loaded. */
    fun onProgress(initMask: InitManager.AppInitMask)

    /** Enough is loaded to show the app. */
    fun onReadyToLaunch()

    fun onInitError(initError: InitManager.InitError?, epError: EPError?)
}
