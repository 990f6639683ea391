package com.drarefen.atlantic.middleware.request

/**
 * Helper class to build easily an soap envelope.
 *
 * el {name} {attr}="attrValue"
 *
 * @param name is how to call the element in the xml format
 */
class SoapObject(val name: String) {
    val attributes = mutableMapOf<String, Any>()
    val list = mutableMapOf<String, List<Any>>()
    val children = mutableListOf<SoapObject>()
    var attributeTag = "tem"
        private set

    companion object {

        fun escapeValue(value: String): String {
            // "&" must be replaced first. Otherwise the "&" inside "&lt;" and the other entities
            // would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
            var escapedString = value.replace("&", "&amp;")

            val escapeNodeMap = mapOf(
                    "<" to "&lt;",
                    ">" to "&gt;",
                    "\"" to "&quot;",
                    "'" to "&apos;"
            )


            escapeNodeMap.forEach { (key, value) ->
                escapedString = escapedString.replace(key, value)
            }

            return escapedString
        }
    }

    // region :: Builders
    fun addChildren(child: SoapObject): SoapObject {
        children.add(child)
        return this
    }

    fun addAttribute(key: String, value: Any): SoapObject {

        // Only String values are escaped. Other types are stored as they are.
        val correctValue = if (value is String) escapeValue(value) else value

        attributes[key] = correctValue
        return this
    }

    fun addList(key: String, list: List<Any>): SoapObject {
        // A second call with the same key replaces the earlier list.
        this.list[key] = list
        return this
    }

    fun addAttributes(attributes: MutableMap<String, Any>): SoapObject {
        // Values added here skip escapeValue and are stored as passed.
        this.attributes.putAll(attributes)
        return this
    }

    fun setAttributeTag(tag: String): SoapObject {
        attributeTag = tag

        return this
    }
}
