/*
 * Passes the gateways answer to InitParserManager; the base class logs the parse timing around it.
 */
package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the gateways of the setup into the GatewayManager.
 */
class InitGatewaysParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.Gateways, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        // If this throws, the end parse time is still logged but no progress is sent for Gateways.
        InitParserManager.getInstance().processGateways(content)
    }
}
