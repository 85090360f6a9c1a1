package com.velvefen.modbus.serial.messages;

import com.velvefen.modbus.ModbusMessage;
import com.velvefen.modbus.ModbusUtils;

import java.nio.ByteBuffer;

/**
 * Read Holding Registers Message
 */
public class ReadHoldingRegistersMessage extends ModbusMessage {
    public static final byte FUNCTION_CODE = 3;


    private final int startingAddress;
    private final int quantityOfRegisters;
    private final int plcAddress;

    public ReadHoldingRegistersMessage(int startingAddress, int quantityOfRegisters) {
        // Uses 1 as the plc address.
        this(1, startingAddress, quantityOfRegisters);
    }

    public ReadHoldingRegistersMessage(int plcAddress, int startingAddress, int quantityOfRegisters) {
        super(FUNCTION_CODE);

        this.startingAddress = startingAddress;
        this.quantityOfRegisters = quantityOfRegisters;

        this.plcAddress = plcAddress;
    }

    /**
     * Creates a Read Holding Registers Request
     *
     * Plc Address = 1 byte
     * Function Code = 1 byte
     * Starting Address = 2 bytes in Hi / Lo format
     * Quantity of Registers = 2 bytes in Hi / Lo format
     * Crc = 2 bytes in Lo / Hi
     * (Total of 8 bytes)
     *
     * @return Byte Array defining this ModbusMessage
     */
    @Override
    public byte[] toBytes() {
        // Read Holding Registers messages are always 8 bytes in length
        byte[] bytes = new byte[8];

        // Fields go in byte by byte in frame order, and the last two bytes stay zero until the CRC
        // is written.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        // Write the plc address
        buffer.put((byte)(this.plcAddress & 0xFF));
        // Write the Function Code
        buffer.put(FUNCTION_CODE);

        // Write Starting Address with High / Low format
        byte tempH = (byte)((this.startingAddress >> 8) & 0xFF);
        // Only the low 16 bits are kept, so 0x12345 goes out as 0x23 0x45; the quantity is treated
        // the same way.
        byte tempL = (byte)(this.startingAddress & 0xFF);
        buffer.put(tempH);
        buffer.put(tempL);

        // Write quantity of registers with High / Low format
        tempH = (byte)((this.quantityOfRegisters >> 8) & 0xFF);
        tempL = (byte)(this.quantityOfRegisters & 0xFF);
        buffer.put(tempH);
        buffer.put(tempL);

        // The CRC covers the first 6 bytes only. Unlike the other fields, it is written low byte
        // first.
        int crc = ModbusUtils.generateCRC(bytes, bytes.length - 2);
        tempH = (byte)((crc >> 8) & 0xFF);
        tempL = (byte)(crc & 0xFF);
        buffer.put(tempL);
        buffer.put(tempH);

        return bytes;
    }
}
