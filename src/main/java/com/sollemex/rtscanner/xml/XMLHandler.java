/*
 * A SAX handler that fills one RtMapZhouBianInfo as elements start: first the Count and TotalCount
 * attributes of the first element, then the attributes of the first Poi element only. Two flags
 * keep each part from being applied twice.
 */
package com.sollemex.rtscanner.xml;

import com.sollemex.rtscanner.rtmap.RtMapZhouBianInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析兴趣点XML：根元素的 Count、TotalCount 和第一个 Poi 元素的属性填入给定的 RtMapZhouBianInfo
 */
public class XMLHandler extends DefaultHandler {
	private RtMapZhouBianInfo info;
	private boolean root = true, poi = false;

	public XMLHandler(RtMapZhouBianInfo info) {
		this.info = info;
	}

	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (root) {
			root = false;
			// A missing attribute leaves the current value alone; a non-numeric one throws
			// NumberFormatException out of the parse.
			if (atts.getValue("Count") != null) {
				info.setCount(Integer.parseInt(atts.getValue("Count")));
			}
			if (atts.getValue("TotalCount") != null) {
				info.setTotalCount(Integer.parseInt(atts.getValue("TotalCount")));
			}
		} else if (name.equals("Poi") && !poi) {
			poi = true;
			// getValue returns null for an absent attribute, and that null is stored.
			info.setPOI_ID(atts.getValue("POI_ID"));
			info.setUnique_POI_ID(atts.getValue("UNIQUE_POI_ID"));
			info.setNAME(atts.getValue("NAME"));
			info.setLONGITUDE(atts.getValue("LONGITUDE"));
			info.setLATITUDE(atts.getValue("LATITUDE"));
			info.setDISTRICT_ID(atts.getValue("DISTRICT_ID"));
			info.setTYPE_ID(atts.getValue("TYPE_ID"));
			info.setADDRESS(atts.getValue("ADDRESS"));
			info.setTELEPHONE(atts.getValue("TELEPHONE"));
			info.setPIC(atts.getValue("PIC"));
			info.setDISTANCE(atts.getValue("DISTANCE"));
			info.setPOSITION(atts.getValue("POSITION"));
			info.setISRICH(atts.getValue("ISRICH"));
		}
		super.startElement(uri, localName, name, atts);
	}
}
