package com.drarefen.epos.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** Zigbee group ids travel as Base64 of their bytes, converted through hex text. */
class HexTest {

    @Test
    fun encodeAndDecodeAreInverse() {
        val bytes = byteArrayOf(0x12, 0x34, 0xAB.toByte(), 0x00)
        assertEquals("1234ab00", Hex.encode(bytes))
        assertArrayEquals(bytes, Hex.decode("1234AB00"))
    }
}
