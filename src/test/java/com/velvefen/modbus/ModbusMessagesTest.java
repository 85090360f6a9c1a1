/*
 * Checks message frames byte for byte against fixed expected bytes, along with CRC results and the
 * parsing of read responses. Frames are built from int literals with bytes, so values above 0x7F
 * can be written without casts.
 */
package com.velvefen.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersMessage;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersResponseMessage;
import com.velvefen.modbus.serial.messages.WriteMultipleRegistersMessage;
import com.velvefen.ttconfigurator.modbus.ToDownloadModeMessage;

import org.junit.Test;

public class ModbusMessagesTest
{
    /**
     * Each int is narrowed to its low 8 bits, so for example 0xFF becomes the byte -1.
     */
    private static byte[] bytes(int... values)
    {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void crcMatchesKnownAnswers()
    {
        // Slave 1, function 3, start 0, quantity 1; the CRC 0x0A84 goes low byte first as 0x84,
        // 0x0A.
        assertArrayEquals(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x01, 0x84, 0x0A),
                new ReadHoldingRegistersMessage(1, 0, 1).toBytes());
        assertEquals(0xC87C, ModbusUtils.generateCRC(new ToDownloadModeMessage().toBytes(), 12));
    }

    @Test
    public void writeMultipleRegistersFrame()
    {
        // Slave 1, function 16, start 2, one register, byte count 2, data 0xFF38, which is -200 as
        // a signed 16-bit value, followed by the CRC bytes.
        assertArrayEquals(bytes(0x01, 0x10, 0x00, 0x02, 0x00, 0x01, 0x02, 0xFF, 0x38, 0xE7, 0x90),
                new WriteMultipleRegistersMessage(1, 2, bytes(0xFF, 0x38)).toBytes());
    }

    @Test
    public void readResponseTakesDataOfGoodFrame() throws ModbusException
    {
        ReadHoldingRegistersResponseMessage response = new ReadHoldingRegistersResponseMessage(bytes(0x01, 0x03, 0x02, 0xFF, 0x38, 0xF8, 0x66));
        assertArrayEquals(bytes(0xFF, 0x38), response.getData());

        // 64 registers: the byte count 128 does not fit a signed byte
        byte[] frame = new byte[3 + 128 + 2];
        // The register data is left as zeros; only the header and a CRC that matches it matter for
        // the byte count.
        frame[0] = 0x01;
        frame[1] = 0x03;
        frame[2] = (byte) 128;
        int crc = ModbusUtils.generateCRC(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        assertEquals(128, new ReadHoldingRegistersResponseMessage(frame).getByteCount());
    }

    @Test(expected = ModbusException.class)
    public void readResponseRefusesBadCrc() throws ModbusException
    {
        // The frame matches the good frame above except that the last CRC byte is 0x67 instead of
        // 0x66, so the response must be refused.
        new ReadHoldingRegistersResponseMessage(bytes(0x01, 0x03, 0x02, 0xFF, 0x38, 0xF8, 0x67));
    }
}
