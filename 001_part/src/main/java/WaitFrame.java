import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A small frame whose title shows the current action, like loading a file
 *
 */
class WaitFrame extends JFrame {
    JLabel label;

    /**
     * Creation of the frame, sets parameters
     */
    public WaitFrame() {
        // The frame shows itself as soon as it is built.
        super("Finishing");
        setLocationRelativeTo(null);
        setLayout(null);
        setSize(500, 50);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Show the given text as the frame title
     * 
     * @param title
     *            text to show
     */
    public void show(String title) {
        // Text appears only as the title; the label is never added.
        setTitle(title);
    }

    /**
     * Close window
     */
    public void close() {
        this.dispose();
    }

}
