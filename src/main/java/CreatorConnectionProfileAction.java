/*
 * Opens a modal ConnectionProfileDialog centered on the application window when its action fires.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class CreatorConnectionProfileAction implements ActionListener {

	/** アプリケーション */
	private AppColCreater owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param app アプリケーションクラスのインスタンス
	 */
	public CreatorConnectionProfileAction(AppColCreater app) {
		this.owner = app;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// ダイアログを開く
		JDialog dialog = new ConnectionProfileDialog();
		// Modality is set before setVisible, so setVisible blocks until the dialog closes.
		dialog.setModal(true);
		dialog.setLocationRelativeTo(owner.getContentPane());
		dialog.setVisible(true);
	}
}
