/*
 * Base checked exception for Modbus errors, carrying only a message string.
 */
package com.velvefen.modbus.exceptions;

public class ModbusException extends Exception
{
    public ModbusException(String msg)
    {
        super(msg);
    }
}
