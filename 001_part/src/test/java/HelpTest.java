/*
 * Opens each Help menu item in a session. The two message boxes must carry their expected texts.
 * The three PDF entries must each print that their file was shown, and the program's own two PDFs
 * must be present in the session folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    /** Ends the PDF viewers that this JVM started, and no others. */
    @AfterAll
    static void stopViewers() {
        // A process whose command can't be read yields an empty string and is therefore left
        // running.
        ProcessHandle.current().descendants()
                .filter(p -> p.info().command().orElse("").contains("mupdf"))
                .forEach(ProcessHandle::destroy);
    }

    @Test
    void quickMouseActionsAndAboutShowTheirMessages() throws Exception {
        s = new UserSession(tmp);
        s.menu("Quick mouse actions");
        assertTrue(UserSession.answer("Quick mouse actions", "OK").contains("Left double-click - set the position of observer"));
        s.menu("About");
        assertTrue(UserSession.answer("About the program", "OK").contains("SkyGlow ver 6.1"));
    }

    @Test
    void theHelpFilesReachTheViewer() throws Exception {
        s = new UserSession(tmp);
        s.menu("SkyGlow help");
        s.menu("Plots formatting");
        s.menu("GNUplot help");
        for (String f : new String[] {"SkyGlow.pdf", "PlotFormatting.pdf", "gnuplot.pdf"})
            assertTrue(s.out().contains(f + " shown"), s.out());
        assertTrue(Files.exists(s.folder.resolve("SkyGlow.pdf")));
        assertTrue(Files.exists(s.folder.resolve("PlotFormatting.pdf")));
    }
}
