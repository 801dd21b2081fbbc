/*
 * Writes the proxy dialog's five inputs into the shared AppSettings instance, persists them, and
 * then closes the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「OKボタン」押下時のアクションリスナ
 *
 */
public final class ProxyOkButtonListener implements ActionListener{

    /**
     * プロキシサーバの設定を行う画面
     */
    private ProxySettingsDialog dialog;

    /**
     * コンストラクタ
     * @param dialog プロキシサーバの設定を行う画面
     */
    public ProxyOkButtonListener(ProxySettingsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * アクション処理
     * プロキシサーバ設定情報の保存を行う
     */
    @Override
    public final void actionPerformed(ActionEvent e){
        // 設定情報の保存
        AppSettings settings = AppSettings.getInstance();
        // The values are copied as entered, with no checking; the port is kept as text and the
        // password is read through getText.
        settings.setNotUseProxy(this.dialog.noProxyCheckBox.isSelected());
        settings.setProxyHost(this.dialog.hostField.getText());
        settings.setProxyPort(this.dialog.portField.getText());
        settings.setProxyUser(this.dialog.userField.getText());
        settings.setProxyPassword(this.dialog.passwordField.getText());
        // Saving comes before dispose, so the values are stored before the dialog closes.
        settings.save();
        // 画面を閉じる
        this.dialog.dispose();
    }
}
