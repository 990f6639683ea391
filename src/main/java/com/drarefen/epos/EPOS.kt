package com.drarefen.epos

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog

/**
 * Entry point of the SDK's logging.
 */
object EPOS {

    /**
     * The logger of the started configuration, or [DefaultLogger] before startEpos has run.
     */
    @JvmStatic
    val log: ILog
        get() = EPOSAgent.epos?.logger ?: DefaultLogger
}
