package com.velvefen.modbus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import jssc.SerialPortList;

/**
 * Util class for byte array manipulation, crc generation and serial port detection.
 *
 */
public class ModbusUtils
{
    /**
     * OS Detection
     */
    public static final boolean WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");

    /**
     * Device manager file
     */
    private static File DEVICE_MANAGER;

    /**
     * Initialize device manager file
     */
    static
    {
        // Helper executables are prepared only on Windows. Elsewhere DEVICE_MANAGER stays null and
        // is never read, because getSerialPorts checks WINDOWS first.
        if (WINDOWS)
        {
            String tempDir = System.getProperty("java.io.tmpdir");

            boolean extractOK = true;
            // Both executables go into a ".modbus4j" folder under the temp directory. Files that
            // already exist there are reused, not extracted again.
            File tmp = new File(tempDir, ".modbus4j");
            tmp.mkdirs();

            File bitnessChecker = new File(tmp, "bitness-checker.exe");
            // extractOK stays true when the checker already exists, and becomes false only when a
            // fresh extraction fails.
            if (!bitnessChecker.exists() || !bitnessChecker.isFile()) extractOK = extractBitnessChecker(bitnessChecker);

            DEVICE_MANAGER = new File(tmp, "devcon.exe");

            // devcon is extracted when the checker step succeeded and devcon is missing, or
            // whenever its path is not a regular file. The false argument always selects the i386
            // build. The return value is ignored.
            if ((extractOK && !DEVICE_MANAGER.exists()) || !DEVICE_MANAGER.isFile()) extractDeviceManager(false, DEVICE_MANAGER);
        }
        else DEVICE_MANAGER = null;
    }

    /**
     * Get integer representation of two bytes in array with high byte first (big-endian)
     *
     * @param array      - array of modbus response
     * @param firstIndex - index of first byte
     * @return two bytes compressed like one int
     */
    public static int get2BInt(byte[] array, int firstIndex)
    {
        // Unsigned big-endian 16-bit read, so the result is 0..65535. Example: bytes 0x12 0x34
        // give 0x1234 = 4660.
        return ((array[firstIndex] & 0xFF) << 8) + (array[firstIndex + 1] & 0xFF);
    }

    /**
     * Get integer representation of two bytes in array with low byte first (little-endian)
     *
     * @param array      - array of modbus response
     * @param firstIndex - index of first byte
     * @return two bytes compressed like one int
     */
    public static int get2BIntLowHigh(byte[] array, int firstIndex)
    {
        // Same as get2BInt with the bytes swapped. Example: bytes 0x34 0x12 give 4660.
        return (array[firstIndex] & 0xFF) + ((array[firstIndex + 1] & 0xFF) << 8);
    }

    /**
     * Get signed integer representation of two bytes in array with high byte first (big-endian)
     *
     * @param array      - array of modbus response
     * @param firstIndex - index of first byte
     * @return two bytes compressed like one signed int
     */
    public static int get2BSignedInt(byte[] array, int firstIndex)
    {
        // The high byte is not masked, so its sign carries into the result, giving -32768..32767.
        // Example: bytes 0xFF 0xFE give -256 + 254 = -2.
        return (array[firstIndex] << 8) + (array[firstIndex + 1] & 0xFF);
    }

    /**
     * Get signed integer representation of two bytes in array with low byte first (little-endian)
     *
     * @param array      - array of modbus response
     * @param firstIndex - index of first byte
     * @return two bytes compressed like one signed int
     */
    public static int get2BSignedIntLowHigh(byte[] array, int firstIndex) {
        // The second byte carries the sign here. Example: bytes 0xFE 0xFF give -2.
        return (array[firstIndex] & 0xFF) + (array[firstIndex + 1] << 8) ;
    }

    /**
     * Reads an IEEE 754 float whose first byte is the least significant. Needs four bytes from
     * firstIndex, or it throws ArrayIndexOutOfBoundsException.
     */
    public static float get4BFloatLowHigh(byte[] array, int firstIndex)
    {
        byte[] data = new byte[4];
        data[0] = array[firstIndex];
        data[1] = array[firstIndex + 1];
        data[2] = array[firstIndex + 2];
        data[3] = array[firstIndex + 3];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getFloat();
    }

