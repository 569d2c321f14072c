/*
 * Both methods find elements by tag name across the whole document, in document order, and check
 * the index bounds before reading.
 */
package com.neusoft.neuchild.epubreader.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the index-th element of a tag from a parsed XML document: an attribute or its text.
 * Missing elements or attributes give null.
 */
public class DomUtil {

	public static String getElementAttr(Document doc, String tag, String attr, int index) {
		NodeList list = doc.getElementsByTagName(tag);
		if (index < 0 || index >= list.getLength()) {
			return null;
		}
		Element element = (Element) list.item(index);
		// getAttribute alone cannot tell a missing attribute from an empty one, so hasAttribute
		// decides.
		return element.hasAttribute(attr) ? element.getAttribute(attr) : null;
	}

	public static String getElementValue(Document doc, String tag, int index) {
		NodeList list = doc.getElementsByTagName(tag);
		if (index < 0 || index >= list.getLength()) {
			return null;
		}
		Node node = list.item(index);
		// getTextContent joins the text of all descendant nodes, including nested markup.
		return node.getTextContent();
	}
}
