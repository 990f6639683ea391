/*
 * Parses the product section of a QR code into six fields. The fields are keyed M, S, P, D, B and
 * C, and each key after the first is preceded by a literal dollar sign.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.extensions.matchValue

import java.io.Serializable

class ProductInfo(content: String) : Serializable {
    val pfsSap = content.matchValue("M:(.*)\\${'$'}S")
    val serialNumber = content.matchValue("S:(.*)\\${'$'}P")
    val pinId = content.matchValue("P:(.*)\\${'$'}D")
    val productName = content.matchValue("D:(.*)\\${'$'}B")
    val brand = content.matchValue("B:(.*)\\${'$'}C")
    val crc32 = content.matchValue("C:(.*)")

    /**
     * True only when matchValue returned a value for every one of the six patterns.
     */
    val isValid: Boolean =
        pfsSap != null && serialNumber != null && pinId != null && productName != null && brand != null && crc32 != null

    override fun toString(): String {
        return "PFS SAP : $pfsSap\n" +
                "Serial Number : $serialNumber\n" +
                "Pin ID : $pinId\n" +
                "Product Name : $productName\n" +
                "Brand : $brand\n" +
                "CRC32 : $crc32\n" +
                "isValid : $isValid"
    }
}
