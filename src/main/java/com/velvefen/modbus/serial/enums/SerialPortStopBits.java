/*
 * Serial stop bit settings, each carrying a fixed int code from getValue; the 1.5 setting uses
 * code 3.
 */
package com.velvefen.modbus.serial.enums;

public enum SerialPortStopBits {
    STOPBITS_1 (1),
    STOPBITS_2 (2),
    STOPBITS_1_5 (3),
    ;

    private final int stopBits;

    SerialPortStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getValue() {
        return this.stopBits;
    }
}
