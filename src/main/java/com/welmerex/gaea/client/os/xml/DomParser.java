/*
 * Parses an XML string into a DomElement tree with a pull parser and a stack of open elements. A
 * start tag becomes a child of the top element, or the root when the stack is empty, and is then
 * pushed. Text goes to the top element, and an end tag pops it.
 */
package com.welmerex.gaea.client.os.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 把 XML 文本解析成 DomElement 树。
 */
public class DomParser {

	/**
	 * 解析 XML 文本
	 * @return 根元素，文本不是合法的 XML 时为 null
	 */
	public static DomElement parseXmlText(String xml) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			DomElement root = null;
			ArrayList<DomElement> stack = new ArrayList<DomElement>();
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					DomElement el = new DomElement(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						el.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					// Only the first top-level start tag becomes the root.
					if (stack.isEmpty()) {
						root = el;
					} else {
						stack.get(stack.size() - 1).addChild(el);
					}
					stack.add(el);
					break;
				case XmlPullParser.TEXT:
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).appendText(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					stack.remove(stack.size() - 1);
					break;
				default:
					break;
				}
				type = parser.next();
			}
			// The result is null when the text held no start tag.
			return root;
		} catch (Exception e) {
			return null;
		}
	}
}
