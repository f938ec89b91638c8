/*
 * Runs the solver through "Save project & Solve" and checks the files it leaves in the results
 * folder. It also checks the Results menu items before and after a solve, the direction-of-view
 * dialog and the plot-settings editors. solve() clears the captured output and waits for the
 * conversion and copy messages, so a test reads result files only after it returns. editor() polls
 * the open windows for the EditDocument titled with a file's path, since those windows open
 * asynchronously.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolveResultsTest {
    @TempDir
    Path tmp;
    UserSession s;
    Path results;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    void start() throws Exception {
        s = new UserSession(tmp);
        // Every solve in these tests runs with 300 samples.
        s.frame.ctsarea.samples = 300;
        results = s.folder.resolve("results");
    }

    /** Save project & Solve, as a user runs it; returns the message it ends with. */
    String solve() throws Exception {
        // Clearing the output first means waitOut cannot match the messages of an earlier solve.
        s.out.reset();
        s.menu("Save project & Solve");
        s.waitOut("Converting MSNsR_v6.dat to results_polar.dat");
        // The Result dialog is answered between the two waits: the conversion message comes before
        // it and the copy message after it.
        String message = UserSession.answer("Result", "OK");
        s.waitOut("GNUplot PLT-files and executables copied successfully");
        return message;
    }

    /** The text window showing this file, waited for up to 10 s. */
    static EditDocument editor(Path file) throws Exception {
        // Makes 100 rounds with a 100 ms sleep after each; an EditDocument that is not showing is
        // skipped even if its title matches.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof EditDocument && w.isShowing() && ((EditDocument) w).getTitle().equals(file.toString())) return (EditDocument) w;
        throw new AssertionError("no text window for " + file);
    }

    @Test
    void solveWritesResultsThatFollowTheSwitchedOnCities() throws Exception {
        start();
        assertTrue(solve().contains("Solver finished"));
        // With all five cities on, vienna.xml is entered as city 1 in the saved cfg.
        assertTrue(Files.readString(results.resolve("MSNsR_v6.cfg")).contains("city 1 vienna.xml"));
        for (String f : new String[] {"results_polar.dat", "results_hammer.dat", "MSNsR_v6.log"})
            assertTrue(Files.size(results.resolve(f)) > 0, f);
        String all = Files.readString(results.resolve("MSNsR_v6.dat"));
        s.menu("Exclude all cities");
        // With only mesto[2] on, the new .dat must differ from the one computed with all five
        // cities.
        s.frame.ctsarea.mesto[2].switchLights();
        solve();
        assertNotEquals(all, Files.readString(results.resolve("MSNsR_v6.dat")));
    }

    @Test
    void solveWithNoCitySwitchedOnIsRefused() throws Exception {
        start();
        s.menu("Exclude all cities");
        s.menu("Save project & Solve");
        assertTrue(UserSession.answer("Problem", "OK").contains("No city is switched on"));
        // The refusal comes before anything is saved, so neither the cfg nor the .dat is written.
        assertFalse(Files.exists(results.resolve("MSNsR_v6.cfg")));
        assertFalse(Files.exists(results.resolve("MSNsR_v6.dat")));
    }

    @Test
    void resultsItemsBeforeAnySolveSayNoResults() throws Exception {
        start();
        // Every item, including the local-settings editors, must give the same "No results"
        // message before any solve.
        for (String item : new String[] {"Polar plot (God's view)", "Hammer projection (Observer's view)", "More results", "Log-file",
                "Polar plot local settings...", "Hammer plot local settings..."}) {
            s.menu(item);
            assertTrue(UserSession.answer("Result", "OK").contains("No results calculated yet."), item);
        }
    }

    @Test
    void plotsAreShownAfterASolve() throws Exception {
        start();
        solve();
        s.menu("Polar plot (God's view)");
        s.waitOut("Polar plot shown");
        s.menu("Hammer projection (Observer's view)");
        s.waitOut("Hammer projection shown");
    }

    @Test
    void directionOfViewRebuildsTheHammerData() throws Exception {
        start();
        solve();
        s.menu("Set observer's direction of view...");
        ObserverDirectionDialog d = (ObserverDirectionDialog) UserSession.dialog("Direction of view");
        UserSession.type(d.direction, "90");
        UserSession.press(UserSession.find(d, AbstractButton.class, b -> b.getText().trim().equals("OK")));
        s.waitOut("Observer's direction of view set to 90.0");
        List<String> lines = Files.readAllLines(results.resolve("results_hammer.dat"));
        // Each line must carry 90.0, the direction just set, in its fourth whitespace-separated
        // column; the size check stops an almost empty file from passing the loop.
        assertTrue(lines.size() > 1000);
        for (String line : lines) assertEquals("90.0", line.trim().split("\\s+")[3], line);
    }

    @Test
    void moreResultsAndLogShowTheSolversFiles() throws Exception {
        start();
        solve();
        s.menu("More results");
        assertEquals(Files.readString(results.resolve("MSNsR_v6.dat")).trim(), editor(results.resolve("MSNsR_v6.dat")).ta.getText().trim());
        s.menu("Log-file");
        // The log reports the five cities that were on.
        assertTrue(editor(results.resolve("MSNsR_v6.log")).ta.getText().contains("Cities switched on: 5"));
    }

    @Test
    void plotSettingsAreEditedSavedAndReset() throws Exception {
        start();
        solve();
        // Local plot files live in results and global ones in programs/windows.
        Path local = results.resolve("sky_polar.plt"), global = s.folder.resolve("programs/windows/sky_hammer.plt");
        s.menu("Polar plot local settings...");
        edit(editor(local), "set title \"Local\"\n");
        assertTrue(Files.readString(local).endsWith("set title \"Local\"\n"));
        s.menu("Hammer plot global settings...");
        edit(editor(global), "set key off\n");
        assertTrue(Files.readString(global).endsWith("set key off\n"));
        s.menu("Reset local plots settings");
        // The reset copies global over local for both plots: the local hammer file takes the
        // edited global one, and the local polar file loses its added title.
        assertEquals(Files.readString(global), Files.readString(results.resolve("sky_hammer.plt")));
        assertEquals(Files.readString(s.folder.resolve("programs/windows/sky_polar.plt")), Files.readString(local));
    }

    /** Adds a line to the text and uses the window's File > Save. */
    static void edit(EditDocument e, String line) throws Exception {
        // The append runs on the event thread; the window's Save then writes the text area back to
        // the file it shows.
        SwingUtilities.invokeAndWait(() -> e.ta.append(line));
        UserSession.press(UserSession.find(e.getJMenuBar(), JMenuItem.class, m -> m.getText().equals("Save")));
    }
}
