/*
 * Passes the active-protocols answer, already checked non-empty by InitParserRunnable, to
 * InitParserManager.
 */
package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the protocols active on the current gateway.
 */
class InitActiveProtocolsParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.ActiveProtocols, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        // A throw here is caught by processTask, so the answer is neither cached nor reported as
        // progress.
        InitParserManager.getInstance().processActiveProtocols(content)
    }
}
