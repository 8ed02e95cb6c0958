/*
 * Stand-in for ksoap2-android (on no registry here), written from the app's calls:
 * the SOAP envelope version the Async* tasks name.
 */
package org.ksoap2;

/**
 * Holds only the version.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
