/*
 * Tests pieces that work without the main window. The first is FontChooser.LabelFontListener,
 * which opens its chooser when a button is pressed and, on OK, puts the chosen font on a label.
 * The others are the SAX handlers UserHandlerCity and UserHandler2D, whose printed output is
 * captured while they parse the shipped trnava.xml and HPS.xml. choose is shared by the font test:
 * it presses a button, finds the Scale&Font dialog, sets size 20 and italic only when the answer
 * is OK, and then presses the button with that answer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class ListenersHandlersTest {

    static FontChooser choose(JButton button, String answer) throws Exception {
        UserSession.press(button);
        FontChooser c = (FontChooser) UserSession.dialog("Scale&Font");
        // Cancel leaves the choices untouched, so any font applied by mistake would show up on the
        // label.
        if (answer.equals("OK")) SwingUtilities.invokeAndWait(() -> {
            FontSettingsTest.select(c.fontSizeChoice, "20");
            c.italic.setSelected(true);
        });
        UserSession.press(UserSession.find(c, JButton.class, b -> b.getText().trim().equals(answer)));
        return c;
    }

    @Test
    void fontChooserButtonsPutTheChoiceOnTheLabel() throws Exception {
        JFrame f = new JFrame();
        JLabel label = new JLabel("Sample");
        JButton ok = new JButton("Font..."), cancel = new JButton("Font...");
        Font font = new Font("Dialog", Font.PLAIN, 12);
        SwingUtilities.invokeAndWait(() -> {
            f.add(label);
            // Each button gets its own listener with its own chooser, so the Cancel run never sees
            // the chooser that was already answered with OK.
            ok.addActionListener(new FontChooser.LabelFontListener(new FontChooser(f, font, 100), label, f));
            cancel.addActionListener(new FontChooser.LabelFontListener(new FontChooser(f, font, 100), label, f));
        });
        try {
            FontChooser c = choose(ok, "OK");
            assertFalse(c.isShowing());
            // Size 20 and italic set in choose must come through unchanged as Dialog italic 20.
            assertEquals(new Font("Dialog", Font.ITALIC, 20), label.getFont());
            choose(cancel, "Cancel");
            assertFalse(label.isFontSet());
        } finally {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }

    static String parse(DefaultHandler h, String xml) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Output is redirected because the handlers report by printing; autoflush, together with
        // the restore in finally, keeps later tests printing to the real console even if parsing
        // throws.
        System.setOut(new PrintStream(b, true));
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), h);
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    static String city() throws Exception {
        // The path is relative, so the tests must run with the project folder, which holds
        // program/cities, as the working directory.
        return Files.readString(Paths.get("program/cities/trnava.xml"));
    }

    @Test
    void saxHandlersPrintACityFileAndASpectrumFile() throws Exception {
        String out = parse(new UserHandlerCity(), city());
        for (String line : new String[] {"Country: Slovakia", "Short Country: SK", "City name: Trnava", "Short city: TT",
                "Population: 63803", "Reflection: 0.15", "Uplight: 0.1", "Spectrum: ..\\lights\\HPS.xml",
                "Latitude: 48.407", "Longitude: 17.588", "Number of vortices:9"})
            assertTrue(out.contains(line + System.lineSeparator()), line + " in\n" + out);

        // A spectrum file has several top-level elements, so it is wrapped in one root element to
        // make it well-formed for the parser.
        out = parse(new UserHandler2D(), "<data>" + Files.readString(Paths.get("program/lights/HPS.xml")) + "</data>");
        assertTrue(out.contains("Name: High pressure sodium"), out);
        assertTrue(out.contains("Count: 101" + System.lineSeparator()), out);
        // Requiring Count: 101 but not Count: 102 pins the keypoint count exactly, not merely a
        // lower bound.
        assertFalse(out.contains("Count: 102"), out);
        // One keypoint printed as its key, a tab, then its value.
        assertTrue(out.contains("350\t0.02"), out);
    }

    @Test
    void cityHandlerPrintsTheTotalPowerOfTheCityFiles() throws Exception {
        String out = parse(new UserHandlerCity(), city());
        assertTrue(out.contains("Total flux: 0"), out);
        assertTrue(out.contains("Flux ID: 1"), out);
    }
}
