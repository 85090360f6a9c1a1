/*
 * Validates a received Read Holding Registers frame against its trailing CRC, then keeps the
 * function code, byte count and the register bytes between header and CRC.
 */
package com.velvefen.modbus.serial.messages;

import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.exceptions.ModbusException;

/**
 * Read Holding Registers Response Message
 */
public class ReadHoldingRegistersResponseMessage {
    private int functionCode;
    private int byteCount;
    private byte[] data;

    public ReadHoldingRegistersResponseMessage(byte[] received) throws ModbusException {
        // Check CRC
        int crc = ModbusUtils.get2BIntLowHigh(received, received.length - 2);
        if (crc != ModbusUtils.generateCRC(received, received.length - 2)) {
            throw new ModbusException("Read Holding Registers Response - Invalid CRC");
        }

        // Skip the header (Address + Function Code + Byte Count) and the trailing CRC
        int headerLenght = 3;
        // Length comes from the frame, not the byte count field: a 9-byte frame gives 9 - 3 - 2 =
        // 4 data bytes.
        this.data = new byte[received.length - headerLenght - 2];
        System.arraycopy(received, headerLenght, this.data, 0, received.length - headerLenght - 2);

        this.functionCode = received[1];
        this.byteCount = received[2] & 0xFF;
    }

    public int getFunctionCode() {
        return this.functionCode;
    }

    public int getByteCount() {
        return this.byteCount;
    }

    public byte[] getData() {
        return this.data;
    }
}
