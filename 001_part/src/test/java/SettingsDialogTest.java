/*
 * Exercises SkyDialog, the single "Local conditions and outputs" dialog that the Clouds, Aerosols,
 * Horizon and output-type items open on different tabs, plus Tools.scaleRadioButtonIcon. Pressing
 * button1 copies the edited fields into the session's Observer and closes the dialog, and button2
 * closes it without copying. A field that does not parse keeps the dialog open and nothing is
 * copied. The BeforeEach hook builds the session and keeps its Observer, which the dialog updates
 * in place, so the tests can read the stored values directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsDialogTest {
    @TempDir
    Path tmp;
    UserSession s;
    Observer o;

    @BeforeEach
    void start() throws Exception {
        s = new UserSession(tmp);
        o = s.frame.ctsarea.observer;
    }

    @AfterEach
    void close() throws Exception {
        s.close();
    }

    SkyDialog open(String item) throws Exception {
        s.menu(item);
        return (SkyDialog) UserSession.dialog("Local conditions and outputs");
    }

    @Test
    void eachItemOpensItsTabAndOkStoresTheEdits() throws Exception {
        // Menu order matches tab order: item i must select tab i.
        String[] items = {"Clouds...", "Aerosols...", "Horizon...", "Set output type..."};
        for (int i = 0; i < items.length; i++) {
            SkyDialog d = open(items[i]);
            assertEquals(i, d.tabbedPane.getSelectedIndex(), items[i]);
            // button2 closes each dialog so the next menu item can open it again.
            UserSession.press(d.button2);
        }
        SkyDialog d = open("Clouds...");
        UserSession.type(d.altitude, "2.5");
        UserSession.type(d.othickness, "0.3");
        SwingUtilities.invokeAndWait(() -> {
            d.maskingfile.setSelected(true);
            // Selecting maskingfile must give masking 1, combobox4 index 0 must give
            // maskingfileindex 0, and lumens must give outputunit 1.
            d.combobox4.setSelectedIndex(0);
            d.lumens.setSelected(true);
        });
        UserSession.press(d.button1);
        assertFalse(d.isShowing());
        assertEquals(2.5, o.altitude);
        assertEquals(0.3, o.othickness);
        assertEquals(1, o.masking);
        assertEquals(0, o.maskingfileindex);
        assertEquals(1, o.outputunit);
        assertTrue(s.out().contains("Sky conditions and output settings were updated"));
    }

    @Test
    void cancelLeavesTheObserverAsItWas() throws Exception {
        SkyDialog d = open("Horizon...");
        UserSession.type(d.altitude, "7");
        UserSession.type(d.angstrom, "2");
        SwingUtilities.invokeAndWait(() -> {
            d.maskingfile.setSelected(true);
            d.lumens.setSelected(true);
        });
        UserSession.press(d.button2);
        assertFalse(d.isShowing());
        // 1.0 and 1.3 are the Observer's starting values, left unchanged by the cancelled 7 and 2.
        assertEquals(1.0, o.altitude);
        assertEquals(1.3, o.angstrom);
        assertEquals(0, o.masking);
        assertEquals(0, o.outputunit);
    }

    @Test
    void aValueThatIsNoNumberKeepsTheDialogOpenUntilMended() throws Exception {
        SkyDialog d = open("Clouds...");
        UserSession.type(d.altitude, "2.5");
        // seed must be a whole number, so "1.5" fails; altitude 2.5 is not stored either, which
        // shows nothing is copied until every field parses.
        UserSession.type(d.seed, "1.5");
        UserSession.press(d.button1);
        assertTrue(d.isShowing());
        assertEquals(-1, o.seed);
        assertEquals(1.0, o.altitude);
        // result is 2 while the dialog stays open after the failed OK, and 0 after the accepted
        // one.
        assertEquals(2, d.result);
        UserSession.type(d.seed, "7");
        UserSession.press(d.button1);
        assertFalse(d.isShowing());
        assertEquals(7, o.seed);
        assertEquals(2.5, o.altitude);
        assertEquals(0, d.result);
    }

    /** The pixels that an icon paints. */
    static int[] pixels(Icon icon) {
        // Paints the icon into an ARGB image of its own size and reads every pixel row by row, so
        // two icons compare equal only if they draw the same pixels.
        BufferedImage b = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = b.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    }

    @Test
    void scaledRadioButtonsKeepTheirGroupsChoiceAndTheirUncheckedIcon() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JRadioButton chosen = new JRadioButton("chosen", true), other = new JRadioButton("other");
            ButtonGroup group = new ButtonGroup();
            group.add(chosen);
            group.add(other);
            Tools.scaleRadioButtonIcon(chosen);
            Tools.scaleRadioButtonIcon(other);
            assertTrue(chosen.isSelected());
            assertFalse(other.isSelected());
            // Scaling must keep the group's selection, and the selected and unselected icons must
            // still draw differently.
            assertFalse(Arrays.equals(pixels(chosen.getIcon()), pixels(chosen.getSelectedIcon())));
        });
    }
}
