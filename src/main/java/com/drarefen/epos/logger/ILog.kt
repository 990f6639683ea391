package com.drarefen.epos.logger

/**
 * Logger used by the SDK; a custom instance can be set in EposConfig.
 */
interface ILog {
    fun d(tag: String, message: String)
    fun e(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
}
