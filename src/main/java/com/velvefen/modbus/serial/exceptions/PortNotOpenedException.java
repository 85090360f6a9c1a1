/*
 * Modbus exception with a fixed "Port not opened" message and no arguments.
 */
package com.velvefen.modbus.serial.exceptions;

import com.velvefen.modbus.exceptions.ModbusException;

public class PortNotOpenedException extends ModbusException {
    public PortNotOpenedException() {
        super("Port not opened");
    }
}
