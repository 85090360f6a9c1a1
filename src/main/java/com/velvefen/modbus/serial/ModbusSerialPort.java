package com.velvefen.modbus.serial;

import com.velvefen.modbus.exceptions.MessageLenghtException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.enums.SerialPortDataBits;
import com.velvefen.modbus.serial.enums.SerialPortParity;
import com.velvefen.modbus.serial.enums.SerialPortStopBits;
import com.velvefen.modbus.serial.exceptions.PortNotOpenedException;
import com.velvefen.modbus.serial.exceptions.SerialPortException;

import java.util.logging.Level;
import java.util.logging.Logger;

import jssc.SerialPort;

/**
 * Implementation for Modbus over serial port
 * Class extends jssc.SerialPort class
 *
 */
class ModbusSerialPort extends SerialPort
{
    /**
     * Time after that is possible to read response after sending
     * It depends on baud rate.
     * Defaults to the value for 115200 baud
     */
    private int waitForResponseMillis = 50;

    /**
     * Maximal size of message
     */
    private int messageMaxSize = 201;

    /**
     * Default settings
     *
     * @param portName - portname
     */
    public ModbusSerialPort(String portName)
    {
        super(portName);
    }

    /**
     * Personal serial port setting
     *
     * @param portName
     * @param baudRate
     * @throws SerialPortException
     */
    public ModbusSerialPort(String portName, SerialPortBaudRate baudRate, SerialPortDataBits dataBits, SerialPortStopBits stopBits, SerialPortParity parity) throws SerialPortException
    {
        super(portName);

        // Runs before the port is opened, so an unsupported rate leaves no port open.
        setWaitForResponse(baudRate.getValue());

        try
        {
            this.openPort();
            this.setParams(baudRate.getValue(), dataBits.getValue(), stopBits.getValue(), parity.getValue());
        }
        catch (jssc.SerialPortException ex)
        {
            close();
            throw new SerialPortException(ex.getMessage());
        }
    }

    /**
     * Read bytes from opened port
     *
     * @param buffer - store result
     * @return number of readed bytes
     */
    public int readBytes(byte[] buffer) throws SerialPortException
    {
        try
        {
            // The count is taken before the read. buffer must hold at least that many bytes, and
            // the count is returned even when nothing is copied.
            int byteCount = getInputBufferBytesCount();
            byte[] temp = readBytes();
            if (temp != null)
            {
                System.arraycopy(temp, 0, buffer, 0, byteCount);
            }

            return byteCount;
        }
        catch (jssc.SerialPortException ex)
        {
            throw new SerialPortException(ex.getMessage());
        }
    }

