/*
 * Reports a wrong-length Modbus message; the flag picks oversized or undersized wording.
 */
package com.velvefen.modbus.exceptions;

public class MessageLenghtException extends ModbusException
{
    public MessageLenghtException(boolean oversized)
    {
        super((oversized) ? "Modbus message oversized." : "Modbus message undersized.");
    }
}
