/*
 * Serial parity choices, each carrying a fixed int code that getValue returns; codes do not follow
 * declaration order.
 */
package com.velvefen.modbus.serial.enums;

public enum SerialPortParity {
    PARITY_NONE (0),
    PARITY_EVEN (2),
    PARITY_ODD (1),
    PARITY_SPACE (4),
    ;

    private final int parity;

    SerialPortParity(int parity) {
        this.parity = parity;
    }

    public int getValue() {
        return this.parity;
    }
}
