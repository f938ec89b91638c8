/*
 * Starts the map program in a scratch copy of its folder and drives its Swing interface from the
 * test thread, collecting everything it prints afterwards. A session runs main on the event
 * thread, then swaps System.out and System.err for a stream into out. Actions like menu, press,
 * click and wheel post their work with invokeLater and then call idle, so a modal dialog they open
 * doesn't stall the test. dialog, answer and chooseFolder then find that dialog and answer it.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program as its main does, in a copy of the program folder, and uses it as a user
 * does: menu items, buttons, dialogs. What the program prints is kept in out.
 */
class UserSession {
    final Path folder;
    final SkyGlow frame;
    /**
     * Collects output only from the moment main has returned, since the streams are swapped after
     * it.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    UserSession(Path tmp) throws Exception {
        this(copyProgram(tmp), null);
    }

    /** A new start of the program in the folder of an earlier session, whose windows close first. */
    UserSession(UserSession earlier) throws Exception {
        this(earlier.folder, earlier);
    }

    /**
     * The earlier session closes before user.dir changes and a new main starts, so two sessions'
     * windows never mix.
     */
    private UserSession(Path folder, UserSession earlier) throws Exception {
        if (earlier != null) earlier.close();
        this.folder = folder;
        System.setProperty("user.dir", folder.toString());
        // invokeAndWait makes main's Swing setup finish before SkyGlow.okno is read below.
        SwingUtilities.invokeAndWait(() -> SkyGlow.main(new String[0]));
        // Autoflush is on, so each println reaches out at once and waitOut can see it.
        PrintStream ps = new PrintStream(out, true);
        System.setOut(ps);
        System.setErr(ps);
        frame = SkyGlow.okno;
    }

    /** A copy of 001_part/program in tmp, never the shipped folder itself. */
    static Path copyProgram(Path tmp) throws IOException {
        // Resolved against the test's working directory.
        Path source = Paths.get("program").toAbsolutePath();
        Path target = tmp.resolve("program");
        try (Stream<Path> s = Files.walk(source)) {
            // Files.walk lists each directory before its contents, so a copied directory exists
            // before its files land in it. Nothing is replaced, so a second copy into the same tmp
            // throws FileAlreadyExistsException.
            for (Path p : (Iterable<Path>) s::iterator)
                Files.copy(p, target.resolve(source.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
        }
        return target;
    }

    String out() {
        return out.toString();
    }

    /** Waits until the program has printed the line, up to 60 s. */
    void waitOut(String text) throws Exception {
        // 600 waits of 100 ms give the 60 s. Text printed at any earlier point in the session also
        // matches.
        for (int i = 0; i < 600 && !out().contains(text); i++) Thread.sleep(100);
        if (!out().contains(text)) throw new AssertionError("not printed: " + text + "\n" + out());
    }

    /** Chooses a menu item by its text, the way a click does; a modal dialog it opens doesn't block. */
    void menu(String text) throws Exception {
        // If no item has this text, find returns null and press throws NullPointerException.
        press(find(frame.getJMenuBar(), JMenuItem.class, m -> m.getText().equals(text)));
    }

    static void press(AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        idle();
    }

    static void idle() throws Exception {
        // The pause lets posted work start, and the empty invokeAndWait returns only once events
        // queued before it have run.
        Thread.sleep(150);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The showing dialog with this title, waited for up to 10 s. */
    static JDialog dialog(String title) throws Exception {
        // 100 tries of 100 ms give the 10 s. The first showing match in Window.getWindows order
        // wins.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Answers the showing message or confirm dialog with one of its buttons. */
    static String answer(String title, String button) throws Exception {
        JDialog d = dialog(title);
        String message = String.valueOf(find(d, JOptionPane.class, p -> true).getMessage());
        press(find(d, AbstractButton.class, b -> button.equals(b.getText())));
        return message;
    }

    /** Chooses a folder in the showing file chooser. */
    static void chooseFolder(String title, Path dir) throws Exception {
        JFileChooser fc = find(dialog(title), JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(dir.toFile());
            fc.approveSelection();
        });
        idle();
    }

    static void type(JTextComponent t, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> t.setText(text));
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        // A JMenu keeps its items in its popup, so getMenuComponents is needed to reach them. The
        // search is depth-first, and the first match in component order is returned.
        for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c) && p.test((T) c)) return (T) c;
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Closes what the test left open, then the message that a closed dialog may still show, without
     * the frame's closing handler, which ends the JVM.
     */
    void close() throws Exception {
        // Two passes: the second disposes any dialog that appeared while the first was closing
        // windows.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
            idle();
        }
    }

    /** Clicks the map at a longitude/latitude as AWT does: a double-click brings click counts 1 and 2. */
    void click(double lon, double lat, boolean right, int clicks) throws Exception {
        // For clicks = 2, two MOUSE_CLICKED events go out, with click counts 1 and then 2.
        for (int i = 1; i <= clicks; i++)
            mapEvent(new java.awt.event.MouseEvent(frame.viewer, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, frame.viewer.px(lon),
                    frame.viewer.py(lat), i, right, right ? java.awt.event.MouseEvent.BUTTON3 : java.awt.event.MouseEvent.BUTTON1));
    }

    /** Turns the mouse wheel over the map at a longitude/latitude; negative notches zoom in. */
    void wheel(double lon, double lat, int notches) throws Exception {
        // Scroll amount 1, and notches as the wheel rotation.
        mapEvent(new java.awt.event.MouseWheelEvent(frame.viewer, java.awt.event.MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, frame.viewer.px(lon),
                frame.viewer.py(lat), 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches));
    }

    /** Later on the EDT, so that a modal dialog the event opens doesn't block. */
    void mapEvent(java.awt.AWTEvent e) throws Exception {
        SwingUtilities.invokeLater(() -> frame.viewer.dispatchEvent(e));
        idle();
    }
}
