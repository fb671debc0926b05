/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), which can't be had here.
 * Written from the app's callers: only the members they use.
 */
package org.ksoap2;

/** A SOAP message: what goes out (bodyOut) and what came back (bodyIn). */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;

    public Object bodyOut;

    public String encodingStyle;

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