    public static long get4BLongLowHigh(byte[] array, int firstIndex)
    {
        byte[] data = new byte[4];
        data[0] = array[firstIndex];
        data[1] = array[firstIndex + 1];
        data[2] = array[firstIndex + 2];
        data[3] = array[firstIndex + 3];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        long result = byteBuffer.getInt();
        // Masking to 32 bits makes the value unsigned. Example: FF FF FF FF gives 4294967295, not
        // -1.
        return result & 0x00000000FFFFFFFFL;
    }

    /**
     * Same byte order as get4BLongLowHigh but signed, so FF FF FF FF gives -1.
     */
    public static int get4BSignedIntLowHigh(byte[] array, int firstIndex)
    {
        byte[] data = new byte[4];
        data[0] = array[firstIndex];
        data[1] = array[firstIndex + 1];
        data[2] = array[firstIndex + 2];
        data[3] = array[firstIndex + 3];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }
    /**
     * Print bytes in list
     * Using for printing 2D array of bytes
     *
     * @param list - 2D array of bytes for printing
     */
    public static void printBytes(List<byte[]> list)
    {
        // All arrays are printed on one line, each byte followed by a space, with no newline at
        // the end.
        for (byte[] array : list)
        {
            for (byte temp : array)
            {
                String s = Integer.toHexString(temp & 0xFF).toUpperCase();
                if (s.length() == 1) s = "0" + s;
                System.out.print(s + " ");
            }
        }
    }

    /**
     * Print bytes in array
     * Using for printing array of bytes as text in HEX format
     *
     * @param array - array for printing
     */
    public static void printBytes(byte[] array)
    {
        System.out.println(getHexString(array));
    }

    /**
     * Parses all bytes in array and return string of hex values
     *
     * @param array - array of bytes
     * @return concatenated parsed bytes
     */
    public static String getHexString(byte[] array)
    {
        // A null array throws NullPointerException. An empty array gives "".
        return getHexString(array, 0, array.length);
    }

    /**
     * Parses count bytes in array starting at index from and return string of hex values for selected bytes separated with space
     *
     * @param array - array of bytes
     * @param from  - from index
     * @param count - number of bytes form array
     * @return concatenated parsed bytes
     */
    public static String getHexString(byte[] array, int from, int count)
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Every byte, including the last, is followed by a space. from + count must stay within
        // the array. A count of zero gives "".
        for (int i = from; i < (from + count); i++)
        {
            byte temp = array[i];
            String s = getHexNumber(temp);
            stringBuilder.append(s).append(" ");
        }

