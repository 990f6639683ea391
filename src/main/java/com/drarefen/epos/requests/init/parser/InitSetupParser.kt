package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the whole setup: gateways, places, devices, calendar, action groups and triggers.
 */
class InitSetupParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.Setup, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        InitParserManager.getInstance().processSetup(content)
    }
}
