/*
 * Opens a web page when the mouse is released over the component this listener is attached to.
 * Only mouseReleased acts; the other four callbacks do nothing.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class BrowserLinkListener implements MouseListener {
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		openBrowser();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	private void openBrowser() {
		String url = "http://www.google.co.jp";
		// The URL is passed to an "explorer" command through Runtime.exec. Any failure to start
		// that process is only printed to standard error.
		String cmd = "explorer " + url;

		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
