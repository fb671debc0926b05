/*
 * Tests the XML helpers: the POI list parser, the URL text fetcher, and a SAX handler over a small
 * book list. Each check compares one string built from all the fields, so a single mismatch prints
 * every field at once. RunningStandIn.start runs once before the class.
 */
package com.sollemex.rtscanner.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollemex.rtscanner.RunningStandIn;
import com.sollemex.rtscanner.rtmap.RtMapZhouBianInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class XmlTest {

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    @Test
    public void parseFillsInfoFromFirstPoi() {
        // Two Poi elements are given, but only the first one's attributes must appear, while Count
        // and TotalCount come from the PoiList root. The second Poi has a different POI_ID and
        // NAME, so reading the last element instead fails.
        RtMapZhouBianInfo info = RtmapZhouBianInfoXml.parse("<PoiList Success=\"True\" Count=\"2\" TotalCount=\"15\">"
            + "<Poi POI_ID=\"1012\" UNIQUE_POI_ID=\"B000A80112\" NAME=\"北京贵宾楼饭店\" LONGITUDE=\"116.407028\" LATITUDE=\"39.908513\" DISTRICT_ID=\"110101\""
            + " TYPE_ID=\"1001\" ADDRESS=\"北京市东城区东长安街35号\" TELEPHONE=\"010-65137788\" PIC=\"\" ISRICH=\"1\" DISTANCE=\"825\" POSITION=\"1\"/>"
            + "<Poi POI_ID=\"1001\" NAME=\"北京饭店\"/></PoiList>");
        // Fields are joined with single spaces. PIC is empty, which shows as two spaces between
        // the telephone number and the ISRICH value.
        assertEquals("2 15 1012 B000A80112 北京贵宾楼饭店 116.407028 39.908513 110101 1001 北京市东城区东长安街35号 010-65137788  1 825 1",
            String.join(" ", info.getCount() + "", info.getTotalCount() + "", info.getPOI_ID(), info.getUnique_POI_ID(), info.getNAME(), info.getLONGITUDE(), info.getLATITUDE(),
                info.getDISTRICT_ID(), info.getTYPE_ID(), info.getADDRESS(), info.getTELEPHONE(), info.getPIC(), info.getISRICH(), info.getDISTANCE(), info.getPOSITION()));
    }

    @Test
    public void getStringByUrlReadsUtf8AndGivesEmptyOnError() {
        String xml = HttpClientConnector.getStringByUrl("http://api.365ditu.mobi/service/BaseService.ashx?action=getchilddistrictlist&userid=demo_user&password=YOUR_PASSWORD&districtid=440000");
        // Both Name attributes must be present in the reply. On failure, the assertion message
        // prints the whole text that was fetched.
        assertTrue(xml, xml.contains("Name=\"广州市\"") && xml.contains("Name=\"深圳市\""));
        // An error on this request must come back as the empty string, not as null or an
        // exception.
        assertEquals("", HttpClientConnector.getStringByUrl("http://api.365ditu.mobi/service/MapTile.ashx?type=none&z=0&x=0&y=0"));
    }

    @Test
    public void exampleHandlerSummarisesBooks() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // setNamespaceAware(true) makes the parser fill in localName in the handler's element
        // callbacks.
        factory.setNamespaceAware(true);
        ExampleHandler handler = new ExampleHandler();
        factory.newSAXParser().parse(new InputSource(new StringReader("<bookstore>"
            + "<book category=\"cooking\"><title>Everyday Italian</title><author>Giada De Laurentiis</author><price>30.00</price></book>"
            + "<book category=\"web\"><title>Learning XML</title><author>Erik T. Ray</author><price>39.95</price></book>"
            + "<book category=\"children\"><title>Harry Potter</title><author>J K. Rowling</author><price>29.99</price></book></bookstore>")), handler);
        // Each book yields "Book: " followed by its title, category attribute, author and price,
        // one per line and in document order. The category therefore comes after the title even
        // though it is an attribute of book.
        assertEquals("Book: \nEveryday Italian\ncooking\nGiada De Laurentiis\n30.00\n"
            + "Book: \nLearning XML\nweb\nErik T. Ray\n39.95\n"
            + "Book: \nHarry Potter\nchildren\nJ K. Rowling\n29.99\n", handler.getParsedData());
    }
}
