/*
 * Ends the whole JVM with status zero when fired; the constructor argument is not kept.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitAction implements ActionListener {

	ExitAction(final AppColCreater creator) {
	}

	public final void actionPerformed(final ActionEvent e) {

		System.exit(0);
	}
}
