/*
 * Builds a ksoap2 HttpTransportSE for the given service URL with the given timeout.
 */
package com.sollemex.rtscanner.webservice;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 带超时设置的 HttpTransportSE
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

    public MyAndroidHttpTransport(String url, int timeout) {
        super(url, timeout);
    }
}
