/*
 * Drives the running program through a UserSession on a temporary folder and checks how CitiesArea
 * loads cities and spectra. A saved project keeps its cities in order with their light states and
 * appends city files added later. Unreadable files are reported and skipped, the shipped data
 * fixes the common wavelength interval, and a project whose data path is gone is refused. Each
 * test stores its session in s so that the after-each hook closes it even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CitiesAreaTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    @Test
    void savedCitiesComeFirstAndCityFilesAddedLaterFollow() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        // City 4 is switched off before the save so that the reload can show that the saved state
        // wins.
        a.mesto[4].switchLights();
        s.menu("Save parameters of current project ");
        Path cities = s.folder.resolve("cities");
        // A copy of trnava.xml renamed to Aaa, written after the save; it is therefore not in the
        // project and has to be appended as the sixth city, switched on.
        Files.writeString(cities.resolve("aaa.xml"), Files.readString(cities.resolve("trnava.xml")).replace("Trnava", "Aaa"));
        s.menu("Load last saved default project");
        assertEquals(6, a.numberofcities);
        assertEquals("bratislava.xml", a.mesto[0].filename);
        assertFalse(a.mesto[4].islight());
        assertEquals("aaa.xml", a.mesto[5].filename);
        assertTrue(a.mesto[5].islight());
        assertEquals("Aaa (SK)", s.frame.combobox1.getItemAt(5));
    }

    @Test
    void invalidCityAndSpectrumFilesAreSkipped() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        Files.writeString(s.folder.resolve("cities/bad.xml"), "<city><name> Bad </name>");
        Files.writeString(s.folder.resolve("lights/bad.xml"), "<keypoint><key> x </key></keypoint>");
        s.menu("Load last saved default project");
        assertTrue(s.out().contains("City-file " + s.folder + "/cities/bad.xml can't be read"), s.out());
        assertTrue(s.out().contains("Data file " + s.folder + "/lights/bad.xml can't be read"), s.out());
        assertEquals(5, a.numberofcities);
        assertEquals(2, a.numberofspectra);
    }

    @Test
    void lambdaIntervalIsWhatAllShippedDataCover() throws Exception {
        s = new UserSession(tmp);
        assertEquals(380, s.frame.ctsarea.maxlambdamin);
        assertEquals(780, s.frame.ctsarea.minlambdamax);
    }

    @Test
    void projectThatCantBeWrittenIsRefused() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        a.datapath = tmp.resolve("gone").toFile();
        AtomicBoolean saved = new AtomicBoolean(true);
        // pripravVypocet shows a modal message, so it runs on the event thread while the test
        // thread answers the message; saved starts true, so only a false return from the call can
        // pass.
        SwingUtilities.invokeLater(() -> saved.set(a.pripravVypocet()));
        assertTrue(UserSession.answer("Problem", "OK").contains("can't be written"));
        assertFalse(saved.get());
    }
}
