/*
 * Stand-in for the kobjects base64 helper that ships with ksoap2 (org.kobjects.base64).
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
