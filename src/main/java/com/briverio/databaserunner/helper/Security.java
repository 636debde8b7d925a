/*
 * Computes a machine code from the network hardware. It hex-encodes the address of each
 * non-loopback interface, sorts the addresses, appends the OS name and architecture, and hashes
 * the joined text with SHA-256. The first 8 bytes become 16 hex characters. isHardwareCode
 * compares a given code with a freshly computed one.
 */
package com.briverio.databaserunner.helper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The serial code of this machine: a digest of its network hardware addresses and OS, the same on
 * every start of the same machine.
 */
public class Security {

    public String getSerialCode() {
        List<String> parts = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces that report no hardware address return null and are left out, as are
                // loopback ones.
                if (mac != null && !ni.isLoopback()) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X", b));
                    }
                    parts.add(sb.toString());
                }
            }
        } catch (SocketException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Sorting makes the code independent of the order in which the OS lists its interfaces.
        Collections.sort(parts);
        // If enumeration failed, the list holds only this entry and the code rests on OS name and
        // architecture alone.
        parts.add(System.getProperty("os.name") + System.getProperty("os.arch"));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            // Only 8 of the 32 digest bytes are kept; for example, a digest starting 0x1A 0x05
            // gives a code starting "1A05", always 16 characters long.
            for (int i = 0; i < 8; i++) {
                code.append(String.format("%02X", digest[i]));
            }
            return code.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Java SE platforms are required to provide SHA-256, so this branch is not expected to
            // run.
            throw new IllegalStateException(ex);
        }
    }

    public boolean isHardwareCode(String code) {
        // The code is recomputed on every call, so adding or removing a network adapter changes
        // the result.
        return getSerialCode().equals(code);
    }
}
