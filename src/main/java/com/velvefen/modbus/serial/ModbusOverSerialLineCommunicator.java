package com.velvefen.modbus.serial;

import com.velvefen.modbus.ModbusMessage;
import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.exceptions.MessageLenghtException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;
import com.velvefen.modbus.serial.exceptions.PortNotOpenedException;
import com.velvefen.modbus.serial.exceptions.SerialPortException;

/**
 * Implementation of Modbus serial line communicator
 *
 */
public abstract class ModbusOverSerialLineCommunicator
{
    /**
     * Serial port
     */
    private final ModbusSerialPort port;

    /**
     * Constructor
     * Create object and open port with default setting: 115200 baud, 8 data bits, 1 stop bit, no parity
     *
     * @param portName - full name of port to be established communication
     *                 For example in Windows: COM8, in Mac: /dev/tty.usbserial
     * @throws SerialPortException
     */
    public ModbusOverSerialLineCommunicator(String portName) throws SerialPortException
    {
        this(portName, SerialPortBaudRate.BAUDRATE_115200, SerialPortDataBits.DATABITS_8, SerialPortStopBits.STOPBITS_1, SerialPortParity.PARITY_NONE);
    }

    /**
     * Constructor
     * Create object and open port with given setting
     *
     * @param portName - full name of port to be established communication,
     * @param baudRate - baud rate of serial line
     * @throws SerialPortException
     */
    public ModbusOverSerialLineCommunicator(String portName, SerialPortBaudRate baudRate, SerialPortDataBits dataBits, SerialPortStopBits stopBits, SerialPortParity parity) throws SerialPortException
    {
        // Opens the port and applies the settings. Baud rates outside the supported list throw
        // SerialPortException.
        this.port = new ModbusSerialPort(portName, baudRate, dataBits, stopBits, parity);
    }

    /**
     * Send message over serial port
     *
     * @param modbusMessage - modbus request for sending to Plc
     * @throws PortNotOpenedException
     * @throws MessageLenghtException
     * @throws SerialPortException
     */
    public void sendModbusMessage(ModbusMessage modbusMessage) throws PortNotOpenedException, MessageLenghtException, SerialPortException
    {
        System.out.println("******* Modbus4J.sendModbusMessage() - Sending message: " + modbusMessage.getClass().getSimpleName() + "... *******");
        // toBytes is called once. The same array is logged and then written, and length limits are
        // checked in the port.
        byte[] bytes = modbusMessage.toBytes();
        System.out.println("Bytes for sending: ");
        ModbusUtils.printBytes(bytes);
        port.sendModbusMsg(bytes);
        System.out.println("******* Modbus4J.sendModbusMessage() - Sending " + modbusMessage.getClass().getSimpleName() + " - Done! *******");
    }

    /**
     * Send message over serial port and get response
     *
     * @param modbusMessage - message for sending to modbus
     * @return response from modbus
     * @throws NoResponseException
     * @throws PortNotOpenedException
     * @throws MessageLenghtException
     * @throws SerialPortException
     */
    public byte[] sendAndReceiveMessage(ModbusMessage modbusMessage) throws PortNotOpenedException, MessageLenghtException, NoResponseException, SerialPortException
    {
        System.out.println("******* Modbus4J.sendAndReceiveMessage() - Sending and receiving message: " + modbusMessage.getClass().getSimpleName() + "... *******");
        byte[] bytes = modbusMessage.toBytes();
        System.out.println("Bytes for sending: ");
        ModbusUtils.printBytes(bytes);
        // Exactly one attempt. Silence after the wait throws NoResponseException with no resend.
        bytes = port.sendAndReceiveModbusMsg(bytes, 1);
        System.out.println("Received bytes: ");
        ModbusUtils.printBytes(bytes);
        System.out.println("******* Modbus4J.sendAndReceiveMessage() - Sending and receiving message: " + modbusMessage.getClass().getSimpleName() + " - Done! *******");

        return bytes;
    }

    /**
     * Receive message from serial port
     *
     * @return received bytes
     * @throws NoResponseException
     * @throws PortNotOpenedException
     * @throws SerialPortException
     */
    public byte[] receiveMessage() throws PortNotOpenedException, NoResponseException, SerialPortException {
        System.out.println("******* Modbus4J.receiveMessage() - Receiving message... *******");
        // Waits the baud-dependent delay first. Returns whatever bytes have arrived, which may be
        // only part of a message.
        byte[] bytes = port.receiveModbusMsg();
        System.out.println("Received bytes: ");
        ModbusUtils.printBytes(bytes);
        System.out.println("******* Modbus4J.receiveMessage() - Receiving message - Done! *******");
        return bytes;
    }

    /**
     * Closing port wich has been used
     * Called when communication is done
     */
    public void doneCommunication()
    {
        // Does nothing when the port is not open. Close errors are logged, not thrown.
        port.close();
    }
}