    public void close()
    {
        try
        {
            if (isOpened()) this.closePort();
        }
        catch (jssc.SerialPortException ex)
        {
            Logger.getLogger(ModbusSerialPort.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Set time how much to wait before trying take response after sending
     *
     * @param baudRate - baud rate for selection
     * @throws SerialPortException
     */
    private void setWaitForResponse(int baudRate) throws SerialPortException
    {
        switch (baudRate)
        {
            case 110:
                // The waits follow 5,760,000 / baud milliseconds; example: 9600 baud gives 600.
                // Only 110 baud breaks the rule, at 60000.
                this.waitForResponseMillis = 60000;
                break;
            case 300:
                this.waitForResponseMillis = 19200;
                break;
            case 600:
                this.waitForResponseMillis = 9600;
                break;
            case 1200:
                this.waitForResponseMillis = 4800;
                break;
            case 4800:
                this.waitForResponseMillis = 1200;
                break;
            case 9600:
                this.waitForResponseMillis = 600;
                break;
            case 19200:
                this.waitForResponseMillis = 300;
                break;
            case 38400:
                this.waitForResponseMillis = 150;
                break;
            case 57600:
                this.waitForResponseMillis = 100;
                break;
            case 115200:
                this.waitForResponseMillis = 50;
                break;
            default:
                // Rates such as 2400 reach here and throw before the port is opened.
                throw new SerialPortException("Given baud rate not supported");
        }
    }

    public int getWaitForResponseMillis()
    {
        return waitForResponseMillis;
    }

    public void setWaitForResponseMillis(int waitForResponseMillis)
    {
        this.waitForResponseMillis = waitForResponseMillis;
    }

    public int getMessageMaxSize()
    {
        return messageMaxSize;
    }

    public void setMessageMaxSize(int messageMaxSize)
    {
        this.messageMaxSize = messageMaxSize;
    }

    /**
     * Send Modbus Message to PLC and tries get response
     *
     * @param data     - array of bytes for writing to output serial buffer
     * @param tryCount - integer for try to send message again
     * @return array of byte responded from PLC over Serial Line
     * @throws NoResponseException
     * @throws PortNotOpenedException
     * @throws MessageLenghtException
     * @throws SerialPortException
     */
    public final byte[] sendAndReceiveModbusMsg(byte[] data, int tryCount) throws PortNotOpenedException, MessageLenghtException, NoResponseException, SerialPortException
    {
        if (!isOpened()) throw new PortNotOpenedException();

        byte[] response = null;

        // A tryCount of zero or less sends nothing and throws NoResponseException.
        for (int i = 1; i <= tryCount; i++)
        {
            // The lock covers write, wait and read, so another thread cannot interleave its
            // request between them. It is released between attempts.
            synchronized (this)
            {
                sendModbusRequest(data);

                try
                {
                    // An interrupt ends the wait early and the interrupt flag is set again. The
                    // read still happens.
                    Thread.sleep(waitForResponseMillis);
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                }

                response = receiveModbusResponse();
            }

            if (response != null) break;
        }

        if (response == null) throw new NoResponseException();

        return response;
    }

    /**
     * Check assembled request and send it to PLC
     *
     * @param bytes
     * @throws MessageLenghtException
     * @throws PortNotOpenedException
     * @throws SerialPortException
     */
    private void sendModbusRequest(byte[] bytes) throws MessageLenghtException, PortNotOpenedException, SerialPortException
    {
        // Checks length / 2 with integer division. Example: 5 bytes give 2 and are rejected, while
        // 6 bytes give 3 and pass.
        if ((bytes.length / 2) <= 2) throw new MessageLenghtException(false);
        // With the default of 201, arrays up to 403 bytes pass and 404 bytes are rejected.
        if ((bytes.length / 2) > messageMaxSize) throw new MessageLenghtException(true);

        try
        {
            this.writeBytes(bytes);
        }
        catch (jssc.SerialPortException ex)
        {
            throw new SerialPortException(ex.getMessage());
        }
    }

    /**
     * Take response from port and returned
     *
     * @return response from serial line, or null if nothing is available
     */
    private byte[] receiveModbusResponse() throws SerialPortException
    {
        try
        {
            int byteCount = getInputBufferBytesCount();

            // Null means "nothing arrived". Callers turn it into a retry or a NoResponseException.
            if (byteCount <= 0) return null;

            return readBytes();
        }
        catch (jssc.SerialPortException ex)
        {
            throw new SerialPortException(ex.getMessage());
        }
    }

    /**
     * Send Modbus Message to PLC
     *
     * @param data - array of bytes for writing to output serial buffer
     * @throws PortNotOpenedException
     * @throws MessageLenghtException
     * @throws SerialPortException
     */
    public void sendModbusMsg(byte[] data) throws PortNotOpenedException, MessageLenghtException, SerialPortException
    {
        if (!isOpened()) throw new PortNotOpenedException();

        synchronized (this)
        {
            // Only writes. Any reply stays in the input buffer for a later receiveModbusMsg.
            sendModbusRequest(data);
        }
    }

    /**
     * Take response from PLC which port is opened
     * If no data can be get, NoResponseException is thrown
     *
     * @return byte array with modbus message
     * @throws NoResponseException
     * @throws PortNotOpenedException
     * @throws SerialPortException
     */
    public byte[] receiveModbusMsg() throws NoResponseException, PortNotOpenedException, SerialPortException
    {
        if (!isOpened()) throw new PortNotOpenedException();
        byte[] response;

        try
        {
            // The wait happens outside the lock, so other threads can use the port meanwhile.
            Thread.sleep(waitForResponseMillis);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }

        synchronized (this)
        {
            response = receiveModbusResponse();
            if (response == null) throw new NoResponseException();

        }

        return response;
    }
}
