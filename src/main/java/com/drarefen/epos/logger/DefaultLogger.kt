/*
 * Implements ILog by handing each level to the matching android.util.Log call, with tag and
 * message unchanged; as an object, one shared instance serves every caller.
 */
package com.drarefen.epos.logger

import android.util.Log

/**
 * Writes every message to the Android log.
 */
object DefaultLogger : ILog {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
