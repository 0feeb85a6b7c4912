/*
 * Turns honor XML into an array of HonorInfo. Under root, appInfo supplies two text templates,
 * which are stored on the AppleJuice singleton as a side effect. honorInfo supplies an optional
 * icon address, a flag saying whether that address is a format pattern, and the honors list. Any
 * exception while parsing is caught and makes the result null, and a document without honors also
 * gives null.
 */
package com.welvaRen.common;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJTools;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJHonorXmlParser {
	/**
	 * One parsed honor; m_hasUnlocked stays false here and is set later by AJHonorInfo from server
	 * data.
	 */
	public static class HonorInfo{
		public long m_honorID = 0;
		public String m_honorName = "";
		public String m_honorIconURL = "";
		public boolean m_hasUnlocked = false;
		public boolean m_logoFlag = false; //为true时，m_honorIconURL由图标地址按成就ID格式化得到
		public String m_honorDesc = "";
		public int m_honorPoint = 0;
	}
	
	public static HonorInfo[] Parser(byte[] xmlData){
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//禁止解析外部实体
			try {
				// Turning off external entities keeps the parser from reading outside resources
				// named in the document.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				//该解析器不支持这些设置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			ByteArrayInputStream in = new ByteArrayInputStream(xmlData);
			Document doc = db.parse(in);
			
			Element root = null;
			//取第一个root节点
			NodeList nodeList = doc.getElementsByTagName("root");
	        if (nodeList != null && nodeList.getLength() > 0){  
	            root = (Element) nodeList.item(0);
	        } 
	        
	        //解析appInfo节点信息，包含 sHonorTemplate(成就模板）,sRankTemplate(排名模板）
	        Element appInfo = (Element)AJTools.GetFirstElementByTagName(root, "appInfo");
	        if(appInfo != null){
	        	Element sHonorTemplate = (Element)AJTools.GetFirstElementByTagName(appInfo, "sHonorTemplate");
	        	if(sHonorTemplate != null){
	        		// An empty element has no child text node, so the template becomes an empty
	        		// string rather than keeping its old value.
	        		if(sHonorTemplate.getFirstChild() != null)
	        			AppleJuice.GetInstance().m_sHonorTemplate = sHonorTemplate.getFirstChild().getNodeValue();
	        		else
	        			AppleJuice.GetInstance().m_sHonorTemplate = "";
	        	}
	        	
	        	Element rankHonorTemplate = (Element)AJTools.GetFirstElementByTagName(appInfo, "sRankTemplate");
	        	if(rankHonorTemplate != null){
	        		if(rankHonorTemplate.getFirstChild() != null)
	        			AppleJuice.GetInstance().m_sRankTemplate = rankHonorTemplate.getFirstChild().getNodeValue();
	        		else
	        			AppleJuice.GetInstance().m_sRankTemplate = "";
	        	}
	        }
	        
	        //解析honorInfo节点信息
	        Element honorInfo = (Element)AJTools.GetFirstElementByTagName(root, "honorInfo");
	        String honorlogoURL = null;
	        boolean logoFlag = false;
	        if(honorInfo != null){
	        	Element honorLogo = (Element)AJTools.GetFirstElementByTagName(honorInfo, "honorLogo");
	        	if(honorLogo != null && honorLogo.getFirstChild() != null)
	        		honorlogoURL = honorLogo.getFirstChild().getNodeValue();	        	
	        	
	        	Element logoFlagNode = (Element)AJTools.GetFirstElementByTagName(honorInfo, "honorLogoFlag");
		        if(logoFlagNode != null && logoFlagNode.getFirstChild() != null){
		        	String logoFlagStr = logoFlagNode.getFirstChild().getNodeValue();
		        	String compareStr = "1";
		        	// Only the exact text "1" turns the flag on, and a missing element also leaves
		        	// it off.
		        	if(logoFlagStr.equals(compareStr))
		        		logoFlag = true;
		        	else
		        		logoFlag = false;
		        }
	        }
	        
	        Element honors = (Element)AJTools.GetFirstElementByTagName(honorInfo, "honors");
	        if(honors != null){
	        	// getElementsByTagName matches honor elements at any depth below honors, in
	        	// document order.
	        	NodeList listHonor = honors.getElementsByTagName("honor");
	        	if(listHonor != null){
	        		HonorInfo[] honorInfoArray = new HonorInfo[listHonor.getLength()];
	        		for(int i=0;i<listHonor.getLength();i++){
	        			honorInfoArray[i] = new HonorInfo();
	        			
	        			Element nodeElement = (Element)listHonor.item(i);
	        			String hidValue = nodeElement.getAttribute("hid");
	        			// A missing or non-numeric hid makes Long.valueOf throw, so the whole
	        			// document yields null rather than a partial array.
	        			if(hidValue != null)
	        				honorInfoArray[i].m_honorID = Long.valueOf(hidValue);
	        			
	        			Element nameElemennt = (Element)AJTools.GetFirstElementByTagName(nodeElement, "n");
	        			if(nameElemennt != null && nameElemennt.getFirstChild() != null)
	        				honorInfoArray[i].m_honorName = nameElemennt.getFirstChild().getNodeValue();
	        			
	        			Element descElement = (Element)AJTools.GetFirstElementByTagName(nodeElement, "c");
	        			if(descElement != null && descElement.getFirstChild() != null)
	        				honorInfoArray[i].m_honorDesc = descElement.getFirstChild().getNodeValue();
	        			
	        			Element pointElement = (Element)AJTools.GetFirstElementByTagName(nodeElement, "p");
	        			// An empty p element has no child, which throws here and also ends the
	        			// parse with null.
	        			if(pointElement != null)
	        				honorInfoArray[i].m_honorPoint = Integer.valueOf(pointElement.getFirstChild().getNodeValue());
	        			
	        			if(honorlogoURL != null){
	        				if(logoFlag)
	        					honorInfoArray[i].m_honorIconURL = String.format(honorlogoURL,(int) honorInfoArray[i].m_honorID);
	        				else 
	        					honorInfoArray[i].m_honorIconURL = honorlogoURL;
	        			}
	        			honorInfoArray[i].m_logoFlag = logoFlag;
	        		}
	        		// A honors element with no honor children yields an empty array, not null.
	        		return honorInfoArray;
	        	}
	        }	        
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
}
