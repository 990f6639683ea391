/*
 * Passes the partner-offers answer to InitParserManager through the shared steps of
 * InitParserRunnable.
 */
package com.drarefen.epos.requests.init.parser

import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.requests.init.EPInitMask

/**
 * Reads the partner offers of the current gateway.
 */
class InitPartnerOffersParser(content: ByteArray?, headers: Map<String, String>?) : InitParserRunnable(EPInitMask.PartnerOffers, content, headers) {

    override fun parse(content: ByteArray, headers: Map<String, String>?) {
        // Reached only with content; after it returns, the raw body is cached as UTF-8 text when
        // the cache mask allows it.
        InitParserManager.getInstance().processPartnerOffers(content)
    }
}
