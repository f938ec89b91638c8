/*
 * Runs CreateCircularCity as a separate JVM in a temporary folder and feeds it answers on stdin.
 * The answers are latitude, longitude, a distance and a vertex count. The tests check its messages
 * and the dummy.cty it writes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateCircularCityTest {
    @TempDir
    Path tmp;

    /** Runs the tool as a user does, in tmp, with the answers on stdin; returns what it printed. */
    String run(String answers) throws Exception {
        // The compiled classes must already be in target/classes, and the child's working
        // directory is tmp.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Paths.get("target/classes").toAbsolutePath().toString(), "CreateCircularCity")
                .directory(tmp.toFile()).redirectErrorStream(true).start();
        // Closing stdin after the answers means the tool meets end of input instead of waiting.
        try (OutputStream in = p.getOutputStream()) {
            in.write(answers.getBytes());
        }
        String out = new String(p.getInputStream().readAllBytes());
        // Output is read to its end first, so waitFor normally returns at once.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return out;
    }

    List<String> coordinates() throws Exception {
        // Coordinate lines are every line not starting with #.
        return Files.readAllLines(tmp.resolve("dummy.cty")).stream().filter(l -> !l.startsWith("#")).toList();
    }

    @Test
    void writesTheCircularCity() throws Exception {
        assertTrue(run("48.1\n17.1\n5\n6\n").contains("City 'dummy.cty' created succesfully"));
        List<String> lines = Files.readAllLines(tmp.resolve("dummy.cty"));
        // Exactly 12 header lines start with "# ".
        assertEquals(12, lines.stream().filter(l -> l.startsWith("# ")).count());
        assertTrue(lines.contains("# city Full City Name"));
        List<String> c = coordinates();
        // Six vertices give 7 lines, because the first point is repeated at the end.
        assertEquals(7, c.size());
        assertEquals(c.get(0), c.get(6));
        String[] first = c.get(0).trim().split("\\s+");
        // The first vertex's first value is 48.1 plus 5 × 360 / 40074.2, and its second value
        // stays 17.1.
        assertEquals(48.1 + 5 / 40074.2 * 360, Double.parseDouble(first[0]), 1e-6);
        assertEquals(17.1, Double.parseDouble(first[1]), 1e-6);
    }

    @Test
    void outOfRangeLatitudeOrLongitudeEndsWithItsMessageAndNoFile() throws Exception {
        assertTrue(run("95\n17\n5\n6\n").contains("Latitude is out of range. Exiting..."));
        // Both runs share tmp, so the check below covers both.
        assertTrue(run("48\n-181\n5\n6\n").contains("Longitude is out of range. Exiting..."));
        assertFalse(Files.exists(tmp.resolve("dummy.cty")));
    }

    @Test
    void anAnswerThatIsNoNumberEndsWithItsMessageAndNoFile() throws Exception {
        String out = run("48\nnorth\n5\n6\n");
        assertTrue(out.contains("Can't understand entered data. Exiting..."), out);
        assertFalse(out.contains("Exception"), out);
        assertFalse(Files.exists(tmp.resolve("dummy.cty")));
    }

    @Test
    void fewerThanThreeVerticesBecomeThree() throws Exception {
        assertTrue(run("48\n17\n5\n2\n").contains("Using minimal value of 3"));
        // A count of 2 is raised to 3, which gives 3 vertices plus the closing repeat, 4 lines.
        assertEquals(4, coordinates().size());
    }
}
