/*
 * Builds the configurator's main window and keeps the static connection settings of Actions in
 * step with the controls. The constructor lays out the widgets, adds one RegisterPanel row per
 * register, then copies the first port, the default baud rate and slave address into Actions;
 * afterwards the combo box and spinner listeners copy each new choice there as it is made. The
 * Decimal and Hex buttons share one handler that converts every row when the format changes.
 * showMainFrame picks the look and feel and then builds the single frame on the event thread,
 * where getMainFrame can later find it.
 */
package com.velvefen.ttconfigurator.gui;

import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.serial.enums.SerialPortBaudRate;
import com.velvefen.ttconfigurator.Actions;
import com.velvefen.ttconfigurator.Main;
import com.velvefen.ttconfigurator.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main window: the connection row that sets the port, baud rate and slave address of Actions,
 * the decimal/hex choice, one RegisterPanel row per holding register, and the build line.
 */
public class MainFrame extends JFrame {

    /**
     * Set only by the task that showMainFrame queues on the event thread, so it stays null until
     * that task has run.
     */
    private static MainFrame mainFrame;

    /**
     * The format the rows were last converted to; the radio handler compares the selected button
     * against it.
     */
    private boolean hexNumber = false;
    private RegisterPanel[] registerPanels;

    private JLabel baudRateLabel;
    private JComboBox<SerialPortBaudRate> baudRateComboBox;
    private JLabel buildLabel;
    private JPanel connectionPanel;
    private JRadioButton decimalRadioButton;
    private JMenuItem aboutMenuItem;
    private JMenu helpMenu;
    private JMenuItem helpMenuItem;
    private JRadioButton hexRadioButton;
    private JMenuBar menuBar;
    private ButtonGroup numberFormatGroup;
    private JComboBox<ModbusUtils.SerialPort> portComboBox;
    private JLabel portLabel;
    private JPanel registersPanel;
    private JScrollPane registersScrollPane;
    private JLabel slaveAddressLabel;
    private JSpinner slaveAddressSpinner;

    /**
     * initComponents must run first, because every widget used below, registersPanel included, is
     * created there.
     */
    public MainFrame() {
        initComponents();
        setTitle(Main.APP_TITLE);
        buildLabel.setText("Build " + Main.BUILD_ID + " of " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Main.BUILD_DATE));

        // The register map of the transmitter: address, name, writable.
        registerPanels = new RegisterPanel[] {
            new RegisterPanel(0, "Temperature", false, false),
            new RegisterPanel(1, "Sensor type", true, false),
            new RegisterPanel(2, "Range low", true, false),
            new RegisterPanel(3, "Range high", true, false),
            new RegisterPanel(4, "Offset", true, false),
            new RegisterPanel(5, "Filter", true, false)
        };
        // Rows appear top to bottom in array order, since registersPanel stacks its children along
        // the page axis.
        for (RegisterPanel registerPanel : registerPanels) {
            registersPanel.add(registerPanel);
        }

        // A DefaultComboBoxModel built from a non-empty array selects its first item, and
        // PORT_NAME is copied explicitly so that Actions matches that selection from the start.
        ModbusUtils.SerialPort[] ports = Actions.getCommPorts();
        portComboBox.setModel(new DefaultComboBoxModel<ModbusUtils.SerialPort>(ports));
        if (ports.length > 0) {
            Actions.PORT_NAME = ports[0].getPort();
        } else {
            // Read and Write need a port.
            Utils.setPanelComponentsEnabled(registersPanel, false);
        }
        // The baud rate was preset to 9600 before its listener was added, and the spinner starts
        // at 1, so neither listener has run yet and both values are copied here by hand.
        Actions.BAUD_RATE = (SerialPortBaudRate) baudRateComboBox.getSelectedItem();
        Actions.SLAVE_ADDRESS = (Integer) slaveAddressSpinner.getValue();

        // pack runs after the rows are added so that the window is sized to hold them; a null
        // reference centres the window on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        numberFormatGroup = new ButtonGroup();
        connectionPanel = new JPanel();
        portLabel = new JLabel();
        portComboBox = new JComboBox<ModbusUtils.SerialPort>();
        baudRateLabel = new JLabel();
        baudRateComboBox = new JComboBox<SerialPortBaudRate>();
        slaveAddressLabel = new JLabel();
        slaveAddressSpinner = new JSpinner();
        decimalRadioButton = new JRadioButton();
        hexRadioButton = new JRadioButton();
        registersScrollPane = new JScrollPane();
        registersPanel = new JPanel();
        buildLabel = new JLabel();
        menuBar = new JMenuBar();
        helpMenu = new JMenu();
        helpMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();

        // Closing this window ends the whole application.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        connectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        portLabel.setText("Port:");
        connectionPanel.add(portLabel);

