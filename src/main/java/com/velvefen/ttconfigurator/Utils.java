/*
 * Enables or disables every non-panel component inside a panel, descending into nested JPanels
 * while leaving the panels themselves unchanged.
 */
package com.velvefen.ttconfigurator;

import java.awt.Component;

import javax.swing.JPanel;

public class Utils {

    public static void setPanelComponentsEnabled(JPanel panel, boolean enable) {
        for (Component component : panel.getComponents()) {
            if (component instanceof JPanel) {
                setPanelComponentsEnabled((JPanel) component, enable);
            } else {
                component.setEnabled(enable);
            }
        }
    }

}
