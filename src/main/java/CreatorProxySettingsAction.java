/*
 * Opens a modal ProxySettingsDialog centered on the application window when its action fires.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class CreatorProxySettingsAction implements ActionListener {

	/** アプリケーション */
	private AppColCreater owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param app アプリケーションクラスのインスタンス
	 */
	public CreatorProxySettingsAction(AppColCreater app) {
		this.owner = app;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// ダイアログを開く
		JDialog dialog = new ProxySettingsDialog();
		// Modality is set before setVisible, so the call blocks until the dialog is closed.
		dialog.setModal(true);
		dialog.setLocationRelativeTo(owner.getContentPane());
		dialog.setVisible(true);
	}
}
