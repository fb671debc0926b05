/*
 * SAX handler that collects book entries into parallel arrays while parsing and builds one text
 * summary at the end. startElement opens a new slot per book and raises flags for author, title
 * and price; characters stores text into the current slot while a flag is set, endElement clears
 * it, and endDocument joins each slot's title, category, author and price, each ending in a
 * newline, under a "Book:" header. getParsedData gives the summary only after endDocument has run.
 */
package com.sollemex.rtscanner.xml;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExampleHandler extends DefaultHandler {
	String result = "";
	/**
	 * Index of the current book; -1 means none seen yet, and startDocument resets it.
	 */
	int index = -1;
	String category[] = new String[2];
	String author[] = new String[2];
	String title[] = new String[2];
	String price[] = new String[2];

	private boolean bbook = false;
	private boolean bprice = false;
	private boolean bauthor = false;
	private boolean btitle = false;

	public String getParsedData() {
		return this.result;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (bbook && bprice) {
			price[index] = String.copyValueOf(ch, start, length) + "\n";
		}
		if (bbook && bauthor) {
			author[index] = String.copyValueOf(ch, start, length) + "\n";
		}
		if (bbook && btitle) {
			title[index] = String.copyValueOf(ch, start, length) + "\n";
		}
		super.characters(ch, start, length);
	}

	public void endDocument() throws SAXException {
		for (int i = 0; i <= index; i++) {
			result = result + "Book: \n";
			result = result + title[i];
			result = result + category[i];
			result = result + author[i];
			result = result + price[i];
		}
		super.endDocument();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("book")) {
			bbook = false;
		} else if (localName.equals("author")) {
			bauthor = false;
		} else if (localName.equals("title")) {
			btitle = false;
		} else if (localName.equals("price")) {
			bprice = false;
		}
		super.endElement(uri, localName, name);
	}

	public void startDocument() throws SAXException {
		index = -1;
		super.startDocument();
	}

	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("book")) {
			bbook = true;
			index++;
			// Arrays start with two slots and double when full: the third book reaches index 2,
			// equal to the length, so all four arrays grow to 4.
			if (index == category.length) {
				category = Arrays.copyOf(category, index * 2);
				author = Arrays.copyOf(author, index * 2);
				title = Arrays.copyOf(title, index * 2);
				price = Arrays.copyOf(price, index * 2);
			}
			category[index] = atts.getValue("category") + "\n";
		} else if (localName.equals("author")) {
			bauthor = true;
		} else if (localName.equals("title")) {
			btitle = true;
		} else if (localName.equals("price")) {
			bprice = true;
		}
		super.startElement(uri, localName, name, atts);
	}

}
