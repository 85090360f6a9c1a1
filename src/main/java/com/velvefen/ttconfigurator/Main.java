/*
 * Starts the configurator by filling static application info from the jar manifest, then showing
 * the main frame. readManifest picks the manifest of the jar whose path contains
 * ttConfigurator.jar. When none is found or reading fails, development placeholders are used
 * instead, and the title is built from whichever version was chosen.
 */
package com.velvefen.ttconfigurator;

import com.velvefen.ttconfigurator.gui.MainFrame;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class Main {

    public static String VERSION;
    public static String APP_TITLE;
    public static String BUILD_ID;
    public static Date   BUILD_DATE;

    public static void main(String[] args) {

        // Read application info
        readManifest();

        // Display main form
        MainFrame.showMainFrame(args);
    }

    private static void readManifest() {
        Manifest manifest = null;

        try {
            Enumeration<URL> resources = Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            // Several manifests can be on the class path; only the first one from the application
            // jar is read.
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                if (url.getFile().contains("ttConfigurator.jar")) {
                    try (InputStream stream = url.openStream()) {
                        manifest = new Manifest(stream);
                    }
                    break;
                }
            }
        } catch (IOException ex) {
        }

        if (manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            // Joins build and revision with a hyphen, so build 12 and revision 345 give 12-345.
            BUILD_ID = attributes.getValue("Bundle-Build") + '-' + attributes.getValue("Bundle-Revision");
            VERSION = attributes.getValue("Bundle-Version");
            try {
                BUILD_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(attributes.getValue("Bundle-Date"));
            } catch (ParseException | NullPointerException ex) {
                // A missing or unparsable date falls back to the current time.
                BUILD_DATE = new Date();
            }

        } else {
            BUILD_ID = "Development build";
            BUILD_DATE = new Date();
            VERSION = "(Development version)";
        }
        
        // Set after both branches so it always carries the chosen VERSION.
        APP_TITLE = "Temperature Transmiter Configurator " + VERSION;
    }
}
