/*
 * Signals Modbus error code 3, Illegal Data Value, with a fixed message.
 */
package com.velvefen.modbus.exceptions;

public class IllegalDataValueException extends ModbusException
{
    public IllegalDataValueException()
    {
        super("Error code 3 - Illegal Data Value. No UPG found!");
    }
}
