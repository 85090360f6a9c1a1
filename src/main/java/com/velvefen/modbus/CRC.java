package com.velvefen.modbus;

/**
 * Modbus RTU CRC-16 generator
 *
 */
public class CRC
{
    /**
     * Generate CRC-16 of message (start 0xFFFF, reflected polynomial 0xA001)
     * Low byte of result goes first on the wire
     *
     * @param msg    - array of bytes for generate CRC
     * @param length - number of bytes from the start of array covered by CRC
     * @return CRC code in int
     */
    public static int generateCRC(byte[] msg, int length)
    {
        int crc = 0xFFFF;

        for (int i = 0; i < length; i++)
        {
            crc ^= msg[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
            {
                if ((crc & 0x0001) != 0) crc = (crc >> 1) ^ 0xA001;
                else crc = crc >> 1;
            }
        }

        return crc;
    }
}
