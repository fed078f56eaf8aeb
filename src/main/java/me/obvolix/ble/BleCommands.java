/*
 * Builds text command packets for the lock and checks its text replies. It uses start markers from
 * Constants and one character for the command byte.
 */
package me.obvolix.ble;

import me.obvolix.Constants;

public class BleCommands {

    /**
     * The packet is start marker, password, the command byte as one char, parameter, then a
     * newline. A negative byte is not a valid code point, so the format call throws.
     */
    public static String createPacket(String password, byte command, String parameter) {
        return Constants.BLE_CMD_START + password + String.format("%c", command) + parameter + "\n";
    }

    /**
     * True only if the reply has at least two chars, its first char matches the first char of the
     * reply marker, and its second char equals the command code. For example, command 'L' needs a
     * reply of that marker char followed by 'L'.
     */
    public static boolean parseResponse(String response, byte command) {
        return response.length() >= 2 && response.charAt(0 ) == Constants.BLE_RESP_START.charAt(0) && response.charAt(1) == command;
    }

    /**
     * Parses chars 2 and 3 as a decimal number, so "xx07" gives 7. A reply shorter than four
     * chars, or a non-numeric pair, yields -1.
     */
    public static int getAlarmCode(String response) {
        int code = -1;
        if (response.length() >= 4) {
            try {
                code = Integer.parseInt(response.substring(2, 4));
            } catch (Exception nfe) {
            }
        }
        return code;
    }
}
