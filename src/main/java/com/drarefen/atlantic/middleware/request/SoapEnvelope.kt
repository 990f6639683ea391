package com.drarefen.atlantic.middleware.request

/**
 * Helper class to communicate with some webservices.
 *
 * The SOAP Envelope request consist of an header and a body.
 * You can add each header key => value and the system will build it for you.
 * On the other hand, the body is a SoapObject which can become complex.
 *
 */
class SoapEnvelope() {
    private var body: SoapObject? = null
    private val headers = mutableMapOf<String, Any>()

    /**
     * The tem prefix declared here must match the "tem" used for headers, element names and list
     * items.
     */
    var envelopeStartTag = """<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
"""
    var envelopeEndTag = "</soapenv:Envelope>"

    /**
     * Adds a single header entry.
     */
    fun addHeader(key: String, value: Any): SoapEnvelope {
        // A repeated key overwrites the earlier value.
        headers[key] = value
        return this
    }

    fun addHeaders(headers: Map<String, Any>): SoapEnvelope {
        this.headers.putAll(headers)
        return this
    }

    fun setBody(body: SoapObject): SoapEnvelope {
        this.body = body
        return this
    }

    /**
     * Method wrap the body in this format => <soapenv:Body>
     *                                          <tem:{body.name}>
     *                                              [...]
     *                                          </tem:{body.name}>
     *                                        </soapenv:Body>
     *
     * You can declare some attributes tag by setting into the body object the attribute {body.attributeTag}.
     * By default, it is {tem}.
     *
     */
    private fun buildBody(): String {
        val builder = StringBuilder()

        // The Body element is always written. A null body yields an empty Body.
        builder.append("   <soapenv:Body>\n")

        body?.let {
            // Attributes, children and list entries are checked for the self-closing form.
            if (it.attributes.isEmpty() && it.children.isEmpty() && it.list.isEmpty()) {
                builder.append("      <tem:${it.name}/>\n")
            } else {
                builder.append(buildBodyAttributes(it, 1))
            }
        }

        builder.append("   </soapenv:Body>\n")

        return builder.toString()
    }

    /**
     * Method to recursive build envelope body
     *
     * @param obj: current SoapObject
     * @param level: current level on tree.
     */
    private fun buildBodyAttributes(obj: SoapObject, level: Int): String {
        val builder = StringBuilder()

        // Main tag e.g.: <main_attribute ...
        builder.append("${getSpaces(level)}<tem:${obj.name}>\n")


        // Output order inside an element is children first, then attributes, then list entries.
        obj.children.forEach {
            builder.append(buildBodyAttributes(it, level + 1))
        }

        val tagLabel = obj.attributeTag

        // Adding body attributes e.g.: <body_attribute>body_value</body_attribute>
        obj.attributes.forEach {
            // Only attribute elements use attributeTag. The element name and list items always use
            // tem.
            builder.append("${getSpaces(level + 1)}<" + tagLabel + ":${it.key}>${it.value}</" + tagLabel + ":${it.key}>\n")
        }

        // Add attribute list e.g.: <list_name>list_value</list_name>
        obj.list.forEach { key, value ->
            value.forEach {
                // Each list value becomes its own repeated element with the same key, written as
                // given.
                builder.append("${getSpaces(level + 1)}<tem:${key}>${it}</tem:${key}>\n")
            }
        }

        // Close main tag e.g.: ... </main_attribute>
        builder.append("${getSpaces(level)}</tem:${obj.name}>\n")

        return builder.toString()
    }

    /**
     * Method to build tabs in order to indent the body
     */
    private fun getSpaces(nb: Int): String {
        val builder = StringBuilder()

        // 0..nb is inclusive, so level 1 gives two tabs.
        for (i in 0..nb) {
            builder.append("\t")
        }

        return builder.toString()
    }

    /**
     * Method wrap headers in this format => <soapenv:Header>
     *                                          <tem:{key}>{value}</tem:{key}>
     *                                       </soapenv:Header>
     */
    private fun buildHeaders(): String {
        val builder = StringBuilder()

        // The Header element is written even when no headers were added.
        builder.append("   <soapenv:Header>\n")
        headers.forEach {
            // Header values are written as given, with no escaping applied.
            builder.append("      <tem:${it.key}>${it.value}</tem:${it.key}>\n")
        }
        builder.append("   </soapenv:Header>\n")
        return builder.toString()
    }

    /**
     * To build all the soap envelope as string.
     */
    fun build(): String {
        return envelopeStartTag
                .plus(buildHeaders())
                .plus(buildBody())
                .plus(envelopeEndTag)
    }
}
