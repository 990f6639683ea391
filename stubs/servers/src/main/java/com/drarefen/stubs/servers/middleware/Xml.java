package com.drarefen.stubs.servers.middleware;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML for the middleware stand-in: reads the app's SOAP envelopes (by local names, whatever the
 * prefixes) and writes the elements of its answers.
 */
final class Xml {

    private Xml() {
    }

    static Document parse(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The element children of parent, those named name (local name) or all when name is null. */
    static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        if (parent == null) return elements;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(localName(node)))) elements.add((Element) node);
        }
        return elements;
    }

    static Element child(Element parent, String name) {
        List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /** The trimmed text of the child element, or null when there is none. */
    static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }

    static String localName(Node node) {
        String name = node.getLocalName();
        return name != null ? name : node.getNodeName().replaceFirst("^.*:", "");
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\n', '\r' -> out.append(' ');
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    /** An element of an answer: a text value or child elements. */
    static final class El {
        final String name;
        private final String text;
        private final List<El> children = new ArrayList<>();

        El(String name) {
            this(name, null);
        }

        private El(String name, String text) {
            this.name = name;
            this.text = text;
        }

        /** Adds a child element holding value; a null value adds nothing. */
        El add(String childName, Object value) {
            if (value != null) children.add(new El(childName, value.toString()));
            return this;
        }

        El add(El child) {
            if (child != null) children.add(child);
            return this;
        }

        /**
         * Adds a list container holding items. An empty list adds nothing: the app's XML reader
         * takes an empty container for a value and loses the fields after it.
         */
        El list(String childName, List<El> items) {
            if (!items.isEmpty()) {
                El container = new El(childName);
                container.children.addAll(items);
                children.add(container);
            }
            return this;
        }

        /**
         * Adds a list container even when empty, which the app's reader takes for an empty list
         * when nothing follows it: only for the last child.
         */
        El lastList(String childName, List<El> items) {
            El container = new El(childName);
            container.children.addAll(items);
            children.add(container);
            return this;
        }

        void write(StringBuilder out) {
            out.append('<').append(name).append('>');
            if (text != null) out.append(escape(text));
            for (El child : children) child.write(out);
            out.append("</").append(name).append('>');
        }
    }
}
