/*
 * Shows one holding register as a row with its address, a name, a value field and Read/Write
 * buttons. initComponents builds the widgets, then the constructor fills in the address and name
 * and decides which controls are active. Read fetches one register through Actions.read and shows
 * it in hex or as a signed decimal, following MainFrame's current format flag. Write parses the
 * field in that same format and sends it through Actions.write. changeNumberFormat rewrites the
 * shown text when the format switches, so it must be called whenever MainFrame's flag changes or
 * the field and flag disagree.
 */
package com.velvefen.ttconfigurator.gui;

import DraganBjedov.guiComp.LimitedTextField;

import com.velvefen.modbus.ModbusUtils;
import com.velvefen.modbus.serial.messages.ReadHoldingRegistersResponseMessage;
import com.velvefen.ttconfigurator.Actions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RegisterPanel extends JPanel {

    /**
     * Register address used for both reading and writing, and also shown in addressLabel.
     */
    private final int address;
    private JLabel addressLabel;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private JPanel jPanel1;
    private JLabel name;
    private JButton readButton;
    /**
     * Holds at most 6 characters in decimal mode, enough for "-32768", and 4 in hex mode, enough
     * for "FFFF".
     */
    private LimitedTextField value;
    private JButton writeButton;
    private JButton writeToFlashButton;

    public RegisterPanel(int address, String name, boolean write, boolean writeToFlash) {
        // Must run first, because every widget field used below is only assigned inside
        // initComponents.
        initComponents();
        this.address = address;
        this.addressLabel.setText(address + "");
        this.name.setText(name);
        // The field is editable only when some kind of write is allowed, and disabled text is
        // drawn black so a read-only value stays legible.
        this.value.setEnabled(write || writeToFlash);
        this.value.setDisabledTextColor(Color.BLACK);
        this.writeButton.setVisible(write);
        this.writeToFlashButton.setVisible(false);
        // The spacer between the Write and flash buttons is shown only when both flags are true.
        this.filler3.setVisible(write && writeToFlash);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        addressLabel = new JLabel();
        jPanel1 = new JPanel();
        name = new JLabel();
        value = new LimitedTextField();
        // These fillers can widen to 5 and 3 pixels, leaving small gaps between the value field
        // and the buttons along the line axis.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(5, 32767));
        readButton = new JButton();
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(3, 32767));
        writeButton = new JButton();
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(3, 32767));
        writeToFlashButton = new JButton();

        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        // Width is unbounded so the row can stretch across its container, while height stays at
        // most 56.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 56));
        setMinimumSize(new Dimension(500, 30));
        setPreferredSize(new Dimension(500, 30));
        setLayout(new BorderLayout());

        addressLabel.setBackground(new Color(204, 204, 204));
        addressLabel.setFont(new Font("Tahoma", 1, 14));
        addressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text that the constructor replaces with the real address.
        addressLabel.setText("255");
        addressLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(153, 153, 153)));
        addressLabel.setMaximumSize(new Dimension(35, 17));
        addressLabel.setMinimumSize(new Dimension(35, 17));
        addressLabel.setOpaque(true);
        addressLabel.setPreferredSize(new Dimension(35, 17));
        add(addressLabel, BorderLayout.WEST);

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

        name.setText("Name:");
        name.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
        name.setMaximumSize(new Dimension(215, 16));
        name.setMinimumSize(new Dimension(215, 16));
        name.setPreferredSize(new Dimension(215, 16));
        jPanel1.add(name);

        // Starts in the decimal limit; changeNumberFormat switches between 6 and 4.
        value.setLimit(6);
        value.setMaximumSize(new Dimension(90, 28));
        value.setMinimumSize(new Dimension(90, 28));
        value.setPreferredSize(new Dimension(90, 28));
        jPanel1.add(value);
        jPanel1.add(filler1);

        readButton.setText("Read");
        readButton.setMaximumSize(new Dimension(60, 30));
        readButton.setMinimumSize(new Dimension(60, 30));
        readButton.setPreferredSize(new Dimension(60, 30));
        readButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                readButtonActionPerformed(evt);
            }
        });
        jPanel1.add(readButton);
        jPanel1.add(filler2);

        writeButton.setText("Write");
        writeButton.setMaximumSize(new Dimension(60, 30));
        writeButton.setMinimumSize(new Dimension(60, 30));
        writeButton.setPreferredSize(new Dimension(60, 30));
        writeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                writeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(writeButton);
        jPanel1.add(filler3);

        writeToFlashButton.setText("Write to flash");
        writeToFlashButton.setMaximumSize(new Dimension(100, 30));
        writeToFlashButton.setMinimumSize(new Dimension(100, 30));
        writeToFlashButton.setPreferredSize(new Dimension(100, 30));
        writeToFlashButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                writeToFlashButtonActionPerformed(evt);
            }
        });
        jPanel1.add(writeToFlashButton);

        add(jPanel1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void readButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_readButtonActionPerformed
        ReadHoldingRegistersResponseMessage read = Actions.read(address, 1);
        // A null result leaves the field unchanged.
        if (read != null) {
            // Spaces are stripped so the hex text parses as one number; for example "FF FE"
            // becomes "FFFE", which in decimal mode is 65534 and, cast to short, is shown as -2.
            String sVal = ModbusUtils.getHexString(read.getData()).replaceAll(" ", "");
            value.setText(MainFrame.getMainFrame().isHexNumber() ? sVal : (short) Integer.parseInt(sVal, 16) + "");
        }
    }//GEN-LAST:event_readButtonActionPerformed

    private void writeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_writeButtonActionPerformed
        try {
            int val = getValue();
            // The information dialog appears only when the write reports success; a false result
            // shows nothing here.
            if (Actions.write(address, val)) {
                Actions.showInformationMessage(null);
            }
        } catch (NumberFormatException nfe) {
            Actions.showErrorMessage("Invalid value for writing.\n" + nfe.getMessage());
        }
    }//GEN-LAST:event_writeButtonActionPerformed

    private void writeToFlashButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_writeToFlashButtonActionPerformed
    }//GEN-LAST:event_writeToFlashButtonActionPerformed

    private int getValue() throws NumberFormatException {
        short val = 0;
        try {
            // The radix follows the current display format, and the short cast wraps values, so
            // hex "FFFF" gives 65535 and then -1, and decimal "40000" gives -25536.
            val = (short) Integer.parseInt(value.getText(), MainFrame.getMainFrame().isHexNumber() ? 16 : 10);
        } catch (NumberFormatException nfe) {
            // Any parse failure, including empty text, is rethrown with the field's text in the
            // message.
            throw new NumberFormatException("Invalid hexadecimal number \"" + value.getText() + "\"");
        }
        if (val > Short.MAX_VALUE) {
            throw new NumberFormatException("Value is too big. Maximum is 32767 (7FFF)");
        }
        if (val < Short.MIN_VALUE) {
            throw new NumberFormatException("Value is too small. Minimum is -32768 (8000)");
        }
        return val;
    }

    /**
     * hexNumber is the new format, so the text is parsed in the old one; for example switching to
     * decimal turns "FFFE" into 65534 and then -2. If the text does not parse, only the length
     * limit changes and the text stays as it was.
     */
    void changeNumberFormat(boolean hexNumber) {
        try {
            if (hexNumber) {
                value.setLimit(4);
                short val = (short) Integer.parseInt(value.getText(), 10);
                value.setText(ModbusUtils.getHexNumber(val, 4));
            } else {
                value.setLimit(6);
                short val = (short) Integer.parseInt(value.getText(), 16);
                value.setText(val + "");
            }
        } catch (NumberFormatException nfe) {
        }
    }
}
