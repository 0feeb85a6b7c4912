/*
 * Runs an Android SAX parse of a file path, a stream or a string into a caller-supplied handler
 * and returns that same handler, so results are read from it afterwards. Parse and I/O errors are
 * printed and swallowed, and invalid arguments skip parsing, so the returned handler may hold
 * partial data or none.
 */
package com.welvaRen.saxml;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AJSaxParser {
     /**
      * Selects which record AJSaxHandler collects; set it before parsing, because the handler
      * clears it at the end of root.
      */
     public static String parserTag;
	/***********************************************************************************\
	 * 方法描述：解析xml文件 输入参数： xmlPath 返回参数：deHandler
	 *************************************************************************************/
	public final static DefaultHandler parser(String xmlPath,
			DefaultHandler deHandler) {
		// A null path, an empty or all-blank path, or a null handler skips parsing.
		boolean isCorrect = (xmlPath != null) && !xmlPath.trim().equals("")
				&& (null != deHandler);

		if (isCorrect) {
			try {
				InputStream in = new FileInputStream(xmlPath);
				Xml.parse(in, Xml.Encoding.UTF_8, deHandler);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return deHandler;
	}

	/***********************************************************************************\
	 * 方法描述：解析xml 输入参数： InputStream 返回参数：deHandler
	 *************************************************************************************/
	public final static DefaultHandler parser(InputStream in,
			DefaultHandler deHandler) {
		boolean isCorrect = (null != in) && (null != deHandler);

		if (isCorrect) {
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, deHandler);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return deHandler;
	}

	public final static DefaultHandler parserxml(String xml,
			DefaultHandler deHandler) {
		boolean isCorrect = (null != xml) && (null != deHandler);

		if (isCorrect) {
			try {
				// This overload takes a string that is already decoded, so it needs no stream or
				// encoding.
				Xml.parse(xml, deHandler);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return deHandler;
	}
}
