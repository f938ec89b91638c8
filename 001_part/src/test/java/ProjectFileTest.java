import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectFileTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    @Test
    void saveThenLoadLastSavedProjectRestoresEdits() throws Exception {
        s = new UserSession(tmp);
        assertEquals(5, s.frame.ctsarea.numberofcities);
        s.menu("Exclude all cities");
        s.frame.ctsarea.mesto[2].switchLights();
        s.menu("Save parameters of current project ");
        assertTrue(Files.exists(s.folder.resolve("results/MSNsR_v6.cfg")));
        s.menu("Include all cities");
        s.menu("Load last saved default project");
        assertFalse(s.frame.ctsarea.mesto[0].islight());
        assertTrue(s.frame.ctsarea.mesto[2].islight());
    }
}
