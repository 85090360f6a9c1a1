/*
 * Supplies a request whose bytes never depend on any state: toBytes returns the same 14 bytes on
 * every call, and the superclass gets a zero byte from the constructor.
 */
package com.velvefen.ttconfigurator.modbus;

import com.velvefen.modbus.ModbusMessage;

public class ToDownloadModeMessage extends ModbusMessage {

    public ToDownloadModeMessage() {
        super((byte) 0);
    }

    // Fixed request frame that switches the device into download mode
    @Override
    public byte[] toBytes() {
        // A new array is built on each call, so changing a returned frame does not affect later
        // ones.
        byte[] message = new byte[14];
        message[0] = 0x01;
        message[1] = 0x5B;
        message[2] = 0x09;
        message[3] = 0x00;
        message[4] = 0x00;
        message[5] = 0x15;
        message[6] = 0x00;
        message[7] = 0x03;
        message[8] = 0x00;
        message[9] = 0x05;
        message[10] = 0x00;
        message[11] = 0x04;
        message[12] = 0x7C;
        message[13] = (byte) 0xC8;
        return message;
    }
}
