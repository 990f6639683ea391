/*
 * Passes the available-protocols answer to InitParserManager, whether the parser is run on the
 * pool or processTask is given a cached answer.
 */
package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the protocols the current gateway can handle.
 */
class InitAvailableProtocolParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.AvailableProtocol, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        // Only reached with a non-empty body; on success processTask may cache it under
        // "availableProtocols".
        InitParserManager.getInstance().processAvailableProtocols(content)
    }
}
