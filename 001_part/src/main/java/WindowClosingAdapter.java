/*
 * Hides and disposes whichever window sent the closing event, so one adapter can serve several
 * windows; it stops the JVM afterwards only when built with exitSystem true.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the window it listens to; with exitSystem true, closing it also ends the program.
 */
public class WindowClosingAdapter extends WindowAdapter {
	private boolean exitSystem;

	public WindowClosingAdapter(boolean exitSystem) {
		this.exitSystem = exitSystem;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		event.getWindow().setVisible(false);
		event.getWindow().dispose();
		if (exitSystem) System.exit(0);
	}
}
