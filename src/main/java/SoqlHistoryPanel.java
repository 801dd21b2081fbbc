/*
 * Shows the saved SOQL history as a one-column table under a filter field and keeps it in
 * soqlhistory.xml in the working directory. history holds the queries oldest first; each add,
 * remove or clear updates it, then saveHistory trims it, rebuilds the table newest first, writes
 * the file with XMLEncoder and nudges the split pane to force a redraw. filterHistory builds a
 * table from only the matching rows without changing history. splitPane, soqlAreas and tabbedPane
 * are public and not assigned in this class; splitPane must be set before any save or filter call,
 * since both read its divider location.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * SOQL履歴 パネル
 *
 */
public final class SoqlHistoryPanel extends JPanel {

    /**
     * 履歴SOQLリスト
     */
    private Vector history;

    /**
     * テーブルが表示されるパネル
     */
    private JPanel tablePanel = new JPanel(new BorderLayout());

    /**
     * スプリットペイン
     */
    public JSplitPane splitPane;

    /**
     * SOQLエリア（この履歴パネルの下にあるテキストエリア）の配列
     */
    public JTextArea[] soqlAreas;

    /**
     * タブペイン
     */
    public JTabbedPane tabbedPane;

    // 項目見出し
    private static Vector columnNames = new Vector();
    static {
        columnNames.add("SOQL");
    }

