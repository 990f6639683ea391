/*
 * Supplies the EndUser step of the init runnables: processTask returns whatever Int
 * EPAccountRequest.getEndUser gives, under EPInitMask.EndUser.
 */
package com.drarefen.epos.requests.init.runnable.endUser

import com.drarefen.epos.provider.account.EPAccountRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitEndUserRequestRunnable : InitRequestRunnable(EPInitMask.EndUser) {

    /** Fetches the end user of the session. */
    override fun processTask(): Int = EPAccountRequest.getEndUser()
}
