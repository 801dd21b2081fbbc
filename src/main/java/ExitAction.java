import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The constructor argument is not used.
 */
final class ExitAction implements ActionListener {

	ExitAction(final AppColCreater appColCreater_) {
	}

	public final void actionPerformed(final ActionEvent e_) {

		// Exits the JVM at once, without closing dialogs or connections.
		System.exit(0);
	}
}
