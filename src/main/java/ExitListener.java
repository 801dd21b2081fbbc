/*
 * Ends the whole JVM with status 0 when triggered; the app argument is not stored.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {
	ExitListener(final AppObjDescripter app) {
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		/**
		 *終了処理
		 */
		System.exit(0);
	}
}
