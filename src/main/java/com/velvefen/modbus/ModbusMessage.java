package com.velvefen.modbus;

/**
 * Abstract class for modbus message
 *
 */
public abstract class ModbusMessage
{
    /**
     * Function code of request
     */
    private byte functionCode;

    /**
     * Constructor
     *
     * @param functionCode - function code of message
     */
    public ModbusMessage(byte functionCode)
    {
        this.functionCode = functionCode;
    }

    /**
     * Return array of bytes ready for sending
     * Available in child classes
     *
     * @return array of bytes
     */
    public abstract byte[] toBytes();


    /**
     * Getters & Setters
     */

    public byte getFunctionCode() {
        // Returned as a signed byte, so codes above 127 read back negative; mask with 0xFF for
        // display.
        return this.functionCode;
    }

    public void setFunctionCode(byte functionCode) {
        this.functionCode = functionCode;
    }
}
