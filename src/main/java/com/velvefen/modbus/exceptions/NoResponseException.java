/*
 * Signals that the PLC gave no response, using a fixed message.
 */
package com.velvefen.modbus.exceptions;

public class NoResponseException extends ModbusException
{
    public NoResponseException()
    {
        super("No response from PLC.");
    }
}
