/*
 * Supplies the Setup step of the init runnables, tagged EPInitMask.Setup; processTask starts the
 * setup request with a null device URL and returns its Int.
 */
package com.drarefen.epos.requests.init.runnable.setup

import com.drarefen.epos.provider.device.EPDeviceRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitSetupRequestRunnable : InitRequestRunnable(EPInitMask.Setup) {

    /** Fetches the whole setup. */
    override fun processTask(): Int = EPDeviceRequest.startGetSetupRequestWithDeviceURLOrNull(null)
}
