/*
 * Checks the Font & application size dialog and window resizing in a live session. The chosen font
 * and scale must reach the frame, the map area, the shared SkyGlow font and the buttons, be
 * written to defaultfont.txt, and come back in a second session made from the first. The chooser
 * must preselect size 72 for a 72-point font. Enlarging the window must raise the zoom and the
 * font size together.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontSettingsTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    /**
     * Finds the entry by its text and selects it by index.
     */
    static void select(java.awt.List l, String item) {
        l.select(Arrays.asList(l.getItems()).indexOf(item));
    }

    @Test
    void chosenFontAndScaleAreAppliedAndKeptForTheNextStart() throws Exception {
        s = new UserSession(tmp);
        s.menu("Font & application size...");
        FontChooser fc = (FontChooser) UserSession.dialog("Scale&Font");
        // The AWT lists are changed on the event thread, so the selection happens where the
        // dialog's own events run.
        SwingUtilities.invokeAndWait(() -> {
            select(fc.fontNameChoice, "Dialog");
            select(fc.fontSizeChoice, "16");
        });
        UserSession.type(fc.zoomarea, "150");
        UserSession.press(UserSession.find(fc, JButton.class, b -> b.getText().trim().equals("OK")));
        assertEquals(1.5, s.frame.zoom, 0.01);
        assertEquals(s.frame.zoom, s.frame.ctsarea.zoom);
        assertEquals(16, SkyGlow.myFont.getSize());
        assertEquals(SkyGlow.myFont, s.frame.button1.getFont());
        assertEquals((int) (800 * s.frame.zoom), s.frame.viewer.getWidth());
        // The file holds the font name, the style, the size and the zoom as a percent, so 150
        // stands for a zoom of 1.5.
        assertEquals(List.of("Dialog", "1", "16", "150"), Files.readAllLines(s.folder.resolve("programs/linux/defaultfont.txt")));
        // The pause and the idle let queued events finish before the session is replaced.
        Thread.sleep(500);
        UserSession.idle();

        s = new UserSession(s);
        assertEquals(1.5, s.frame.zoom, 0.01);
        assertEquals("Dialog", SkyGlow.myFont.getName());
        assertEquals(16, SkyGlow.myFont.getSize());
        assertEquals((int) (800 * s.frame.zoom), s.frame.viewer.getWidth());
    }

    @Test
    void chooserOpensOnTheLargestSizeForAFontOfThatSize() throws Exception {
        JFrame f = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            FontChooser fc = new FontChooser(f, new Font("Dialog", Font.PLAIN, 72), 100);
            assertEquals("72", fc.fontSizeChoice.getSelectedItem());
            f.dispose();
        });
    }

    @Test
    void resizingTheWindowRescalesTheLayout() throws Exception {
        s = new UserSession(tmp);
        assertEquals(1.0, s.frame.zoom, 0.01);
        SwingUtilities.invokeAndWait(() -> s.frame.setSize(1300, 800));
        // Waits at most 50 idle rounds for the resize handling to push the zoom past 1.2, then
        // lets the remaining events settle.
        for (int i = 0; i < 50 && s.frame.zoom < 1.2; i++) UserSession.idle();
        Thread.sleep(500);
        UserSession.idle();
        double zoom = s.frame.zoom;
        // the height limits: 800 less the decoration at the old zoom, over 530 (a repeated event
        // subtracts the decoration at the new zoom)
        assertTrue(zoom > 1.38 && zoom < 1.43, "zoom " + zoom);
        assertEquals(zoom, s.frame.ctsarea.zoom);
        assertEquals((int) (800 * zoom), s.frame.viewer.getWidth());
        // The font follows the zoom from a base of 11 points; for example, zoom 1.4 gives
        // Math.round(15.4) = 15.
        assertEquals(Math.round(11 * zoom), SkyGlow.myFont.getSize());
        assertEquals(SkyGlow.myFont, s.frame.combobox1.getFont());
    }
}
