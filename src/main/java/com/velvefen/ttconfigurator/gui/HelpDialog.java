/*
 * Shows a help page in a separate window. The constructor builds a read-only HTML pane, copies the
 * parent's icons, centers on the parent, and loads help/<name>.html from the working directory.
 */
package com.velvefen.ttconfigurator.gui;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpDialog extends javax.swing.JFrame {

    public HelpDialog(java.awt.Frame parent, String htmlFile) {
        initComponents();

        // The parent must not be null, because its icons are read here; centering runs after
        // initComponents has packed the frame, so its final size is used.
        this.setIconImages(parent.getIconImages());
        this.setLocationRelativeTo(parent);

        try {
            // A name such as settings loads help/settings.html; if the file cannot be read, the
            // error is only logged and the pane stays empty.
            editorPane.setPage(new File("help" + File.separator + htmlFile + ".html").toURI().toURL());
        } catch (MalformedURLException ex) {
            Logger.getLogger(HelpDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(HelpDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();

        // Closing disposes only this window rather than ending the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Help");

        editorPane.setEditable(false);
        editorPane.setContentType("text/html");
        editorPane.setFont(editorPane.getFont().deriveFont(16.0f));
        jScrollPane1.setViewportView(editorPane);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(600, 400));

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
}
