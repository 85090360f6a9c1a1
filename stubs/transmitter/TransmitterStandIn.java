/*
 * Stand-in for the temperature transmitter, a device these machines lack: a Modbus RTU slave on
 * the device end of a virtual serial line made by socat. It holds 16 holding registers, all 0 at
 * start; function 3 reads them and function 16 writes them. Run it after a build, from the project
 * root:
 *     java -cp target/classes stubs/transmitter/TransmitterStandIn.java [slave address] [device]
 * The slave address is 1 and the device /tmp/ttDevice if none is given.
 */
import com.velvefen.modbus.ModbusUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TransmitterStandIn {

    private static final byte[] registers = new byte[16 * 2];

    public static void main(String[] args) throws Exception {
        int slaveAddress = args.length > 0 ? Integer.parseInt(args[0]) : 1;
        String device = args.length > 1 ? args[1] : "/tmp/ttDevice";
        InputStream in = new FileInputStream(device);
        OutputStream out = new FileOutputStream(device);
        System.out.println("Transmitter stand-in, slave address " + slaveAddress + ", on " + device);

        byte[] request = new byte[256];
        int length;
        while ((length = in.read(request)) > 0) {
            // A request ends where the line goes quiet.
            Thread.sleep(20);
            while (in.available() > 0 && length < request.length) {
                length += in.read(request, length, Math.min(in.available(), request.length - length));
                Thread.sleep(20);
            }
            byte[] answer = answer(slaveAddress, request, length);
            if (answer != null) {
                out.write(answer);
                out.flush();
            }
        }
    }

    /**
     * Returns the answer with its CRC, or null for a frame that gets none.
     */
    private static byte[] answer(int slaveAddress, byte[] request, int length) {
        if (length < 8 || (request[0] & 0xFF) != slaveAddress
                || ModbusUtils.generateCRC(request, length - 2) != ModbusUtils.get2BIntLowHigh(request, length - 2)) {
            return null;
        }
        byte function = request[1];
        int start = ModbusUtils.get2BInt(request, 2);
        int quantity = ModbusUtils.get2BInt(request, 4);
        if (function != 3 && function != 16) {
            return frame(request[0], (byte) (function | 0x80), (byte) 1);
        }
        if (quantity < 1 || quantity > 125 || (function == 16 && length != 9 + quantity * 2)) {
            return frame(request[0], (byte) (function | 0x80), (byte) 3);
        }
        if (start + quantity > 16) {
            return frame(request[0], (byte) (function | 0x80), (byte) 2);
        }
        if (function == 16) {
            System.arraycopy(request, 7, registers, start * 2, quantity * 2);
            return frame(request[0], function, request[2], request[3], request[4], request[5]);
        }
        byte[] answer = new byte[3 + quantity * 2];
        answer[0] = request[0];
        answer[1] = function;
        answer[2] = (byte) (quantity * 2);
        System.arraycopy(registers, start * 2, answer, 3, quantity * 2);
        return frame(answer);
    }

    private static byte[] frame(byte... body) {
        byte[] frame = new byte[body.length + 2];
        System.arraycopy(body, 0, frame, 0, body.length);
        int crc = ModbusUtils.generateCRC(body, body.length);
        frame[body.length] = (byte) crc;
        frame[body.length + 1] = (byte) (crc >> 8);
        return frame;
    }
}
