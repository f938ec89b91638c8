/*
 * Drives the model-description, city, observer-position and resolution menu items through a live
 * UserSession, as a user would. OK must store the dialog's edits into the frame's CitiesArea or
 * Observer, and Cancel must leave them as they were. Each test builds its own session in a fresh
 * JUnit temporary folder, and the AfterEach hook closes it, so no window or state carries into the
 * next test. Dialogs are found by title with UserSession.dialog and buttons by their trimmed text,
 * so the tests depend on those exact captions.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelMenuTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        // The null check matters when a test fails before it builds the session; without it,
        // closing would throw here and hide the test's real error.
        if (s != null) s.close();
    }

    static void press(JDialog d, String text) throws Exception {
        // The trimmed text is compared, so captions padded with spaces still match "OK" or
        // "Cancel".
        UserSession.press(UserSession.find(d, AbstractButton.class, b -> b.getText().trim().equals(text)));
    }

    int switchedOn() {
        int n = 0;
        // Counts only the first numberofcities entries of mesto whose islight() is true.
        for (int i = 0; i < s.frame.ctsarea.numberofcities; i++) if (s.frame.ctsarea.mesto[i].islight()) n++;
        return n;
    }

    @Test
    void modelDescriptionIsKeptInTheSavedProject() throws Exception {
        s = new UserSession(tmp);
        s.menu("Model description...");
        ModelDialog d = (ModelDialog) UserSession.dialog("Description of the model");
        UserSession.type(d.model, "Lake");
        UserSession.type(d.calculation, "Clear night");
        press(d, "OK");
        s.menu("Model description...");
        d = (ModelDialog) UserSession.dialog("Description of the model");
        // The second opening types "Other" and then cancels; the saved file must still hold
        // "Lake", which shows that Cancel writes nothing back.
        UserSession.type(d.model, "Other");
        press(d, "Cancel");
        s.menu("Save parameters of current project ");
        // Saving writes results/MSNsR_v6.cfg in the session folder; each entry is matched as a
        // whole line ending in a newline.
        String cfg = Files.readString(s.folder.resolve("results/MSNsR_v6.cfg"));
        assertTrue(cfg.contains("projectname Lake\n"), cfg);
        assertTrue(cfg.contains("calculationname Clear night\n"), cfg);
    }

    @Test
    void citiesAreSwitchedAllAtOnceOrOneByOne() throws Exception {
        s = new UserSession(tmp);
        s.menu("Exclude all cities");
        assertEquals(0, switchedOn());
        s.menu("Include all cities");
        // Five is the number of cities the session starts with, so "Include all" turns every one
        // of them on.
        assertEquals(5, switchedOn());
        // The selection is made on the event thread, and invokeAndWait ensures it is in place
        // before button1 is pressed.
        SwingUtilities.invokeAndWait(() -> s.frame.combobox1.setSelectedIndex(3));
        UserSession.press(s.frame.button1);
        assertFalse(s.frame.ctsarea.mesto[3].islight());
        assertEquals(4, switchedOn());
        // Index 3 is Trnava, and waitOut blocks until its message appears; the second press of
        // button1 switches it back on, giving five again.
        s.waitOut("City Trnava switched off");
        UserSession.press(s.frame.button1);
        assertEquals(5, switchedOn());
    }

    @Test
    void observerPositionMovesOnOkOnly() throws Exception {
        s = new UserSession(tmp);
        Observer o = s.frame.ctsarea.observer;
        s.menu("Set observer's position...");
        ObserverPositionDialog d = (ObserverPositionDialog) UserSession.dialog("Position of the observer");
        UserSession.type(d.latitude, "48.5");
        UserSession.type(d.longitude, "17.25");
        press(d, "OK");
        // Latitude lands in coordy and longitude in coordx.
        assertEquals(48.5, o.coordy);
        assertEquals(17.25, o.coordx);
        s.menu("Set observer's position...");
        d = (ObserverPositionDialog) UserSession.dialog("Position of the observer");
        UserSession.type(d.latitude, "10");
        press(d, "Cancel");
        // The cancelled latitude of 10 leaves coordy at the 48.5 set by the earlier OK.
        assertEquals(48.5, o.coordy);
    }

    @Test
    void resolutionIsStoredOnOkOnly() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        s.menu("Set resolution...");
        SettingsDialog d = (SettingsDialog) UserSession.dialog("Settings of precision and resolution");
        UserSession.type(d.supersampling, "0.3");
        UserSession.type(d.samples, "300");
        press(d, "OK");
        assertEquals(0.3, a.supersampling);
        assertEquals(300, a.samples);
        s.menu("Set resolution...");
        d = (SettingsDialog) UserSession.dialog("Settings of precision and resolution");
        UserSession.type(d.samples, "9000");
        press(d, "Cancel");
        // samples stays at 300 after the cancelled 9000.
        assertEquals(300, a.samples);
    }
}
