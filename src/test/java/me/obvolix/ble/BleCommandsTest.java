/*
 * Checks the lock's text protocol in BleCommands: packets sent are "#", password, command,
 * parameter and a newline, and replies start with "$" and the command they answer.
 */
package me.obvolix.ble;

import me.obvolix.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BleCommandsTest {

    @Test
    public void packets() {
        assertEquals("#123ABCS\n", BleCommands.createPacket("123ABC", Constants.BLE_CMD_GET_STATE, ""));
        assertEquals("#123ABCPNEW1\n", BleCommands.createPacket("123ABC", Constants.BLE_CMD_SEND_PASSWORD, "NEW1"));
    }

    @Test
    public void repliesAnswerTheirCommand() {
        // A reply matches only when the letter after "$" is the sent command; an outgoing-style
        // packet or a bare "$" fails.
        assertTrue(BleCommands.parseResponse("$SIC0900", Constants.BLE_CMD_GET_STATE));
        assertTrue(BleCommands.parseResponse("$U", Constants.BLE_CMD_UNLOCK));
        assertFalse(BleCommands.parseResponse("$U", Constants.BLE_CMD_GET_STATE));
        assertFalse(BleCommands.parseResponse("#123ABCU\n", Constants.BLE_CMD_UNLOCK));
        assertFalse(BleCommands.parseResponse("$", Constants.BLE_CMD_UNLOCK));
    }

    @Test
    public void alarmCodes() {
        assertEquals(Constants.BLE_ALARM_CODE, BleCommands.getAlarmCode("$A03"));
        assertEquals(Constants.BLE_NO_ALARMS_CODE, BleCommands.getAlarmCode("$A00"));
        // Digits missing or not numeric after "$A" must give -1 rather than an exception.
        assertEquals(-1, BleCommands.getAlarmCode("$A"));
        assertEquals(-1, BleCommands.getAlarmCode("$Axy"));
    }
}
