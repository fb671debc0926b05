/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2): lets an envelope send byte[] as base64Binary.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
