/*
 * Parses an XML string with SAX, passing a fresh RtMapZhouBianInfo to an XMLHandler that receives
 * the parse events, and returns that object.
 */
package com.sollemex.rtscanner.xml;

import android.util.Log;

import com.sollemex.rtscanner.rtmap.RtMapZhouBianInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RtmapZhouBianInfoXml {
	
	public static RtMapZhouBianInfo parse(String xml) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		RtMapZhouBianInfo result = new RtMapZhouBianInfo();
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// 禁止解析外部实体；解析器不支持时忽略
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			Log.e("XML", "XMLinfo");
			XMLHandler handler = new XMLHandler(result);
			xmlReader.setContentHandler(handler);
			InputSource inputSource = new InputSource(new StringReader(xml));
			// Parse, configuration and read errors are only printed, so the same object is
			// returned whether or not parsing finished; a null xml string throws
			// NullPointerException from StringReader, which is not caught.
			xmlReader.parse(inputSource);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
