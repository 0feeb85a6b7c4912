/*
 * Fills an AJGameInfo from SAX events while the shared AJSaxParser.parserTag equals AJGAMEINFO. A
 * root start tag creates a fresh object, and each start tag sets preTag to name the field being
 * read. characters writes the collected text into that field, and end tags clear preTag again;
 * each closing honor adds one to the count. The root end tag clears parserTag, so callers must set
 * it again before each parse.
 */
package com.welvaRen.saxml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AJSaxHandler extends DefaultHandler {
	private boolean inGetGameInfo = false;// 是否取游戏信息标记
	private String root = "root";
	private String appInfo = "appInfo";
	private String honorInfo = "honorInfo";
	private String sAppName = "sAppName";// 游戏名称
	private String sLlogourl = "sLlogourl";
	private String sRemark = "sRemark";
	private String honor = "honor";// 每个honor标签计数一次
	private String sPubTrade = "sPubTrade";

	private String preTag;

	/**
	 * Cleared at every start tag, so each element's text begins empty.
	 */
	private StringBuilder textBuf = new StringBuilder();

	private com.welvaRen.saxml.AJSaxData.AJGameInfo m_AJSaxData;

	/**
	 * Null until a root element has been started.
	 */
	public AJSaxData.AJGameInfo getAJGameInfo() {
		return this.m_AJSaxData;
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		textBuf.setLength(0);
		if (AJSaxParser.parserTag.equals(AJSaxData.AJGAMEINFO)) {
			if (localName.equals(root)) {
				m_AJSaxData = new AJSaxData.AJGameInfo();
				inGetGameInfo = true;

				// appInfo matches no branch in characters, so text directly under root is not
				// stored.
				preTag = appInfo;
			} else if (localName.equals(sAppName)) {
				preTag = sAppName;
			} else if (localName.equals(sLlogourl)) {
				preTag = sLlogourl;
			} else if (localName.equals(sRemark)) {
				preTag = sRemark;
			} else if (localName.equals(honorInfo)) {
				preTag = honorInfo;
			} else if (localName.equals(honor)) {
				preTag = honor;
			} else if (localName.equals(sPubTrade)) {
				preTag = sPubTrade;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (AJSaxParser.parserTag.equals(AJSaxData.AJGAMEINFO)) {
			if (localName.equals(root)) {
				if (inGetGameInfo) {
					inGetGameInfo = false;
				}

				preTag = null;
				AJSaxParser.parserTag = null;// 查询完毕不需要再解析其他tag
			} else if (localName.equals(sAppName)) {
				preTag = null;
			} else if (localName.equals(sLlogourl)) {
				preTag = null;
			} else if (localName.equals(sRemark)) {
				preTag = null;
			} else if (localName.equals(honor)) {
				// Example: three honor elements inside honorInfo leave the count at 3.
				m_AJSaxData.addsHonorCount();
				preTag = null;
			} else if (localName.equals(sPubTrade)) {
				preTag = null;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			// SAX may split one text node across several calls; the chunks are collected so the
			// field holds the whole text.
			textBuf.append(ch, start, length);
			String content = textBuf.toString();

			// Text seen before root starts or after it ends is dropped, because inGetGameInfo is
			// false then.
			if (AJSaxParser.parserTag.equals(AJSaxData.AJGAMEINFO)
					&& inGetGameInfo)
			{
				if (preTag.equals(sAppName)) {
					m_AJSaxData.setsAppName(content);
				} else if (preTag.equals(sLlogourl)) {
					m_AJSaxData.setsLlogourl(content);
				} else if (preTag.equals(sRemark)) {
					m_AJSaxData.setsRemark(content);
				} else if (preTag.equals(honor)) {
				} else if (preTag.equals(sPubTrade)) {
					m_AJSaxData.setsPubTrade(content);
				}
			}
		}
	}
}
