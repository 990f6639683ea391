/*
 * Turns a SOAP response string into an object of the requested class. Except for a String target,
 * it walks the input with a pull parser and rebuilds bare XML without the envelope and body
 * wrappers, attributes or self-closing elements. A fault detail block in the raw input then takes
 * over, and GsonXml maps the result. Parse and mapping errors are printed, and lead to partial
 * content or a null return instead of an exception.
 */
package com.drarefen.atlantic.middleware

import com.drarefen.atlantic.middleware.request.SoapObject
import com.stanfy.gsonxml.GsonXmlBuilder
import com.stanfy.gsonxml.XmlParserCreator
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.IOException
import java.io.StringReader
import java.util.regex.Pattern

class AXmlParser<T>(
    private val action: String?, private val persistentClass: Class<T>
) {

    fun parse(input: String): T? {
        // A String target gets the raw input back untouched, envelope included, through an
        // unchecked cast.
        if (persistentClass == String::class.java) {
            return input as T
        }

        // Create XML parser
        val parserCreator = object : XmlParserCreator {
            // Each parser that GsonXml asks for is built fresh with namespace processing off, and
            // factory failures are rethrown as unchecked exceptions.
            override fun createParser(): XmlPullParser {
                try {
                    val factory = XmlPullParserFactory.newInstance()
                    val parser = factory.newPullParser()
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    return parser
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }

        val gson = GsonXmlBuilder()
            .setXmlParserCreator(parserCreator)
            .setTreatNamespaces(false)
            .create()

        var content: String? = null
        var result: T? = null
        // One flag is enough instead of a stack, because a self-closing element's END_TAG directly
        // follows its START_TAG, and that END_TAG resets the flag.
        var isEmptyElement = false

        // Rebuild the XML without the SOAP envelope and body tags
        val builder = StringBuilder()
        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val pullParser = parserFactory.newPullParser()
            pullParser.setInput(StringReader(input))
            var eventType = pullParser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only element names are copied and attributes are dropped; for example
                // <s:Envelope><s:Body><R><a/><b>x</b></R></s:Body></s:Envelope> rebuilds to
                // <R><b>x</b></R>, with x passed through escapeValue.
                if (eventType == XmlPullParser.START_TAG && !ignoreTag(pullParser.name)) {
                    isEmptyElement = pullParser.isEmptyElementTag
                    if (!isEmptyElement) builder.append("<").append(pullParser.name)
                        .append(">")
                } else if (eventType == XmlPullParser.END_TAG && !ignoreTag(pullParser.name)) {
                    if (!isEmptyElement) builder.append("</").append(pullParser.name)
                        .append(">")
                    isEmptyElement = false
                } else if (eventType == XmlPullParser.TEXT && !isEmptyElement) {
                    val text = pullParser.text
                    builder.append(SoapObject.escapeValue(text))
                }

                eventType = pullParser.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Use the fault detail as content when the response carries one
        content = builder.toString()
        // The pattern runs on the raw input, and since the dot stops at line breaks it only finds
        // a lowercase, unprefixed detail element written on one line; its inner text then replaces
        // the rebuilt content.
        var matcher = Pattern.compile("<detail>(.*)</detail>").matcher(input)
        if (matcher.find()) {
            content = matcher.group(1)
        }

        prettyPrintContent(content)

        try {
            result = gson.fromXml(content, persistentClass)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun prettyPrintContent(content: String?) {
    }

    /**
     * With the parser namespace-aware the name is the local part, so soap:Envelope and BODY are
     * both skipped; a null name is kept.
     */
    private fun ignoreTag(tag: String?): Boolean =
        tag?.let {
            it.equals("envelope", ignoreCase = true) || it.equals("body", ignoreCase = true)
        } ?: false


    companion object {
        const val TAG = "AXmlParser"
    }
}
