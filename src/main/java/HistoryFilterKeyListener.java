/*
 * Re-filters the SOQL history table each time a key is released in the filter field, passing the
 * field's full current text to the panel; typed and pressed events are ignored.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * 履歴フィルタリング キー操作リスナ
 *
 */
final class HistoryFilterKeyListener implements KeyListener {

    /**
     *  SOQL履歴パネル
     */
    private SoqlHistoryPanel panel;

    /**
     * 履歴フィルタ
     */
    private final JTextField filter;

    /**
     * コンストラクタ
     * @param panel SOQL履歴パネル
     * @param filter 履歴フィルタ
     */
    HistoryFilterKeyListener(SoqlHistoryPanel panel,JTextField filter) {
        this.panel = panel;
        this.filter = filter;
    }

    /**
     * キー入力処理
     * ここでは何もしない
     */
    @Override
    public final void keyTyped(KeyEvent e){}

    /**
     * キーリリース処理
     * 内容に応じて履歴リストをフィルタリングする
     */
    @Override
    public final void keyReleased(KeyEvent e){
        // 検索条件の取得
        String filterStr = filter.getText();
        // Runs on every release, including keys that leave the text unchanged, so the table is
        // rebuilt even when the filter stays the same.
        this.panel.filterHistory(filterStr);
    }

    /**
     * キー押下処理
     * ここでは何もしない
     */
    @Override
    public final void keyPressed(KeyEvent e){}
}
