/*
 * Builds the proxy settings dialog: a checkbox and four text inputs are filled from the
 * AppSettings instance, laid out as label and field pairs, and given OK and Cancel buttons. The
 * input fields are package-private so ProxyOkButtonListener can read them when OK is pressed; OK
 * saves them and closes the dialog, while Cancel or closing the window only disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * プロキシサーバの設定を行う画面
 *
 */
public final class ProxySettingsDialog extends JDialog {

    /**
     * プロキシサーバを使用しないチェックボックス
     */
    JCheckBox noProxyCheckBox;

    /**
     * プロキシサーバ ホストテキストフィールド
     */
    JTextField hostField;

    /**
     * プロキシサーバ ポート番号テキストフィールド
     */
    JTextField portField;

    /**
     * プロキシサーバ ユーザーテキストフィールド
     */
    JTextField userField;

    /**
     * プロキシサーバ パスワードテキストフィールド
     */
    JTextField passwordField;

    /**
     * OKボタン
     */
    private JButton okButton;

    /**
     * Cancelボタン
     */
    private JButton cancelButton;

    /**
     * コンストラクタ
     */
    public ProxySettingsDialog() {
        // Closing the window with its title-bar control disposes the dialog without saving, the
        // same as Cancel.
        super.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        super.setTitle("Proxy Settings");
        // The icon is read from a file path relative to the working directory.
        super.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/connection.png"));

        noProxyCheckBox = new JCheckBox("do not use a proxy server");
        // Each text field is 20 columns wide, which sets its preferred width for pack.
        hostField = new JTextField(20);
        portField = new JTextField(20);
        userField = new JTextField(20);
        // Declared as JTextField, so ProxyOkButtonListener reads the password through getText.
        passwordField = new JPasswordField(20);

        // The fields start with the saved values, so pressing OK without edits writes back what
        // was already stored.
        final AppSettings settings = AppSettings.getInstance();
        noProxyCheckBox.setSelected(settings.getNotUseProxy());
        hostField.setText(settings.getProxyHost());
        portField.setText(settings.getProxyPort());
        userField.setText(settings.getProxyUser());
        passwordField.setText(settings.getProxyPassword());

        okButton = new JButton("OK");
        // Both listeners get this dialog so they can read its fields and dispose it.
        okButton.addActionListener(new ProxyOkButtonListener(this));
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ProxyCancelButtonListener(this));

        // 画面のレイアウト
        Container contentPane = super.getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Five rows of two cells: the checkbox row has an empty left cell, and each of the other
        // four rows pairs a right-aligned label with a left-aligned field; the grid fills left to
        // right in the order components are added, so the add order below fixes the layout.
        JPanel northPanel = new JPanel(new GridLayout(5, 2));
        // チェックボックス
        JPanel checkPanel = new JPanel();
        northPanel.add(checkPanel);
        JPanel noProxyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        noProxyPanel.add(noProxyCheckBox);
        northPanel.add(noProxyPanel);

        // ホスト
        JPanel hostLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        hostLabelPanel.add(new JLabel("proxy host"));
        northPanel.add(hostLabelPanel);
        JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        hostPanel.add(hostField);
        northPanel.add(hostPanel);

        // ポート番号
        JPanel portLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        portLabelPanel.add(new JLabel("proxy port"));
        northPanel.add(portLabelPanel);
        JPanel portPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        portPanel.add(portField);
        northPanel.add(portPanel);

        // ユーザー
        JPanel userLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        userLabelPanel.add(new JLabel("proxy user"));
        northPanel.add(userLabelPanel);
        JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        userPanel.add(userField);
        northPanel.add(userPanel);

        // パスワード
        JPanel passwordLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        passwordLabelPanel.add(new JLabel("proxy password"));
        northPanel.add(passwordLabelPanel);
        JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passwordPanel.add(passwordField);
        northPanel.add(passwordPanel);
        contentPane.add(northPanel, BorderLayout.NORTH);

        // ボタン
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        southPanel.add(okButton);
        southPanel.add(cancelButton);
        contentPane.add(southPanel, BorderLayout.SOUTH);

        // pack sizes the dialog to its contents' preferred sizes after every component has been
        // added.
        super.pack();
        super.setResizable(true);
    }
}
