/*
 * Adds a string attribute only when its value is non-null and non-empty.
 */
@file:JvmName("SetAssistedTimeProgramRequestKt")

package com.drarefen.atlantic.middleware.request.soap.gateway

import com.drarefen.atlantic.middleware.request.SoapObject

fun SoapObject.checkAndAddStringAttribute(key: String, value: String?): SoapObject {
    if (value != null && value.isNotEmpty()) {
        addAttribute(key, value)
    }
    // Returns the receiver so calls can chain.
    return this
}