        // Each connection control writes its new value straight into Actions, so the next read or
        // write uses it without any separate apply step.
        portComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                portComboBoxActionPerformed(evt);
            }
        });
        connectionPanel.add(portComboBox);

        baudRateLabel.setText("Baud rate:");
        connectionPanel.add(baudRateLabel);

        baudRateComboBox.setModel(new DefaultComboBoxModel<SerialPortBaudRate>(SerialPortBaudRate.values()));
        // The default is selected before the listener below is added, so selecting it fires no
        // event.
        baudRateComboBox.setSelectedItem(SerialPortBaudRate.BAUDRATE_9600);
        baudRateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                baudRateComboBoxActionPerformed(evt);
            }
        });
        connectionPanel.add(baudRateComboBox);

        slaveAddressLabel.setText("Slave address:");
        connectionPanel.add(slaveAddressLabel);

        // The initial value is 1, and the bounds 1 to 247 with step 1 cover the unicast Modbus
        // slave addresses; an int model makes getValue return an Integer.
        slaveAddressSpinner.setModel(new SpinnerNumberModel(1, 1, 247, 1));
        slaveAddressSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                slaveAddressSpinnerStateChanged(evt);
            }
        });
        connectionPanel.add(slaveAddressSpinner);

        // Grouping makes the two buttons exclusive, and both report to the same handler, which
        // then reads the group's state.
        numberFormatGroup.add(decimalRadioButton);
        decimalRadioButton.setSelected(true);
        decimalRadioButton.setText("Decimal");
        decimalRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                numberFormatActionPerformed(evt);
            }
        });
        connectionPanel.add(decimalRadioButton);

        numberFormatGroup.add(hexRadioButton);
        hexRadioButton.setText("Hex");
        hexRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                numberFormatActionPerformed(evt);
            }
        });
        connectionPanel.add(hexRadioButton);

        getContentPane().add(connectionPanel, BorderLayout.NORTH);

        // The rows stack vertically inside the scroll pane, which scrolls them once they outgrow
        // the window.
        registersPanel.setLayout(new BoxLayout(registersPanel, BoxLayout.PAGE_AXIS));
        registersScrollPane.setViewportView(registersPanel);

        getContentPane().add(registersScrollPane, BorderLayout.CENTER);

        // The padding is 2 pixels above and below and 5 pixels at the sides.
        buildLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        getContentPane().add(buildLabel, BorderLayout.SOUTH);

        helpMenu.setText("Help");

        helpMenuItem.setText("Help");
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    private void portComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_portComboBoxActionPerformed
        Actions.PORT_NAME = ((ModbusUtils.SerialPort) portComboBox.getSelectedItem()).getPort();
    }//GEN-LAST:event_portComboBoxActionPerformed

    private void baudRateComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_baudRateComboBoxActionPerformed
        Actions.BAUD_RATE = (SerialPortBaudRate) baudRateComboBox.getSelectedItem();
    }//GEN-LAST:event_baudRateComboBoxActionPerformed

    private void slaveAddressSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_slaveAddressSpinnerStateChanged
        Actions.SLAVE_ADDRESS = (Integer) slaveAddressSpinner.getValue();
    }//GEN-LAST:event_slaveAddressSpinnerStateChanged

    private void numberFormatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_numberFormatActionPerformed
        // The rows convert their text only when the format really changes.
        if (hexRadioButton.isSelected() != hexNumber) {
            // The flag is stored before the rows convert, so isHexNumber already reports the new
            // format while they do.
            hexNumber = hexRadioButton.isSelected();
            for (RegisterPanel registerPanel : registerPanels) {
                registerPanel.changeNumberFormat(hexNumber);
            }
        }
    }//GEN-LAST:event_numberFormatActionPerformed

    private void helpMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpMenuItemActionPerformed
        // Both menu items open a new dialog owned by this frame; only the string passed to it
        // differs.
        new HelpDialog(this, "help").setVisible(true);
    }//GEN-LAST:event_helpMenuItemActionPerformed

    private void aboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        new HelpDialog(this, "about").setVisible(true);
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    /**
     * Tells callers, and MainFrameTest, which format the row texts are currently in.
     */
    public boolean isHexNumber() {
        return hexNumber;
    }

    /**
     * Returns null if it is called before the frame-creating task of showMainFrame has run.
     */
    public static MainFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Creates and shows the main window on the Swing event thread.
     */
    public static void showMainFrame(String[] args) {
        // Nimbus is used when it is installed; otherwise the default look and feel stays, and any
        // failure is logged while startup continues.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The look and feel is set before the frame is built, so the frame's components take it
        // on.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mainFrame = new MainFrame();
                mainFrame.setVisible(true);
            }
        });
    }
}
