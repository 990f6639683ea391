package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the end user of the session, with its quota and preferences.
 */
class InitEndUserParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.EndUser, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        InitParserManager.getInstance().processEndUser(content)
    }
}
