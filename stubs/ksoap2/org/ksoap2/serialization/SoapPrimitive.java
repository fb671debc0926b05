/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2): a simple value with its type name.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;

    final String name;

    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
