package com.velvefen.ttconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.exceptions.IllegalDataValueException;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.exceptions.NoResponseException;
import com.velvefen.modbus.serial.ModbusOverSerialLineCommunicator;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersMessage;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersResponseMessage;
import com.velvefen.modbus.serial.messages.WriteMultipleRegistersMessage;
import com.velvefen.ttconfigurator.modbus.TTModbusCommunicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Read and write against the transmitter stand-in of stubs/ on a virtual serial line made by socat,
 * as the README starts them.
 */
public class ReadWriteTest {

    private static final String PORT = "/dev/ttyUSB90";
    private static final String DEVICE = "/tmp/ttTestDevice";

    private static Process line;
    private static Process transmitter;

    // A failure through Actions opens a modal dialog; the timeout ends such a test.
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @BeforeClass
    public static void startLine() throws Exception {
        line = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + DEVICE).inheritIO().start();
        // Waits at most 50 times 100 ms, about 5 seconds, for socat to create both links.
        for (int i = 0; i < 50 && !(new File(PORT).exists() && new File(DEVICE).exists()); i++) {
            Thread.sleep(100);
        }
        transmitter = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "stubs/transmitter/TransmitterStandIn.java", "1", DEVICE).redirectErrorStream(true).start();
        // The stand-in prints one line once it holds the device end.
        assertNotNull(new BufferedReader(new InputStreamReader(transmitter.getInputStream())).readLine());

        // These are the values that Actions.read and Actions.write use to open their own
        // connection.
        Actions.PORT_NAME = PORT;
        Actions.BAUD_RATE = SerialPortBaudRate.BAUDRATE_9600;
        Actions.SLAVE_ADDRESS = 1;
    }

    @AfterClass
    public static void stopLine() {
        transmitter.destroy();
        line.destroy();
    }

    /**
     * A new communicator is opened for each call and closed in finally, even when the read throws.
     */
    private static byte[] read(ReadHoldingRegistersMessage message) throws ModbusException {
        TTModbusCommunicator communicator = new TTModbusCommunicator(PORT, SerialPortBaudRate.BAUDRATE_9600);
        try {
            return communicator.sendReadHoldingRegistersMessage(message).getData();
        } finally {
            communicator.doneCommunication();
        }
    }

    @Test
    public void writeThenReadGivesTheValueBack() {
        // -200 goes out as 0xFF38 and must come back as -200 once it is read as a signed 16-bit
        // value.
        assertTrue(Actions.write(2, -200));
        ReadHoldingRegistersResponseMessage response = Actions.read(2, 1);
        assertEquals(-200, ModbusUtils.get2BSignedInt(response.getData(), 0));
    }

    @Test
    public void serialPortsListTheVirtualPort() {
        assertTrue(Arrays.asList(Actions.getCommPorts()).contains(new ModbusUtils.SerialPort(PORT)));
    }

    @Test
    public void readAnsweredByExceptionThrows() throws ModbusException {
        try {
            read(new ReadHoldingRegistersMessage(1, 20, 1));
            fail();
        } catch (ModbusException ex) {
            assertEquals(ModbusException.class, ex.getClass());
        }
        try {
            read(new ReadHoldingRegistersMessage(1, 0, 0));
            fail();
        } catch (IllegalDataValueException ex) {
        }
    }

    @Test
    public void writeAnsweredByExceptionGivesFalse() throws ModbusException {
        TTModbusCommunicator communicator = new TTModbusCommunicator(PORT, SerialPortBaudRate.BAUDRATE_9600);
        try {
            assertFalse(communicator.sendWriteMultipleRegistersMessage(new WriteMultipleRegistersMessage(1, 20, new byte[2])));
        } finally {
            communicator.doneCommunication();
        }
    }

    @Test(expected = NoResponseException.class)
    public void otherSlaveAddressGetsNoResponse() throws ModbusException {
        read(new ReadHoldingRegistersMessage(2, 0, 1));
    }

    @Test
    public void communicatorWithPortNameOnlyOpensThePort() throws ModbusException {
        ModbusOverSerialLineCommunicator communicator = new ModbusOverSerialLineCommunicator(PORT) {
        };
        try {
            // Slave 2 does not answer, so nothing is left on the line for the next test.
            communicator.sendModbusMessage(new ReadHoldingRegistersMessage(2, 0, 1));
        } finally {
            // The port is closed whatever the send does.
            communicator.doneCommunication();
        }
    }
}
