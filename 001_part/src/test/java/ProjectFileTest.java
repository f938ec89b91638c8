/*
 * Checks the project-file menu items: saving to results/MSNsR_v6.cfg and loading it back,
 * resetting to a default project after a Yes/No warning, archiving into an empty folder, and
 * loading an archived project. Tests set CitiesArea fields directly and then use the menus, which
 * shows which fields the project file keeps. After an archive or an archived load, datapath points
 * at the chosen folder, so later saves go there. Each test starts from a freshly copied program
 * folder under the temporary directory.
 */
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
        CitiesArea a = s.frame.ctsarea;
        assertEquals(5, a.numberofcities);
        s.menu("Exclude all cities");
        // Excluding all and then toggling mesto[2] leaves exactly one city on; after the load,
        // mesto[0] off and mesto[2] on shows that this pattern was restored rather than the one
        // "Include all" made.
        a.mesto[2].switchLights();
        a.projectName = "Lake";
        a.observer.coordx = 17.25;
        a.samples = 1200;
        a.mesto[1].population = 12345;
        a.mesto[1].spectrumfile = "LED_4000K.xml";
        s.menu("Save parameters of current project ");
        assertTrue(Files.exists(s.folder.resolve("results/MSNsR_v6.cfg")));
        // Every change made after the save must be undone by the load.
        s.menu("Include all cities");
        a.projectName = "Other";
        a.observer.coordx = 0;
        a.samples = 3500;
        s.menu("Load last saved default project");
        assertFalse(a.mesto[0].islight());
        assertTrue(a.mesto[2].islight());
        assertEquals("Lake", a.projectName);
        assertEquals(17.25, a.observer.coordx);
        assertEquals(1200, a.samples);
        assertEquals(12345, a.mesto[1].population);
        assertEquals("LED_4000K.xml", a.mesto[1].spectrumfile);
    }

    @Test
    void newDefaultProjectResetsOnlyAfterYes() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        a.projectName = "Lake";
        a.calculationName = "Clear night";
        a.mesto[0].switchLights();
        s.menu("Save parameters of current project ");
        Path cfg = s.folder.resolve("results/MSNsR_v6.cfg");
        s.menu("New default project");
        // Answering No must leave both the project name and the saved file untouched.
        assertTrue(UserSession.answer("Warning", "No").contains("reset the parameters"));
        assertEquals("Lake", a.projectName);
        assertTrue(Files.exists(cfg));
        // Deleting vienna.xml before the reset shows that the new project rereads the cities
        // folder: five files become four cities, and the combo box must follow.
        Files.delete(s.folder.resolve("cities/vienna.xml"));
        s.menu("New default project");
        UserSession.answer("Warning", "Yes");
        assertEquals("Default project name", a.projectName);
        assertEquals("Default calculation description", a.calculationName);
        assertEquals(4, a.numberofcities);
        assertTrue(a.mesto[0].islight());
        // A confirmed reset deletes the saved cfg, so "Load last saved" has nothing left to
        // restore.
        assertFalse(Files.exists(cfg));
        assertEquals(4, s.frame.combobox1.getItemCount(), "the city combo box still lists the old cities");
    }

    @Test
    void archiveCopiesTheProjectIntoAnEmptyFolderOnly() throws Exception {
        s = new UserSession(tmp);
        s.menu("Save parameters of current project ");
        Path full = Files.createDirectories(tmp.resolve("full"));
        Files.writeString(full.resolve("note.txt"), "x");
        s.menu("Archive current project as...");
        // The folder "full" already holds note.txt, so the archive is refused and datapath stays
        // at the session folder.
        UserSession.chooseFolder("Create/select an empty folder", full);
        assertTrue(UserSession.answer("Directory is not empty", "OK").contains("allready contains data"));
        assertEquals(s.folder.toFile(), s.frame.ctsarea.datapath);
        assertFalse(Files.exists(full.resolve("cities")));

        Path archive = Files.createDirectories(tmp.resolve("archive"));
        s.menu("Archive current project as...");
        UserSession.chooseFolder("Create/select an empty folder", archive);
        assertEquals(archive.toFile(), s.frame.ctsarea.datapath);
        // The list covers one file from each data subfolder plus the cfg saved before archiving.
        for (String f : new String[] {"results/MSNsR_v6.cfg", "aerosols/albedo/continental.xml", "aerosols/asymmetry/continental.xml",
                "cefs/streetlight.xml", "cities/vienna.xml", "clouds/stratus.xml", "horizons/hills.xml", "lights/HPS.xml", "perception/scotopic.xml"})
            assertTrue(Files.exists(archive.resolve(f)), f);
    }

    @Test
    void archiveIntoAFolderTypedNewCreatesIt() throws Exception {
        s = new UserSession(tmp);
        // This folder does not exist yet; choosing it must create it and copy the cities into it.
        Path archive = tmp.resolve("new");
        s.menu("Archive current project as...");
        UserSession.chooseFolder("Create/select an empty folder", archive);
        assertTrue(Files.exists(archive.resolve("cities/prague.xml")), "nothing copied into the new folder");
    }

    @Test
    void loadArchivedProjectNeedsASavedProject() throws Exception {
        s = new UserSession(tmp);
        CitiesArea a = s.frame.ctsarea;
        Path archive = Files.createDirectories(tmp.resolve("archive"));
        s.menu("Archive current project as...");
        // After archiving, datapath is the archive, so the save below writes its cfg there.
        UserSession.chooseFolder("Create/select an empty folder", archive);
        a.projectName = "Lake";
        a.mesto[3].switchLights();
        s.menu("Save parameters of current project ");
        assertTrue(Files.exists(archive.resolve("results/MSNsR_v6.cfg")));
        s.menu("New default project");
        UserSession.answer("Warning", "Yes");

        s.menu("Load archived project...");
        // The temporary root is not a project folder, so the load is refused and the reset default
        // project stays in place.
        UserSession.chooseFolder("Open the folder containing project data", tmp);
        assertTrue(UserSession.answer("Invalid directory selected", "OK").contains("doesn't contain project data"));
        assertEquals(s.folder.toFile(), a.datapath);
        assertEquals("Default project name", a.projectName);

        s.menu("Load archived project...");
        UserSession.chooseFolder("Open the folder containing project data", archive);
        assertEquals(archive.toFile(), a.datapath);
        assertEquals("Lake", a.projectName);
        // mesto[3] was switched off before the save into the archive and mesto[4] stayed on, so
        // these values come from the archived cfg, not from the defaults.
        assertFalse(a.mesto[3].islight());
        assertTrue(a.mesto[4].islight());
    }
}
