/*
 * Opens the proxy settings dialog as a modal dialog centred on the describer window; the call
 * blocks until the dialog closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class DescribeProxySettingsListener implements ActionListener {
	
	private AppObjDescripter owner = null;
	
	public DescribeProxySettingsListener( AppObjDescripter descripter) {
		owner = descripter;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
       JDialog dialog = new ProxySettingsDialog();
       dialog.setModal( true );
       dialog.setLocationRelativeTo(owner.getContentPane());
       dialog.setVisible(true);
    }
	
}
