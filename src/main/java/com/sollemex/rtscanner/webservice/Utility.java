/*
 * Flattens a four-level kXML element tree into one string: each grandchild element's name, then ":
 * " and each text node found two levels below it.
 */
package com.sollemex.rtscanner.webservice;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Utility {

	public static String parse(Node node) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < node.getChildCount(); i++) {
			Element root = (Element) node.getChild(i);
			for (int j = 0; j < root.getChildCount(); j++) {
				Element mapRecord = (Element) root.getChild(j);
				res.append(mapRecord.getName());
				for (int k = 0; k < mapRecord.getChildCount(); k++) {
					Element schemaExcep = (Element) mapRecord.getChild(k);
					for (int l = 0; l < schemaExcep.getChildCount(); l++) {
						// A non-Element child at an upper level, or a non-String child here,
						// throws ClassCastException. Example: record X holding texts a and b gives
						// "X: a: b".
						String exDetails = (String) schemaExcep.getChild(l);
						res.append(": ");
						res.append(exDetails);
					}
				}
			}
		}
		return res.toString();
	}
}
