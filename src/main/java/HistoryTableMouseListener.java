/*
 * Gives the SOQL history table a right-click popup menu whose four items copy, reuse or delete
 * history entries. A right click selects the cell under the pointer, stores the point and shows
 * the menu; when an item is chosen, actionPerformed reads the cell at that stored point and acts
 * on it through the owning history panel. The click point is the only state shared between the two
 * handlers, so a menu action refers to the most recent right click.
 */
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * SOQL履歴テーブルのマウスリスナ
 *
 */
public final class HistoryTableMouseListener implements ActionListener,MouseListener {

    /**
     * マウスを押下した際に表示されるポップアップメニューが表示される位置
     */
    private Point clickPoint;

    /**
     * SOQL履歴テーブル（履歴テーブルは親パネルで一意の為、このメソッドでは渡された唯一のテーブルを保持するメンバ変数）
     */
    private JTable table;

    /**
     * 右クリックのポップアップメニュー
     */
    private JPopupMenu popupMenu;
    /**
     * SOQLコピーメニュー
     */
    private JMenuItem copyItem;
    /**
     * テキストエリアにコピーメニュー
     */
    private JMenuItem copyToSoqlItem;
    /**
     * 履歴削除メニュー
     */
    private JMenuItem removeItem;
    /**
     * 全履歴削除メニュー
     */
    private JMenuItem removeAllItem;

    /**
     * SOQL履歴パネル
     */
    private SoqlHistoryPanel historyPanel;

    /**
     * コンストラクタ
     * @param panel SOQL履歴パネル
     * @param table SOQL履歴テーブル
     */
    public HistoryTableMouseListener(SoqlHistoryPanel panel,JTable table) {
        this.historyPanel = panel;
        // メニューを作っておく
        popupMenu = new JPopupMenu();

        // The same listener handles all four items; actionPerformed tells them apart by comparing
        // the event source with these fields.
        copyItem = new JMenuItem("copy to Clipboard");
        copyToSoqlItem = new JMenuItem("copy to SOQLArea");
        removeItem = new JMenuItem("remove");
        removeAllItem = new JMenuItem("remove all");
        // 各メニューにこのリスナを追加
        copyItem.addActionListener(this);
        copyToSoqlItem.addActionListener(this);
        removeItem.addActionListener(this);
        removeAllItem.addActionListener(this);

        popupMenu.add(copyItem);
        popupMenu.add(copyToSoqlItem);
        popupMenu.add(removeItem);
        popupMenu.add(removeAllItem);

        // 引数で渡された唯一のテーブルを記憶しておく
        this.table = table;
    }

    /**
     * マウスリリース時
     * 処理なし
     */
    @Override
    public final void mouseReleased(MouseEvent e) {}

    /**
     * マウス押下時
     * 処理なし
     */
    @Override
    public final void mousePressed(MouseEvent e) {}

    /**
     * マウス範囲外
     * 処理なし
     */
    @Override
    public final void mouseExited(MouseEvent e) {}

    /**
     * マウス範囲内
     * 処理なし
     */
    @Override
    public final void mouseEntered(MouseEvent e) {}

    /**
     * マウスクリック
     * @param e マウス種類 右だったらメニュー表示
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // もし右クリックならメニュー表示
        if(SwingUtilities.isRightMouseButton(e)) {
            clickPoint = e.getPoint();
            try {
                // Selecting the clicked cell highlights the row the menu will act on; any
                // exception here is ignored so the menu still opens.
                table.changeSelection(table.rowAtPoint(clickPoint), table.columnAtPoint(clickPoint), false, false);
            } catch (Exception ex) {
            }
            // e.getComponentとは、何=メニューを表示させるきっかけになったコンポーネント
            // e.getX(),e.getY()とは、そのコンポーネントをもとにした相対座標
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * ポップアップメニュー選択時の処理
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // 右クリックされたセルの内容をクリップボードにコピーする
        if (e.getSource() == copyItem) {
            TableModel tm = table.getModel();
            // View indices from the stored point are converted to model indices, so the value read
            // is the one the user right-clicked even if the view order differs from the model.
            String cell = (String)tm.getValueAt(table.convertRowIndexToModel(table.rowAtPoint(clickPoint)) , table.convertColumnIndexToModel(table.columnAtPoint(clickPoint)));
            StringSelection ss = new StringSelection(cell);
            // The selection is passed as its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
        }
        // 右クリックされたセルの内容をソクエリエリアにコピーする
        if (e.getSource() == copyToSoqlItem) {
            // The target text area is the one at the selected tab's index, which relies on
            // soqlAreas being ordered like the tabs.
            JTextArea queryArea = historyPanel.soqlAreas[historyPanel.tabbedPane.getSelectedIndex()];
            queryArea.setText("");
            TableModel tm = table.getModel();
            String cell = (String)tm.getValueAt(table.convertRowIndexToModel(table.rowAtPoint(clickPoint)) , table.convertColumnIndexToModel(table.columnAtPoint(clickPoint)));
            queryArea.setText(cell);
        }
        // 選択された履歴に一致するエントリを削除する
        if (e.getSource() == removeItem) {
            TableModel tm = table.getModel();
            String cell = (String)tm.getValueAt(table.convertRowIndexToModel(table.rowAtPoint(clickPoint)) , table.convertColumnIndexToModel(table.columnAtPoint(clickPoint)));
            // Removes the entry equal to the cell text; the panel then saves and rebuilds the
            // table from its full history.
            historyPanel.removeEntry(cell);
        }
        // 履歴に保存された履歴を全て削除する
        if (e.getSource() == removeAllItem) {
            // The dialog is parented on the panel's grandparent; any answer other than Yes,
            // including closing the dialog, leaves the history untouched.
            if(JOptionPane.showConfirmDialog(historyPanel.getParent().getParent()
                                            ,"Are you sure to remove ALL History?"
                                            ,"Confirm"
                                            ,JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
                return;
            }

            historyPanel.clearHistory();
        }
    }
}
