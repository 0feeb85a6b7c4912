/*
 * Writes an object graph to a UTF-8 stream by reflection and rebuilds it from the parsed DOM. Both
 * directions recurse through WriteObject and ReadValue. The class attribute written for every
 * non-simple value tells ReadValue what to create, and simple values are parsed back from their
 * text.
 */
package com.welvaRen.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Saves an object's public fields as XML and reads it back: one element per field named after
 * it, numbers, booleans and strings as text, objects as nested elements, arrays as "item"
 * elements; null fields are left out. The root element names the object's class.
 */
public class AJObjectSerialize {

	public static boolean Serialize(Object object, FileOutputStream fos) {
		try {
			// The writer buffers, so it is flushed before the stream is closed; any exception
			// gives false.
			Writer writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			WriteObject(writer, "object", object);
			writer.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			AJLog.e("AJObjectSerialize", "Serialize: " + e);
			return false;
		}
	}

	public static Object Deserialize(FileInputStream fis) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis);
			fis.close();
			Element root = doc.getDocumentElement();
			// The root's class attribute picks the type to build; any failure returns null.
			return ReadValue(root, Class.forName(root.getAttribute("class")));
		} catch (Exception e) {
			AJLog.e("AJObjectSerialize", "Deserialize: " + e);
			return null;
		}
	}

	private static void WriteObject(Writer writer, String name, Object object) throws Exception {
		Class<?> cls = object.getClass();
		// Boxed numbers, Boolean, Character and String are written as escaped text with no class
		// attribute; a primitive array element arrives here boxed.
		if (IsSimple(cls)) {
			writer.write("<" + name + ">" + Escape(String.valueOf(object)) + "</" + name + ">");
			return;
		}
		writer.write("<" + name + " class=\"" + cls.getName() + "\">");
		if (cls.isArray()) {
			for (int i = 0; i < Array.getLength(object); i++) {
				Object item = Array.get(object, i);
				if (item == null) {
					// Null array items get an explicit marker so that later items keep their
					// index.
					writer.write("<item null=\"true\"/>");
				} else {
					WriteObject(writer, "item", item);
				}
			}
		} else {
			// getFields covers only public fields, inherited ones included; static fields are
			// skipped, and null values are not written.
			for (Field field : cls.getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Object value = field.get(object);
				if (value != null) {
					WriteObject(writer, field.getName(), value);
				}
			}
		}
		writer.write("</" + name + ">");
	}

	private static Object ReadValue(Element element, Class<?> type) throws Exception {
		String className = element.getAttribute("class");
		// A class attribute overrides the declared type, so a subclass or a concrete array type
		// comes back as written; a primitive field keeps its type.
		if (className.length() > 0 && !type.isPrimitive()) {
			type = Class.forName(className);
		}
		String text = element.getTextContent();
		if (type == String.class) return text;
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == short.class || type == Short.class) return Short.valueOf(text);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(text);
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
		// An empty text throws here, so Deserialize returns null.
		if (type == char.class || type == Character.class) return Character.valueOf(text.charAt(0));
		NodeList children = element.getChildNodes();
		if (type.isArray()) {
			// Element children are counted first to size the array; whitespace text nodes are not
			// counted.
			int count = 0;
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) count++;
			}
			Object array = Array.newInstance(type.getComponentType(), count);
			int index = 0;
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
				Element item = (Element) children.item(i);
				// A null-marked item leaves the slot at its default, and the index still moves on.
				if (!"true".equals(item.getAttribute("null"))) {
					Array.set(array, index, ReadValue(item, type.getComponentType()));
				}
				index++;
			}
			return array;
		}
		// The type needs a public no-argument constructor.
		Object object = type.newInstance();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element child = (Element) children.item(i);
			try {
				Field field = type.getField(child.getTagName());
				field.set(object, ReadValue(child, field.getType()));
			} catch (NoSuchFieldException e) {
				// An element with no matching public field is logged and skipped, and reading goes
				// on.
				AJLog.w("AJObjectSerialize", "no field " + child.getTagName());
			}
		}
		return object;
	}

	private static boolean IsSimple(Class<?> cls) {
		return cls == String.class || cls == Integer.class || cls == Long.class || cls == Short.class
				|| cls == Byte.class || cls == Float.class || cls == Double.class || cls == Boolean.class
				|| cls == Character.class;
	}

	private static String Escape(String text) {
		// Only &, < and > are escaped, which is enough for element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
