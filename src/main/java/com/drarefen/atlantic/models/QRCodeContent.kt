/*
 * Splits a scanned QR code into its Zigbee, Wi-Fi and product parts and records whether the whole
 * code is usable. A WaterDrop code holds only Wi-Fi data, so it is parsed as one WifiInfo. Any
 * other type must be three %-separated sections. All parsing happens in the constructor, and
 * isValid sums up the result.
 */
package com.drarefen.atlantic.models

import java.io.Serializable

class QRCodeContent(val content: String, pairingType: QRCodePairingType) : Serializable {
    var zigbeeInfo: ZigbeeInfo? = null
    var wifiInfo: WifiInfo? = null
    var productInfo: ProductInfo? = null
    var isValid = false

    init {
        try {
            if (pairingType == QRCodePairingType.WaterDrop) {
                wifiInfo = WifiInfo(content)
                isValid = wifiInfo?.isValid ?: false
            } else {
                // Expected layout: zigbee%wifi%product
                val qrCodeContentList = content.split("%")
                // Exactly three parts are required: "a%b%c" is parsed, while "a%b" or "a%b%c%d"
                // leave every part null and isValid false.
                if (qrCodeContentList.size == 3) {
                    zigbeeInfo = ZigbeeInfo(qrCodeContentList[0])
                    wifiInfo = WifiInfo(qrCodeContentList[1])
                    productInfo = ProductInfo(qrCodeContentList[2])
                    isValid = zigbeeInfo?.isValid == true && wifiInfo?.isValid == true && productInfo?.isValid == true
                }
            }
        } catch (e: Exception) {
            // Any exception from the parsers marks the code invalid instead of failing
            // construction; parts assigned before the throw remain set.
            isValid = false
        }
    }

    override fun toString(): String {
        return "## Content## \n" +
                "$content\n\n" +
                "## ZigbeeInfo ##\n" +
                "$zigbeeInfo\n\n" +
                "## WifiInfo ##\n" +
                "$wifiInfo\n\n" +
                "## ProductInfo ##\n" +
                "$productInfo"
    }
}
