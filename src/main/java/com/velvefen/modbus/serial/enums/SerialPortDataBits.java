/*
 * Serial data bit counts from 5 to 8, each exposing its count through getValue.
 */
package com.velvefen.modbus.serial.enums;

public enum SerialPortDataBits {
    DATABITS_5 (5),
    DATABITS_6 (6),
    DATABITS_7 (7),
    DATABITS_8 (8)
    ;

    private final int dataBits;

    SerialPortDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getValue() {
        return this.dataBits;
    }
}
