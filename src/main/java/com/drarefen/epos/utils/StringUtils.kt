package com.drarefen.epos.utils

import java.io.InputStream
import java.security.SecureRandom
import java.util.UUID

object StringUtils {

    private const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    private val random = SecureRandom()

    /**
     * A new random UUID in its 36-character text form.
     */
    @JvmStatic
    fun createUID(): String = UUID.randomUUID().toString()

    /**
     * [length] characters drawn from letters and digits.
     */
    @JvmStatic
    fun randomString(length: Int): String {
        val builder = StringBuilder(length)
        repeat(length) { builder.append(ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)]) }
        return builder.toString()
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    @JvmStatic
    fun convertStreamToString(inputStream: InputStream): String =
        inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * True for null and for "".
     */
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
