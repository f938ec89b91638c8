/*
 * Checks the Load cities near the observer dialog. A radius of 100 keeps the three cities around
 * the default observer, in file order, and a later radius of 500 brings back all five; the combo
 * box follows both changes. Cancel leaves the five cities loaded at start unchanged.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadCitiesTest {
    @TempDir
    Path tmp;
    UserSession s;

    @AfterEach
    void close() throws Exception {
        if (s != null) s.close();
    }

    void load(String radius, String button) throws Exception {
        s.menu("Load cities near the observer...");
        JDialog d = UserSession.dialog("Load cities near the observer");
        // The predicate accepts any text area, so the first one found is taken as the radius
        // field.
        UserSession.type(UserSession.find(d, JTextArea.class, t -> true), radius);
        UserSession.press(UserSession.find(d, JButton.class, b -> b.getText().trim().equals(button)));
    }

    List<String> names() {
        // Maps the whole mesto array, so a test also fails if the array holds stale entries beyond
        // the loaded cities.
        return Arrays.stream(s.frame.ctsarea.mesto).map(c -> c.fullcityname).toList();
    }

    @Test
    void theRadiusChoosesTheCitiesAroundTheObserver() throws Exception {
        s = new UserSession(tmp);
        load("100", "OK");
        assertEquals(List.of("Bratislava", "Trnava", "Vienna"), names());
        assertEquals(3, s.frame.ctsarea.numberofcities);
        assertEquals(3, s.frame.combobox1.getItemCount());
        assertEquals("Trnava (SK)", s.frame.combobox1.getItemAt(1));
        load("500", "OK");
        assertEquals(5, s.frame.ctsarea.numberofcities);
        assertEquals(5, s.frame.combobox1.getItemCount());
    }

    @Test
    void cancelKeepsTheCities() throws Exception {
        s = new UserSession(tmp);
        load("100", "Cancel");
        assertEquals(5, s.frame.ctsarea.numberofcities);
        assertEquals(5, s.frame.combobox1.getItemCount());
    }
}
