package com.drarefen.epos.requests.init

/**
 * Told of each init request once it has been sent.
 */
interface EPInitRequestRunnerListener {

    /**
     * @param requestNo id of the request, -1 when it was not sent
     * @param mask the part of the init the request loads
     */
    fun onRequestSent(requestNo: Int, mask: EPInitMask)
}
