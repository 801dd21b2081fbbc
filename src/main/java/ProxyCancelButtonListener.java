/*
 * Closes the proxy settings dialog without writing anything to AppSettings, so any edits made in
 * its fields are discarded.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「キャンセルボタン」押下時のアクションリスナ
 *
 */
final class ProxyCancelButtonListener implements ActionListener {

    /**
     * プロキシサーバの設定を行う画面
     */
    private ProxySettingsDialog dialog;

    /**
     * コンストラクタ
     * @param dialog プロキシサーバの設定を行う画面
     */
    ProxyCancelButtonListener(ProxySettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * アクション処理
     * 画面を閉じる。
     */
    @Override
    public final void actionPerformed(ActionEvent e){
        this.dialog.dispose();
    }
}
