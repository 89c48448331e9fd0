/*
 * Reads a VAST XML document into the Gson model (VastDocument). The XML becomes a JSON tree first:
 * an element is an object of its attributes ("@name"), its trimmed text ("$") and its child
 * elements by name. The elements the model reads as lists are always arrays, and Impression and
 * ClickThrough are read as plain strings. Returns null for a document it cannot read.
 */
package com.we.sdk.core.internal.creative.vast.parser;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.creative.vast.model.VastDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class VastParser {
    /**
     * These names always become arrays, even with one occurrence: one MediaFile gives an array of
     * 1, two give an array of 2.
     */
    private static final Set<String> LISTS = new HashSet<>(Arrays.asList("Ad", "Impression", "Creative", "Linear", "MediaFile", "ClickTracking"));
    /**
     * These elements turn into a bare string of their trimmed text, dropping their attributes and
     * children; Impression is in both sets, so it becomes an array of strings.
     */
    private static final Set<String> TEXTS = new HashSet<>(Arrays.asList("Impression", "ClickThrough"));
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    public static VastDocument parse(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return GSON.fromJson(toJson(root), VastDocument.class);
        } catch (Exception | Error e) {
            LogUtil.d("VastParser", "unreadable VAST: " + e.getMessage());
            return null;
        }
    }

    private static JsonElement toJson(Element element) {
        JsonObject object = new JsonObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Attribute values are trimmed and keyed with "@", e.g. skipoffset=" 00:00:05" becomes
            // "@skipoffset": "00:00:05".
            object.addProperty("@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue().trim());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text and CDATA pieces are concatenated in order, even when child elements split
            // them.
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                String name = child.getNodeName();
                JsonElement value = toJson((Element) child);
                if (LISTS.contains(name)) {
                    // The first occurrence creates the array, and later ones append to it.
                    if (!object.has(name)) {
                        object.add(name, new JsonArray());
                    }
                    object.getAsJsonArray(name).add(value);
                } else {
                    // A repeated element not in LISTS keeps only its last occurrence, because add
                    // replaces the earlier member.
                    object.add(name, value);
                }
            }
        }
        String trimmed = text.toString().trim();
        // Checked after the children are walked, so a text element's attributes and child elements
        // are discarded.
        if (TEXTS.contains(element.getNodeName())) {
            return new JsonPrimitive(trimmed);
        }
        // Whitespace-only text is left out, so container elements get no "$" key.
        if (!trimmed.isEmpty()) {
            object.addProperty("$", trimmed);
        }
        return object;
    }
}
