/*
 * Returns the offline request manager singleton when the agent reports offline, otherwise the
 * online one, rechecked per call.
 */
package com.drarefen.epos.requests

import com.drarefen.epos.agent.EPOSAgent

public open class DefaultEPOSRequestManagerFactory: EPOSRequestManagerFactory() {

    override fun getRequestManager(): EPOSRequestManager {
        return if(EPOSAgent.isOffLine())
            EPOSRequestManagerOffline.getInstance()
        else EPOSRequestManagerOnline.getInstance()
    }
}
