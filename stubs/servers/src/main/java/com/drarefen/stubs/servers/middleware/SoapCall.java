/*
 * Parses a SOAP envelope: the trimmed text of each Header child is stored by local name, and the
 * body's input element is kept. The accessors read header values (brand defaults to "Atlantic",
 * locale to English) and input fields, throwing MiddlewareFault when a required value is missing
 * or a number does not parse.
 */
package com.drarefen.stubs.servers.middleware;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One SOAP call of the app to the middleware stand-in: its action, the header values (userId,
 * gatewayId, brand, locale...) and the input element of the body.
 */
final class SoapCall {

    final String action;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Element input;

    SoapCall(String action, String envelope) throws Exception {
        this.action = action;
        Document document = Xml.parse(envelope);
        Element root = document.getDocumentElement();
        for (Element header : Xml.children(Xml.child(root, "Header"), null)) {
            headers.put(Xml.localName(header), header.getTextContent().trim());
        }
        input = Xml.child(Xml.child(root, "Body"), null);
    }

    String userId() {
        return headers.get("userId");
    }

    String gatewayId() {
        return headers.get("gatewayId");
    }

    /** The user id header, required. */
    String requireUserId() throws MiddlewareFault {
        String userId = userId();
        if (userId == null || userId.isEmpty()) throw MiddlewareFault.invalid("userId header");
        return userId;
    }

    String requireGatewayId() throws MiddlewareFault {
        String gatewayId = gatewayId();
        if (gatewayId == null || gatewayId.isEmpty()) throw MiddlewareFault.invalid("gatewayId header");
        return gatewayId;
    }

    String brand() {
        String brand = headers.get("brand");
        return brand == null || brand.isEmpty() ? "Atlantic" : brand;
    }

    Locale locale() {
        String locale = headers.get("locale");
        return locale == null || locale.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(locale.replace('_', '-'));
    }

    /** The text of a field of the input element, or null. */
    String text(String name) {
        return Xml.text(input, name);
    }

    String require(String name) throws MiddlewareFault {
        String value = text(name);
        if (value == null || value.isEmpty()) throw MiddlewareFault.invalid(name);
        return value;
    }

    long longValue(String name, long fallback) throws MiddlewareFault {
        String value = text(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Math.round(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            throw MiddlewareFault.invalid(name);
        }
    }

    double doubleValue(Element parent, String name, double fallback) throws MiddlewareFault {
        String value = Xml.text(parent, name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw MiddlewareFault.invalid(name);
        }
    }

    Element element(String name) {
        return Xml.child(input, name);
    }

    /** The texts of the items of a list field, e.g. deviceUrls/string. */
    List<String> texts(String listName) {
        List<String> values = new ArrayList<>();
        for (Element item : Xml.children(element(listName), null)) values.add(item.getTextContent().trim());
        return values;
    }
}
