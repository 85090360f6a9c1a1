/*
 * Fixed set of serial baud rates, each holding its numeric rate, which getValue returns and
 * toString renders as decimal text.
 */
package com.velvefen.modbus.serial.enums;

/**
 * Baudrates available
 */
public enum SerialPortBaudRate {
    BAUDRATE_110(110),
    BAUDRATE_300(300),
    BAUDRATE_600(600),
    BAUDRATE_1200(1200),
    BAUDRATE_4800(4800),
    BAUDRATE_9600(9600),
    BAUDRATE_19200(19200),
    BAUDRATE_38400(38400),
    BAUDRATE_57600(57600),
    BAUDRATE_115200(115200)
    ;

    private final int baudRate;

    SerialPortBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getValue() {
        return baudRate;
    }


    /**
     * Returns the baudRate as a String
     * @return baudRate as String
     */
    @Override
    public String toString() {
        // Renders only the number, so BAUDRATE_9600 prints as 9600 rather than its constant name.
        return Integer.toString(baudRate);
    }
}
