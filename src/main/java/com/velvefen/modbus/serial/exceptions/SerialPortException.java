/*
 * Modbus exception for serial port errors, carrying whatever message the caller passes.
 */
package com.velvefen.modbus.serial.exceptions;

import com.velvefen.modbus.exceptions.ModbusException;

public class SerialPortException extends ModbusException {
    public SerialPortException(String msg) {
        super(msg);
    }
}
