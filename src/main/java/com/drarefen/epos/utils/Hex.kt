package com.drarefen.epos.utils

object Hex {

    private const val DIGITS = "0123456789abcdef"

    /**
     * Two lower-case hex digits per byte, most significant first: {0x12, 0x34} gives "1234".
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (byte in bytes) {
            val value = byte.toInt() and 0xFF
            builder.append(DIGITS[value ushr 4]).append(DIGITS[value and 0x0F])
        }
        return builder.toString()
    }

    /**
     * Reverse of [encode]; either case is accepted.
     *
     * @throws IllegalArgumentException when the length is odd or a character is not a hex digit
     */
    @JvmStatic
    fun decode(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "hex string must have an even length: $hex" }
        return ByteArray(hex.length / 2) { index ->
            val high = Character.digit(hex[index * 2], 16)
            val low = Character.digit(hex[index * 2 + 1], 16)
            require(high >= 0 && low >= 0) { "not a hex string: $hex" }
            ((high shl 4) or low).toByte()
        }
    }
}