    /**
     * コンストラクタ
     */
    public SoqlHistoryPanel() {
        super(new BorderLayout());

        tablePanel.setMinimumSize(new Dimension(0, 0));

        // 履歴のロード
        BufferedInputStream bis = null;
        try {
            // Any exception while opening or decoding the file, including its absence, leaves the
            // panel with an empty history.
            bis = new BufferedInputStream(new FileInputStream("soqlhistory.xml"));
            XMLDecoder decoder = new XMLDecoder(bis);
            this.history = (Vector)decoder.readObject();
            decoder.close();
        } catch (Exception e) {
            this.history = new Vector();
        } finally {
            try {
                bis.close();
            } catch (Exception ig) {
            }
        }

        super.setBorder(BorderFactory.createTitledBorder("SOQL History"));
        super.setPreferredSize(super.getMinimumSize());

        // フィルタ
        JTextField filter = new UndoableTextField();
        filter.setToolTipText("SOQL History Filter:find SOQL Using RegExp.");
        filter.addKeyListener(new HistoryFilterKeyListener(this,filter));
        super.add(filter, BorderLayout.NORTH);

        tablePanel.add(createHistoryScrollPane(), BorderLayout.CENTER);
        super.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * 履歴テーブルの保存
     */
    private void saveHistory() {
        // The oldest entry is dropped once the size reaches 1000, before the table below is built.
        if (this.history.size() >= 1000) {
            this.history.remove(0);
        }

        // テーブルの更新
        JScrollPane scrollPane = createHistoryScrollPane();
        // The old table and its listener are dropped and a new one is built from the full history,
        // so a filter still typed in the field is no longer applied after a change.
        tablePanel.removeAll();
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        // 履歴の保存
        BufferedOutputStream bos = null;
        try {
            // Write failures are ignored; the in-memory history stays updated even when the file
            // is not.
            bos = new BufferedOutputStream(new FileOutputStream("soqlhistory.xml"));
            XMLEncoder encoder = new XMLEncoder(bos);
            encoder.writeObject(this.history);
            encoder.close();
        } catch (Exception ignore) {
        } finally {
            try {
                bos.close();
            } catch (Exception ig) {
            }
        }

        // 画面の再描画が確実に行われるように、区切り位置を1ずらして再度直し直す
        int divider = splitPane.getDividerLocation();
        splitPane.setDividerLocation(divider - 1);
        splitPane.setDividerLocation(divider);
    }

    /**
     * 履歴のクリア
     */
    public final void clearHistory() {
        this.history.clear();
        this.saveHistory();
    }

    /**
     * 履歴から指定されたエントリを削除
     */
    public final void removeEntry(String soql) {
        // Only the first entry equal to soql is removed.
        this.history.remove(soql);
        this.saveHistory();
    }


    /**
     * 履歴に指定されたエントリを追加
     */
    public final void addEntry(String soql) {
        // Removing any equal entry first moves a repeated query to the newest end instead of
        // storing it twice; for example running A, B, A leaves [B, A], shown as A above B.
        this.history.remove(soql);
        this.history.add(soql);
        this.saveHistory();
    }

    /**
     * 履歴テーブルの項目を返す
     */
    private Vector buildHistoryRows() {
        Vector rows = new Vector();
        // Walks history from the end so the newest query becomes the first row; each row is a
        // one-element Vector as JTable expects.
        for (int i = this.history.size() - 1; i >= 0; i--) {
            Vector tempRow = new Vector();
            tempRow.add(((String)this.history.get(i)));
            rows.add(tempRow);
        }
        return rows;
    }

    /**
     * テーブルと、そのテーブルを乗せたスクロールパネルを生成して返す
     */
    private JScrollPane createHistoryScrollPane() {
        return createScrollPane(buildHistoryRows());
    }

    /**
     * テーブルと、そのテーブルを乗せたスクロールパネルを生成して返す
     * @param tableData テーブルデータ
     * @return スクロールパネル
     */
    private JScrollPane createScrollPane(Vector tableData) {
        // ヒストリテーブルにはToolTipを持たせる
        JTable table = new HistoryTable(this,tableData,columnNames);
        // ヒストリテーブルの選択可能モード設定
        table.addMouseListener(new HistoryTableMouseListener(this,table));
        // テーブルを編集不能に
        table.setDefaultEditor(Object.class,null);
        // スクロールパネルを生成
        return new JScrollPane(table);
    }

    /**
     * 履歴を検索語にあったものだけに絞り込む
     * @param filterStr 絞り込みで表示したい文字列
     */
    public final void filterHistory(String filterStr) {
        // 基となるvectorの生成
        Vector origVec = buildHistoryRows();
        Vector sqlVector = new Vector();

        // filter
        Iterator it = origVec.iterator();
        while (it.hasNext()) {
            Vector row = (Vector)it.next();
            // Rows holding null are skipped whatever the filter is.
            if (row.get(0) == null) {
                continue;
            }
            // An empty or null filter keeps every row, restoring the full list.
            if (filterStr == null || filterStr.isEmpty()) {
                sqlVector.add(row);
                continue;
            }
            // Case is ignored by upper-casing both the query and the pattern, and newlines become
            // spaces because . in the pattern does not match a line break.
            String sql = ((String)row.get(0)).toUpperCase();
            String filter = filterStr;
            // 改行をスペースに変換
            sql = sql.replaceAll("\n"," ");
            // 正規表現置換
            filter = filter.toUpperCase();
            // Wrapping with .* turns the whole-string match into a contains test: the filter from
            // account becomes .*FROM ACCOUNT.* and matches a query with a line break before FROM
            // Account, which is read as SELECT ID FROM ACCOUNT.
            filter  = ".*" + filter + ".*";

            // マッチするかチェック (an invalid pattern matches no entry)
            try {
                if(sql.matches(filter)){
                   sqlVector.add(row);
                }
            } catch (java.util.regex.PatternSyntaxException e) {
            }
        }

        // 新しいテーブルで設定しなおし
        tablePanel.removeAll();
        // The filtered table is a fresh HistoryTable with its own mouse listener, so the popup
        // menu works on the filtered rows too.
        JScrollPane scrollPane = createScrollPane(sqlVector);
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.repaint();
        // 画面の再描画が確実に行われるように、区切り位置を1ずらして再度直し直す
        int divider = splitPane.getDividerLocation();
        splitPane.setDividerLocation(divider + 1);
        splitPane.setDividerLocation(divider);
    }
}
