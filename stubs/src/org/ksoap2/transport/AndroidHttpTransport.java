/*
 * Stand-in for ksoap2-android: the older name of the HTTP transport that most tasks use.
 */
package org.ksoap2.transport;

public class AndroidHttpTransport extends HttpTransportSE {

    public AndroidHttpTransport(String url) {
        super(url);
    }
}
