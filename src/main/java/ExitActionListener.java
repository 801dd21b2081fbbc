import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the JVM with status 0 on any action.
 */
final class ExitActionListener implements ActionListener {

	ExitActionListener(AppSOQLExecuter executer) {
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
        System.exit(0);
    }
}
