/*
 * Passes the gateway-version answer to InitParserManager through the shared steps of
 * InitParserRunnable.
 */
package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the firmware version of the current gateway.
 */
class InitGatewayVersionParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.GatewayVersion, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        // Progress for GatewayVersion is notified only after this call returns without throwing.
        InitParserManager.getInstance().processGatewayVersion(content)
    }
}
