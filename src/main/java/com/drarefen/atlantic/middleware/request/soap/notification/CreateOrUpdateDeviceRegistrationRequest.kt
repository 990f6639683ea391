/*
 * Builds the SOAP request body that creates or updates a device's notification registration, sent
 * as a POST under the notification path. getBody puts the guid and platform device id on a
 * CreateOrUpdateDeviceRegistrationInput element. It can nest a tags element holding the
 * notification tags. The element is then wrapped in a SoapEnvelope whose headers come from
 * getXmlHeaders with the user and gateway ids.
 */
package com.drarefen.atlantic.middleware.request.soap.notification

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.NotificationTag
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

//SOAP
class CreateOrUpdateDeviceRegistrationRequest(
    private val userId: String,
    private val gatewayId: String,
    private val guid: String,
    private val platformDeviceId: String,
    private val tags: List<NotificationTag>?,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "CreateOrUpdateDeviceRegistration"
    override val basePath = "notification/"
    override var nameSpace = "http://tempuri.org/IGAMNotification/"

    override fun getBody(): String {
        val createOrUpdateDeviceRegistrationInput = SoapObject("CreateOrUpdateDeviceRegistrationInput")
            .addAttribute("guid", guid)
            .addAttribute("platformDeviceId", platformDeviceId)
            .also { soapObject ->
                tags?.let { listTags ->
                    val soapTags = SoapObject("tags")
                    // A null tag list skips the tags element entirely, but an empty list still
                    // adds an empty tags element. With two tags, the element gets two Tag children
                    // in list order, each carrying its tag text and enabled flag.
                    listTags.forEach { tag ->
                         SoapObject("Tag")
                             .addAttribute("tag", tag.tag)
                             .addAttribute("enabled", tag.enabled)
                             .let {
                                 soapTags.addChildren(it)
                             }
                    }
                    soapObject.addChildren(soapTags)
                }
            }

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(createOrUpdateDeviceRegistrationInput)
            .build()
    }
}
