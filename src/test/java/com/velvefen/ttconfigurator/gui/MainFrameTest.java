/*
 * Drives the real main window and Main's manifest reading. The first test starts the application,
 * finds the row text fields and format buttons by walking the component tree, and switches the
 * format on the event thread. The second builds a jar that has no build date and loads Main in a
 * class loader of its own, so that Main reads that jar's manifest.
 */
package com.velvefen.ttconfigurator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import DraganBjedov.guiComp.LimitedTextField;

import com.velvefen.ttconfigurator.Main;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Searches depth first in child order; a component that matches is not searched inside, so
     * nested matches below it are not collected.
     */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                find((Container) component, type, found);
            }
        }
        return found;
    }

    private static void onEventThread(Runnable runnable) throws Exception {
        // invokeAndWait returns only after every task queued before it has run.
        SwingUtilities.invokeAndWait(runnable);
    }

    @Test
    public void numberFormatSwitchConvertsRows() throws Exception {
        // The empty task below waits out any task already queued by startup, such as one that
        // creates the frame.
        Main.main(new String[0]);
        onEventThread(new Runnable() {
            public void run() {
            }
        });
        final MainFrame frame = MainFrame.getMainFrame();
        final List<LimitedTextField> values = find(frame.getContentPane(), LimitedTextField.class, new ArrayList<LimitedTextField>());
        // The connection row is the first child of the content pane, so its Decimal and Hex
        // buttons come first in this list.
        final List<JRadioButton> formats = find(frame.getContentPane(), JRadioButton.class, new ArrayList<JRadioButton>());
        // Six fields means one per register row, so index 2 is the row for register 2.
        assertEquals(6, values.size());

        onEventThread(new Runnable() {
            public void run() {
                values.get(2).setText("-200");
                formats.get(1).doClick();
            }
        });
        assertTrue(frame.isHexNumber());
        // -200 as 16-bit two's complement is 65536 - 200 = 65336, which is 0xFF38.
        assertEquals("FF38", values.get(2).getText());

        onEventThread(new Runnable() {
            public void run() {
                values.get(4).setText("FFFF");
                formats.get(0).doClick();
            }
        });
        assertFalse(frame.isHexNumber());
        assertEquals("-200", values.get(2).getText());
        // 0xFFFF read back as signed is 65535 - 65536 = -1.
        assertEquals("-1", values.get(4).getText());
        frame.dispose();
    }

    @Test
    public void manifestWithoutBuildDateStillStarts() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-Version", "1.0");
        File jar = folder.newFile("ttConfigurator.jar");
        // The jar holds only a manifest, with a version attribute but no build date.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();

        // Main is loaded afresh beside that jar, so it reads the jar's manifest.
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), new File("target/classes").toURI().toURL() }, null);
        Class<?> main = loader.loadClass(Main.class.getName());
        Method readManifest = main.getDeclaredMethod("readManifest");
        readManifest.setAccessible(true);
        readManifest.invoke(null);
        // BUILD_DATE must still be set even though the manifest names no build date.
        assertNotNull(main.getField("BUILD_DATE").get(null));
        loader.close();
    }
}
