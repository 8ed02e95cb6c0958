/*
 * Finds one IPv4 address of the device by walking its network interfaces.
 */
package com.fk.elc.moe;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class utils {

    // The device's IPv4 address, sent to the service as IPAdd
    public static String getCurrentIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        // The first non-loopback IPv4 address in enumeration order wins, so with
                        // several interfaces up, that order decides.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no such address exists or the enumeration throws.
        return "";
    }
}
