/*
 * Tests the converter tools: a KML path becomes a city-file, a text file of wavelength and value
 * pairs becomes a spectrum-file, and two spectra are mixed by weight into a new one. It also
 * checks the converter dialogs' layout at 150 % zoom. Each tool writes into the session folder,
 * under cities or lights, and the tests read those files back with regular expressions. A new
 * spectrum is listed in CitiesArea at once, while a new city appears only after a restart. The KML
 * test restarts by building a new UserSession from the old one. Every test gets a fresh session
 * from the BeforeEach hook.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {
    @TempDir
    Path tmp;
    UserSession s;

    @BeforeEach
    void start() throws Exception {
        s = new UserSession(tmp);
    }

    @AfterEach
    void close() throws Exception {
        s.close();
    }

    static void press(JDialog d, String text) throws Exception {
        // Only JButtons are searched here, and their trimmed text must equal the caption.
        UserSession.press(UserSession.find(d, JButton.class, b -> b.getText().trim().equals(text)));
    }

    /** Browses for the file in the dialog's own file chooser. */
    static void browse(JDialog d, Path file) throws Exception {
        press(d, "Browse...");
        // The chooser titled "Open" is given a file path here, not a folder.
        UserSession.chooseFolder("Open", file);
    }

    KmlDialog kml(String coordinates) throws Exception {
        Path file = tmp.resolve("path.kml");
        // Wraps the given coordinates in a minimal KML with a single Placemark LineString, so each
        // test sets exactly how the tuples are spaced and ended. The dialog is returned still
        // open, so callers can press its close button later.
        Files.writeString(file, "<kml>\n  <Placemark>\n    <LineString>\n      <coordinates>\n" + coordinates
                + "\n      </coordinates>\n    </LineString>\n  </Placemark>\n</kml>\n");
        s.menu("Create city-file from KML-path...");
        KmlDialog d = (KmlDialog) UserSession.dialog("Conversion of KML-path to a city-file");
        browse(d, file);
        UserSession.type(d.cityname, "Testville");
        UserSession.type(d.outputfilename, "testville.xml");
        press(d, "Create");
        return d;
    }

    City city(String name) {
        // Throws NoSuchElementException when no city has that full name.
        return Arrays.stream(s.frame.ctsarea.mesto).filter(c -> c.fullcityname.equals(name)).findFirst().orElseThrow();
    }

    /** The keypoints of a spectrum-file, wavelength to value. */
    static Map<Double, Double> keypoints(Path file) throws Exception {
        Map<Double, Double> m = new TreeMap<>();
        // A keypoint matches only with single spaces around the tags; the TreeMap orders by
        // wavelength, and a repeated wavelength keeps its last value.
        Matcher k = Pattern.compile("<key> (\\S+) </key> <value> (\\S+) </value>").matcher(Files.readString(file));
        while (k.find()) m.put(Double.parseDouble(k.group(1)), Double.parseDouble(k.group(2)));
        return m;
    }

    @Test
    void kmlPathBecomesACityAtTheNextStart() throws Exception {
        // Three lon,lat,alt tuples separated by spaces: the second value becomes latitude and the
        // first becomes longitude, as the checks after the restart show.
        KmlDialog d = kml("        17.0,48.0,0 17.1,48.0,0 17.1,48.1,0 ");
        assertTrue(s.out().contains("City 'Testville' was succesfully created from 'path.kml'"));
        press(d, "Close KML converter");
        assertTrue(UserSession.answer("Result", "OK").contains("after the restart"));
        // The city exists only after a restart, when six city-files are read.
        s = new UserSession(s);
        assertEquals(6, s.frame.ctsarea.numberofcities);
        City c = city("Testville");
        assertEquals(3, c.numberofvertices);
        assertArrayEquals(new double[] {48.0, 48.0, 48.1}, c.latitude);
        assertArrayEquals(new double[] {17.0, 17.1, 17.1}, c.longitude);
        // A city made from KML gets HPS.xml as its spectrum.
        assertEquals("HPS.xml", c.spectrumfile);
    }

    @Test
    void kmlTuplesOnSeparateLinesOrOfTwoValuesStaySeparateUpToTheClosingTag() throws Exception {
        // These tuples sit on separate lines and have no altitude; only text up to the first
        // closing tag is read, so the 5,5 tuple never becomes a vertex.
        kml("17.0,48.0\n17.1,48.0\n17.1,48.1</coordinates><coordinates>5,5");
        String city = Files.readString(s.folder.resolve("cities/testville.xml"));
        assertTrue(city.contains("<vertex> <latitude> 48.0 </latitude> <longitude> 17.1 </longitude> </vertex>"), city);
        assertTrue(city.contains("<vertex> <latitude> 48.1 </latitude> <longitude> 17.1 </longitude> </vertex>"), city);
        assertEquals(4, city.split("<vertex>").length - 1, city);
    }

    @Test
    void kmlConverterWithNoPathFileWritesNoCityAndClaimsNone() throws Exception {
        s.menu("Create city-file from KML-path...");
        KmlDialog d = (KmlDialog) UserSession.dialog("Conversion of KML-path to a city-file");
        UserSession.type(d.outputfilename, "none.xml");
        press(d, "Create");
        // With no KML chosen, Create reports an error for the output name, writes no file and
        // claims no success.
        assertTrue(s.out().contains("Error writing file: none.xml"), s.out());
        assertFalse(s.out().contains("succesfully created"));
        assertFalse(Files.exists(s.folder.resolve("cities/none.xml")));
        press(d, "Close KML converter");
        // No Result dialog may be showing after the close, since no city was created.
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && "Result".equals(((JDialog) w).getTitle())));
    }

    @Test
    void closeButtonsOfTheConvertersLieInsideThemAtAnyZoom() throws Exception {
        s.menu("Font & application size...");
        FontChooser fc = (FontChooser) UserSession.dialog("Scale&Font");
        // A zoom of 150 is stored as 1.5 in CitiesArea.zoom and checked with a 0.01 tolerance.
        UserSession.type(fc.zoomarea, "150");
        press(fc, "OK");
        String[][] dialogs = {{"Create city-file from KML-path...", "Conversion of KML-path to a city-file", "Close KML converter"},
                {"Mix spectra into a new spectrum...", "Mixing spectra to a new spectrum-file", "Close spectrum mixer"}};
        for (String[] item : dialogs) {
            s.menu(item[0]);
            JDialog d = UserSession.dialog(item[1]);
            assertEquals(1.5, s.frame.ctsarea.zoom, 0.01);
            JButton close = UserSession.find(d, JButton.class, b -> b.getText().equals(item[2]));
            // The close button's bottom edge must not pass the content pane's height at this zoom.
            assertTrue(close.getY() + close.getHeight() <= d.getContentPane().getHeight(), item[2] + " at " + close.getY());
            press(d, item[2]);
        }
    }

    @Test
    void textFileBecomesASpectrumAtOnce() throws Exception {
        Path txt = tmp.resolve("lamp.txt");
        // The text mixes a header line, space, tab and semicolon separators and a blank line; only
        // the three numeric pairs may become keypoints.
        Files.writeString(txt, "nm value\n400 0.1\n500\t0.5\n\n600;1.0\n");
        s.menu("Create spectrum-file from text-file...");
        SpectrumDialog d = (SpectrumDialog) UserSession.dialog("Conversion of a text-file to a spectrum-file");
        browse(d, txt);
        UserSession.type(d.outputfilename, "lamp.xml");
        press(d, "Create");
        assertEquals(Map.of(400.0, 0.1, 500.0, 0.5, 600.0, 1.0), keypoints(s.folder.resolve("lights/lamp.xml")));
        CitiesArea a = s.frame.ctsarea;
        // Two spectra exist at start; the new one makes three and is listed as "My spectrum"
        // without a restart.
        assertEquals(3, a.numberofspectra);
        assertTrue(Arrays.stream(a.spectrum).anyMatch(p -> p.filename.equals("lamp.xml") && p.name.equals("My spectrum")));
        press(d, "Close spectrum converter");
        assertTrue(UserSession.answer("Result", "OK").contains("New spectrum was created"));
    }

    @Test
    void missingTextFileWritesNoSpectrum() throws Exception {
        s.menu("Create spectrum-file from text-file...");
        SpectrumDialog d = (SpectrumDialog) UserSession.dialog("Conversion of a text-file to a spectrum-file");
        // none.txt is never created, so the conversion fails and the spectrum count stays at two.
        browse(d, tmp.resolve("none.txt"));
        UserSession.type(d.outputfilename, "none.xml");
        press(d, "Create");
        assertTrue(s.out().contains("Error writing file: none.xml"));
        assertFalse(Files.exists(s.folder.resolve("lights/none.xml")));
        assertEquals(2, s.frame.ctsarea.numberofspectra);
    }

    SpectrumMixDialog mix(String w1, int spectrum1, String w2) throws Exception {
        s.menu("Mix spectra into a new spectrum...");
        SpectrumMixDialog d = (SpectrumMixDialog) UserSession.dialog("Mixing spectra to a new spectrum-file");
        UserSession.type(d.weight1, w1);
        UserSession.type(d.weight2, w2);
        SwingUtilities.invokeAndWait(() -> {
            d.spectrum1.setSelectedIndex(spectrum1);
            // spectrum2 always takes the other of the first two entries: index 0 pairs with 1, and
            // index 1 with 0.
            d.spectrum2.setSelectedIndex(1 - spectrum1);
        });
        UserSession.type(d.outputfilename, "mix.xml");
        press(d, "Create");
        return d;
    }

    @Test
    void mixedSpectrumIsInTheListsAtOnce() throws Exception {
        SpectrumMixDialog d = mix("60", 0, "40");
        Map<Double, Double> m = keypoints(s.folder.resolve("lights/mix.xml"));
        Map<Double, Double> hps = keypoints(s.folder.resolve("lights/HPS.xml"));
        Map<Double, Double> led = keypoints(s.folder.resolve("lights/LED_4000K.xml"));
        // The mix must have 101 keypoints, and at 450 nm its value must lie strictly between the
        // two sources' values, as any 60/40 weighting does.
        assertEquals(101, m.size());
        double lo = Math.min(hps.get(450.0), led.get(450.0)), hi = Math.max(hps.get(450.0), led.get(450.0));
        assertTrue(m.get(450.0) > lo && m.get(450.0) < hi, m.get(450.0) + " not between " + lo + " and " + hi);
        CitiesArea a = s.frame.ctsarea;
        assertEquals(3, a.numberofspectra);
        assertTrue(Arrays.stream(a.spectrum).anyMatch(p -> p.filename.equals("mix.xml") && p.name.equals("My mixed spectrum")));
        press(d, "Close spectrum mixer");
        assertTrue(UserSession.answer("Result", "OK").contains("new spectra were created"));
    }

    @Test
    void oneWeightedSpectrumIsCopiedUpToTheLastKeypoint() throws Exception {
        // Weight 1 on index 1 and weight 0 on index 0 must reproduce LED_4000K.xml at every one of
        // its keypoints, to within 1e-12.
        mix("1", 1, "0");
        Map<Double, Double> m = keypoints(s.folder.resolve("lights/mix.xml"));
        keypoints(s.folder.resolve("lights/LED_4000K.xml")).forEach((k, v) -> assertEquals(v, m.get(k), 1e-12, "at " + k + " nm"));
    }
}
