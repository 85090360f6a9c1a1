package com.velvefen.modbus.serial.messages;

import com.velvefen.modbus.ModbusMessage;
import com.velvefen.modbus.ModbusUtils;

import java.nio.ByteBuffer;

/**
 * Write Multiple Registers Message
 */
public class WriteMultipleRegistersMessage extends ModbusMessage {
    public static final byte FUNCTION_CODE = 16;

    private final int startingAddress;
    private final int quantityOfRegisters;
    private final byte byteCount;
    private final byte[] data;

    private final int plcAddress;

    /**
     * Create a Write Multiple Register Message
     *
     * @param startingAddress Modbus Starting Address
     * @param data Data payload of bytes to write.
     */
    public WriteMultipleRegistersMessage(int startingAddress, byte[] data) {
        // Uses 1 as the plc address.
        this(1, startingAddress, data);
    }

    public WriteMultipleRegistersMessage(int plcAddress, int startingAddress, byte[] data) {
        super(FUNCTION_CODE);

        this.startingAddress = startingAddress;

        // Two bytes make one register, so 6 data bytes give a quantity of 3.
        this.quantityOfRegisters = data.length / 2;
        // Only the low 8 bits of the payload length fit in the byte count field.
        this.byteCount = (byte)(data.length & 0xFF);

        // The array is kept by reference, so changes made to it before toBytes() show up in the
        // frame.
        this.data = data;

        this.plcAddress = plcAddress;
    }

    @Override
    public byte[] toBytes() {
        /*
        Multiple Write Registers messages include the payload and are 9 + X bytes in length
        Plc Address = 1 byte
        Function Code = 1 byte
        Starting Address = 2 bytes in Hi / Lo format
        Quantity of Registers = 2 bytes in Hi / Lo format
        Byte Count = 1 byte
        Data = X bytes. Equal to the Byte Count
        Crc = 2 bytes in Lo / Hi
         */
        int messageLength = 9 + this.data.length;
        // Nine fixed bytes are address, function, two for starting address, two for quantity, byte
        // count and two for CRC; 4 data bytes give 13.
        byte[] bytes = new byte[messageLength];

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        // Write the plc address
        buffer.put((byte)(this.plcAddress & 0xFF));
        // Write the function code (16)
        buffer.put(FUNCTION_CODE);

        // Write starting address
        byte tempH = (byte)((this.startingAddress >> 8) & 0xFF);
        byte tempL = (byte)(this.startingAddress & 0xFF);
        buffer.put(tempH);
        buffer.put(tempL);

        // Write quantity of registers
        tempH = (byte)((this.quantityOfRegisters >> 8) & 0xFF);
        tempL = (byte)(this.quantityOfRegisters & 0xFF);
        buffer.put(tempH);
        buffer.put(tempL);

        // Write byte count
        buffer.put(this.byteCount);

        // Write the data payload
        buffer.put(this.data);

        // Write the crc
        int crc = ModbusUtils.generateCRC(bytes, bytes.length - 2);
        // The CRC spans everything before the last two bytes, so it must be computed after the
        // payload is written, and it goes out low byte first.
        tempH = (byte)((crc >> 8) & 0xFF);
        tempL = (byte)(crc & 0xFF);
        buffer.put(tempL);
        buffer.put(tempH);

        return bytes;
    }
}
