/*
 * Opens a serial Modbus link at a given port and baud rate with fixed 8 data bits, 2 stop bits and
 * no parity, and adds typed send methods on top of the inherited send calls. The read method
 * throws on a missing or exception reply. The write-with-reply method prints any ModbusException
 * to standard error and returns false. The no-reply write only sends. The download-mode send
 * checks only that some reply arrived.
 */
package com.velvefen.ttconfigurator.modbus;

import com.velvefen.modbus.exceptions.IllegalDataValueException;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.serial.ModbusOverSerialLineCommunicator;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;
import com.velvefen.modbus.serial.exceptions.SerialPortException;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersMessage;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersResponseMessage;
import com.velvefen.modbus.serial.messages.WriteMultipleRegistersMessage;

public class TTModbusCommunicator extends ModbusOverSerialLineCommunicator {

    public TTModbusCommunicator(String portName, SerialPortBaudRate baudRate) throws SerialPortException {
        super(portName, baudRate, SerialPortDataBits.DATABITS_8, SerialPortStopBits.STOPBITS_2, SerialPortParity.PARITY_NONE);
    }

    public ReadHoldingRegistersResponseMessage sendReadHoldingRegistersMessage(ReadHoldingRegistersMessage message) throws ModbusException {
        byte[] received = sendAndReceiveMessage(message);
        // A null reply and an empty reply are both treated as no response.
        if (received == null || received.length == 0) {
            throw new NoResponseException();
        }
        // Byte 1 of the reply is the function code. Any other value than the request's is treated
        // as an exception reply whose byte 2 is the exception code, where 0x03 means illegal data
        // value.
        if (received[1] != ReadHoldingRegistersMessage.FUNCTION_CODE) {
            if (received[2] == 0x03) {
                throw new IllegalDataValueException();
            } else {
                throw new ModbusException("Send ReadHoldingRegistersMessage - ERROR CODE " + received[2] + " RECEIVED!");
            }
        }
        // Reached only when the reply echoes the read function code; the whole raw reply is handed
        // to the response message.
        return new ReadHoldingRegistersResponseMessage(received);
    }

    /**
     * Returns true only when a reply echoing the write function code arrives; any ModbusException
     * raised while sending or checking the reply is printed and becomes false.
     */
    public boolean sendWriteMultipleRegistersMessage(WriteMultipleRegistersMessage message) {
        try {
            byte[] received = sendAndReceiveMessage(message);
            if (received == null || received.length == 0) {
                throw new NoResponseException();
            }
            // Same function-code test as the read method, against the write code.
            if (received[1] != WriteMultipleRegistersMessage.FUNCTION_CODE) {
                if (received[2] == 0x03) {
                    throw new IllegalDataValueException();
                } else {
                    throw new ModbusException("SEND WRITE MULTIPLE REGISTERS - ERROR CODE " + received[2] + " RECEIVED!");
                }
            }
        } catch (ModbusException modbusException) {
            System.err.println(modbusException);
            return false;
        }
        return true;
    }

    /**
     * Sends without waiting for any reply, so true means only that sendModbusMessage threw no
     * ModbusException.
     */
    public boolean sendWriteMultipleRegistersMessageNoResponse(WriteMultipleRegistersMessage message) {
        try {
            sendModbusMessage(message);
        } catch (ModbusException modbusException) {
            System.err.println(modbusException);
            return false;
        }
        return true;
    }

    /**
     * Returns true for any non-empty reply without looking at its content; otherwise it throws
     * instead of returning false.
     */
    public boolean sendDownloadModeMsg() throws Exception {
        ToDownloadModeMessage message = new ToDownloadModeMessage();
        byte[] received = sendAndReceiveMessage(message);
        if (received == null || received.length == 0) {
            throw new NoResponseException();
        }
        return true;
    }
}
