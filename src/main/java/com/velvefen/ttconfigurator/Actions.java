/*
 * Wraps one Modbus request per call to a temperature transmitter over a serial port, and adds
 * modal dialogs for reporting results. read and write each open a TTModbusCommunicator from the
 * shared static port, baud rate and slave address, send one message, and release the communicator
 * in a finally block. Failures are not rethrown: they show an error dialog over the main frame and
 * return null or false, so callers only need to check the return value.
 */
package com.velvefen.ttconfigurator;

import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.exceptions.ModbusException;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.modbus.serial.exceptions.SerialPortException;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersMessage;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersResponseMessage;
import com.velvefen.modbus.serial.messages.WriteMultipleRegistersMessage;
import com.velvefen.ttconfigurator.gui.MainFrame;
import com.velvefen.ttconfigurator.modbus.TTModbusCommunicator;

import javax.swing.JOptionPane;

public class Actions {
    
    /**
     * Shared connection settings used by every read and write call; assign them before the first
     * call.
     */
    public static String PORT_NAME;
    public static SerialPortBaudRate BAUD_RATE;
    public static Integer SLAVE_ADDRESS;  

    public static ReadHoldingRegistersResponseMessage read(int address, int quantity) {

        TTModbusCommunicator communicator = null;

        try {
            communicator = new TTModbusCommunicator(PORT_NAME, BAUD_RATE);

            ReadHoldingRegistersMessage readMessage = new ReadHoldingRegistersMessage(SLAVE_ADDRESS, address, quantity);
            return communicator.sendReadHoldingRegistersMessage(readMessage);

        } catch (SerialPortException ex) {
            showErrorMessage(ex);
            // Null tells the caller the read failed; the user has already seen the error dialog.
            return null;

        } catch (ModbusException ex) {
            showErrorMessage(ex);
            return null;

        } finally {
            // Skipped when the constructor itself threw, since communicator is then still null.
            if (communicator != null) {
                communicator.doneCommunication();
            }
        }

    }

    public static boolean write(int address, int data) {

        TTModbusCommunicator communicator = null;

        try {
            communicator = new TTModbusCommunicator(PORT_NAME, BAUD_RATE);

            // Splits the value into one big-endian register, high byte first: 300 becomes 0x01,
            // 0x2C, and bits above the low 16 are dropped.
            byte[] dataForSending = new byte[2];
            dataForSending[0] = (byte) ((data >> 8) & 0x00ff);
            dataForSending[1] = (byte) (data & 0x00ff);

            WriteMultipleRegistersMessage message = new WriteMultipleRegistersMessage(SLAVE_ADDRESS, address, dataForSending);

            // A false result is turned into a ModbusException so it reaches the same dialog and
            // false return as transport errors.
            if (!communicator.sendWriteMultipleRegistersMessage(message)) {
                throw new ModbusException("Error in sending command.");
            }

            return true;

        } catch (SerialPortException ex) {
            showErrorMessage(ex);
            return false;

        } catch (ModbusException ex) {
            showErrorMessage(ex);
            return false;

        } finally {
            if (communicator != null) {
                communicator.doneCommunication();
            }
        }

    }
    
    public static ModbusUtils.SerialPort[] getCommPorts() {
        return ModbusUtils.getSerialPorts();
    }
    
    /**
     * A null msg shows the default success text.
     */
    public static void showInformationMessage(String msg) {
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                msg != null ? msg : "Parameters are successfully sent to device.",
                "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorMessage(Exception ex) {
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                "Error in sending parameters.\n" + ex.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showErrorMessage(String msg) {
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                msg,
                "Error", JOptionPane.ERROR_MESSAGE);
    }
}
