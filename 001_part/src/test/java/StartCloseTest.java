/*
 * Checks start and shutdown. One test runs the real main in a separate JVM and closes its window,
 * so the process exit code can be checked. The other tests start in-process sessions and inspect
 * the cities, the combo box and the observer, or restart a session on the same folder to see the
 * saved project loaded. Driver is the child JVM's entry point.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartCloseTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    /** Starts the program as its main does, then closes its window as a user does. */
    public static class Driver {
        public static void main(String[] args) throws Exception {
            SkyGlow.main(args);
            // Waits up to 300 rounds of 100 ms for okno to show before closing it.
            for (int i = 0; i < 300 && !SkyGlow.okno.isShowing(); i++) Thread.sleep(100);
            // The close is posted on the event thread as a WINDOW_CLOSING event, as a click on the
            // window's close box would send.
            SwingUtilities.invokeLater(() -> SkyGlow.okno.dispatchEvent(new WindowEvent(SkyGlow.okno, WindowEvent.WINDOW_CLOSING)));
        }
    }

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        Path folder = UserSession.copyProgram(tmp);
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The child uses this JVM's java binary and class path, runs in the copied program folder,
        // and writes its console output to console.txt.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Driver.class.getName())
                .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(tmp.resolve("console.txt").toFile()).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // A child that does not end is killed so the run does not hang; the next assertion then
        // reports the failure.
        if (!ended) p.destroyForcibly();
        assertTrue(ended, "the program didn't end when its window was closed");
        assertEquals(0, p.exitValue());
        // The log names the folder the cities were read from, which shows the program worked in
        // the copied folder.
        assertTrue(Files.readString(folder.resolve("logfile.txt")).contains("5 cities read from " + folder + "/cities"));
    }

    @Test
    void startShowsTheCitiesWithTheObserverAtTheFirst() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        assertEquals(5, a.numberofcities);
        assertEquals(5, s.frame.combobox1.getItemCount());
        assertEquals("Bratislava (SK)", s.frame.combobox1.getItemAt(0));
        // The observer starts at the first city's xmin and ymin.
        assertEquals(a.mesto[0].xmin, a.observer.coordx);
        assertEquals(a.mesto[0].ymin, a.observer.coordy);
    }

    @Test
    void startLoadsTheLastSavedProject() throws Exception {
        s = new UserSession(tmp);
        s.frame.ctsarea.projectName = "Lake";
        s.frame.ctsarea.observer.coordy = 47.5;
        s.frame.ctsarea.mesto[2].switchLights();
        s.menu("Save parameters of current project ");
        // The new session reuses the old one's folder, so at start it finds the cfg just saved.
        s = new UserSession(s);
        CitiesArea a = s.frame.ctsarea;
        assertEquals("Lake", a.projectName);
        assertEquals(47.5, a.observer.coordy);
        assertFalse(a.mesto[2].islight());
        assertTrue(a.mesto[1].islight());
        assertEquals(5, s.frame.combobox1.getItemCount());
    }
}
