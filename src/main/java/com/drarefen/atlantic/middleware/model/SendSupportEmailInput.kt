/*
 * Mutable holder for one support email request: sender identity, message content, location, and
 * phone and app details.
 */
package com.drarefen.atlantic.middleware.model

import com.drarefen.atlantic.middleware.model.enums.Brand

class SendSupportEmailInput {
    /**
     * These three fields stay null unless set, while every string field below starts as an empty
     * string.
     */
    var gatewayId: String? = null
    var userId: String? = null
    var brand: Brand? = null

    var email: String = ""
    var subject: String = ""
    var message: String = ""
    var name: String = ""
    var phone: String = ""

    var city: String = ""
    var country: String = ""
    var postalCode: String = ""
    var phoneModel: String = ""
    var phoneOs: String = ""
    var phoneOsVersion :String = ""
    var appVersion :String = ""
}