        return stringBuilder.toString();
    }

    /**
     * Parse number to HEX representation and pad with zeros
     *
     * @param number - byte of selected number for parsing
     * @return parsed byte like string with two HEX chars
     */
    public static String getHexNumber(byte number)
    {
        // The mask stops negative bytes printing as eight hex digits. Example: -1 gives "FF".
        String s = Integer.toHexString(number & 0xFF).toUpperCase();
        if (s.length() == 1) s = "0" + s;
        return s;
    }

    /**
     * Parse number to HEX representation and pad with zeros
     *
     * @param number - number for parsing
     * @param lenght - number of chars in final string
     * @return HEX representation of number
     */
    public static String getHexNumber(int number, int lenght)
    {
        // Negative numbers give eight hex digits. Padding only ever adds zeros and never
        // truncates, so a short length returns the full string.
        String s = Integer.toHexString(number).toUpperCase();

        // Example: number 10 with length 4 gives "000A". With length 1 it gives "A".
        int zeros = lenght - s.length();
        for (int i = 0; i < zeros; i++)
        {
            s = "0" + s;
        }

        return s;
    }

    /**
     * Parse number to HEX representation and pad with zeros
     *
     * @param number - number for parsing
     * @param lenght - number of chars in final string
     * @return HEX representation of number
     */
    public static String getHexNumber(short number, int lenght)
    {
        // Masking to 16 bits makes -1 print as "FFFF" instead of "FFFFFFFF".
        String s = Integer.toHexString(number & 0xFFFF).toUpperCase();

        int zeros = lenght - s.length();
        for (int i = 0; i < zeros; i++)
        {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Generate CRC code of message
     *
     * @param msg    - array of bytes for generate CRC
     * @param length - length passed to the CRC generator
     * @return CRC code in int
     */
    public static int generateCRC(byte[] msg, int length)
    {
        return CRC.generateCRC(msg, length);
    }

    /**
     * Get ports on clients computer
     * On Windows, descriptions of USB ports are read using the device manager
     *
     * @return array of SerialPort objects
     */
    public static SerialPort[] getSerialPorts()
    {
        String[] ports = null;

        try
        {
            // Any failure while listing ports is printed to stderr and gives an empty array, not
            // an exception.
            ports = SerialPortList.getPortNames();
        }
        catch (Exception ex)
        {
            System.err.println("Modbus4J Exception > Getting serial ports: " + ex);
        }

        if (ports == null || ports.length == 0) return new SerialPort[0];
        
        SerialPort[] commPorts = new SerialPort[ports.length];
        for (int i = 0; i < commPorts.length; i++) commPorts[i] = new SerialPort(ports[i]);

        if (WINDOWS)
        {
            // Runs the extracted device manager with these arguments. Its output lines are matched
            // against each port name written as "(COMx)".
            String[] commandS = {DEVICE_MANAGER.getPath(), "find", " = ", "USB\\*"};

            BufferedReader br = null;
            try
            {
                ProcessBuilder pb = new ProcessBuilder(commandS);
                pb.redirectErrorStream(true);
                Process process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // All output is read before waitFor so the child process cannot stall on a full
                // output pipe.
                while ((line = br.readLine()) != null)
                {
                    for (int i = 0; i < ports.length; i++)
                    {
                        if (line.contains("(" + ports[i] + ")"))
                        {
                            // The description is the text after the last colon, skipping the colon
                            // and the following space. Each line sets at most one port, and later
                            // matches overwrite earlier ones.
                            line = line.substring(line.lastIndexOf(":") + 2);
                            commPorts[i].setDescription(line);
                            break;
                        }
                    }
                }

                // Every failure here is ignored. Ports without a match keep a null description and
                // show their address.
                process.waitFor();
            }
            catch (InterruptedException ex)
            {
            }
            catch (IOException ex)
            {
            }
            catch (Exception ex)
            {
            }
            finally
            {
                try
                {
                    if (br != null)
                        br.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        return commPorts;
    }

    /**
     * The class represents a serial port.
     */
    public static final class SerialPort
    {
        /**
         * Port adddress
         */
        private String port;

        /**
         * Port description
         */
        private String description;

        /**
         * Constructor
         * Initialize port without description
         *
         * @param port port address
         */
        public SerialPort(String port)
        {
            this.port = port;
        }

        /**
         * Constructor
         * Initialize port address and description
         *
         * @param port        port address
         * @param description port description
         */
        public SerialPort(String port, String description)
        {
            this.port = port;
            this.description = description;
        }

        public String getPort()
        {
            return port;
        }

        /**
         * Set port address
         *
         * @param port address
         */
        public void setPort(String port)
        {
            this.port = port;
        }

        /**
         * Get description
         *
         * @return description
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * Set description
         *
         * @param description port description
         */
        public void setDescription(String description)
        {
            this.description = description;
        }

        /**
         * Hash code method
         *
         * @return hash int
         */
        @Override
        public int hashCode()
        {
            // Only the port address is hashed, matching equals, so two ports with different
            // descriptions are equal.
            int hash = 7;
            hash = 71 * hash + (this.port != null ? this.port.hashCode() : 0);
            return hash;
        }

        /**
         * Equals method
         * Two objects are equals if are same port address
         *
         * @param obj object to compare
         * @return true if both have the same port address
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            final SerialPort other = (SerialPort) obj;
            // Two null addresses are equal. The description is never compared.
            if ((this.port == null) ? (other.port != null) : !this.port.equals(other.port)) return false;
            return true;
        }

        /**
         * ToString method
         * String representation of object for showing in GUI
         *
         * @return port address or description
         */
        @Override
        public String toString()
        {
            // The description wins when it is set. Otherwise the address is shown.
            return (description == null) ? port : description;
        }
    }


    /**
     * Extract bitness-checker from resources to given file
     */
    private static boolean extractBitnessChecker(File bitnessChecker)
    {
        FileOutputStream output = null;
        // The resource is looked up under "/bin/" by the target file's name. When the resource is
        // missing, the method returns false without creating a file.
        InputStream input = ModbusUtils.class.getResourceAsStream("/bin/" + bitnessChecker.getName());

        if (input != null)
        {
            byte[] buffer = new byte[4096];
            int read;

            try
            {
                output = new FileOutputStream(bitnessChecker);

                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }
                output.flush();
                return true;
            }
            catch (Exception ex)
            {
                try
                {
                    if (output != null)
                        output.close();

                    // A partly written file is deleted, so the next static init sees it missing
                    // and tries again.
                    if (bitnessChecker.exists()) bitnessChecker.delete();
                }
                catch (Exception ex2)
                {
                }
                try
                {
                    input.close();
                }
                catch (Exception ex2)
                {
                }
            }
            finally
            {
                try
                {
                    if (output != null)
                        output.close();
                }
                catch (Exception ex)
                {
                }
                try
                {
                    input.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        // Reached when the resource is missing or the copy failed. A true result returns from
        // inside the try, and the finally block still closes both streams.
        return false;
    }


    private static boolean extractDeviceManager(boolean osArch64bit, File dst)
    {
        InputStream input = null;
        FileOutputStream output = null;
        // The folder is "ia64" when osArch64bit is true, otherwise "i386".
        input = ModbusUtils.class.getResourceAsStream("/bin/devmanager/" + (osArch64bit ? "ia64" : "i386") + "/devcon.exe");

        if (input != null)
        {
            byte[] buffer = new byte[4096];
            int read;

            try
            {
                output = new FileOutputStream(dst);

                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }
                output.flush();
                return true;
            }
            catch (Exception ex)
            {
                try
                {
                    if (output != null)
                        output.close();

                    if (dst.exists()) dst.delete();
                }
                catch (Exception ignored)
                {
                }
                try
                {
                    if (input != null)
                        input.close();
                }
                catch (Exception ex2)
                {
                }
            }
            finally
            {
                try
                {
                    if (output != null)
                        output.close();
                }
                catch (Exception ex)
                {
                }
                try
                {
                    if (input != null)
                        input.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
        return false;
    }


    /**
     * Check if os arch is 64bit
     */
    private static boolean isOSArch64bit(File bitnessChecker)
    {
        if (WINDOWS)
        {
            BufferedReader br;
            try
            {
                // The checker's last output line decides the result. Only the exact text "64"
                // means 64-bit.
                ProcessBuilder pb = new ProcessBuilder(bitnessChecker.getPath());
                pb.redirectErrorStream(true);
                Process process = pb.start();
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String result = null;
                String line;
                while ((line = br.readLine()) != null)
                {
                    result = line;
                }

                process.waitFor();

                return "64".equals(result);
            }
            catch (InterruptedException ex)
            {
            }
            catch (IOException ex)
            {
            }
        }

        boolean is64bit;
        // Fallback after an I/O error. On Windows the ProgramFiles(x86) variable is taken as the
        // 64-bit sign. Elsewhere os.arch must contain "64".
        if (WINDOWS) is64bit = (System.getenv("ProgramFiles(x86)") != null);
        else is64bit = (System.getProperty("os.arch").contains("64"));
        return is64bit;
    }
}
