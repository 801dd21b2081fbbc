/*
 * Each button press starts a new thread on run(). run first validates the row limit and the query
 * text. It then disables Execute and CSV export, enables Cancel and pages through query and
 * queryMore results up to the row limit. It wraps the executed text, the elapsed time and the
 * table from buildResultPanel into a new tab in resultTabs and adds the query to the history.
 * State is shared with AppSOQLExecuter and SoqlCancelAction through executeTask, executeThread,
 * the buttons and the progress display.
 */
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SoapBindingStub;
import com.sforce.soap.partner.sobject.SObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.apache.axis.message.MessageElement;

/**
 * Runs the SOQL in the selected editor on a background thread and adds the result as a new
 * numbered tab. The public cancelled flag is set by SoqlCancelAction; a cancelled run shows no error.
 */
final class SoqlRunAction implements ActionListener, Runnable{

    private AppSOQLExecuter executer;
    /**
     * Reset at the start of each run, so an earlier cancel cannot silence later errors.
     */
    public boolean cancelled;
    /**
     * Starts at 1 and is never reset; the same instance runs every execution, so tab titles keep
     * counting across runs.
     */
    private int tabCounter;

    
    private SoqlRunAction(AppSOQLExecuter executer){
        this.executer = executer;
        this.tabCounter = 1;
    }

    SoqlRunAction(AppSOQLExecuter executer, byte marker){
        this(executer);
    }

    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        executer.soqlEditors[
                executer.editorTabs.getSelectedIndex()
            ].requestFocus();
        // Stores this action and its new thread on the frame so SoqlCancelAction can reach them.
        executer.executeTask = this;
        executer.executeThread = new Thread(this);
        executer.executeThread.start();
    }

    
    /**
     * Turns the fetched records into a read-only, sortable table. Column ids come from the SELECT
     * list of the query, not from the record keys. An empty or null list yields just a "no rows
     * selected" label.
     */
    private JPanel buildResultPanel(ArrayList records, String soql){
        if(
            records == null
            ||records.size() == 0
        ){
            JPanel resultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JLabel messageLbl = new JLabel("no rows selected");
            resultPanel.add(messageLbl);
            return resultPanel;
        }
        // Later steps cast every element to HashMap, so the flattened list must hold HashMap rows.
        records = RecordFlattener.flatten(records);

        // determine fields to bind to grid
        // as the fields of all records
        
        HashSet fieldSet = new HashSet();
        // fieldSet gathers the original-case key of every row; it is used for matching column ids
        // and for the popup captions.
        for(Iterator i = records.iterator(); i.hasNext();){
            HashMap aRow = (HashMap)i.next();
            fieldSet.addAll(aRow.keySet());
        }
        
        // Upper-casing the keys lets the upper-cased column ids taken from the query find them.
        // Two keys that differ only in case end up as one column, with the later value kept.
        for(int i=0; i < records.size(); i++){
            HashMap beforeRow = (HashMap)records.get(i);
            HashMap afterRow = new HashMap();
            for(Iterator fieldNames = beforeRow.keySet().iterator(); fieldNames.hasNext();){
                String fieldName = (String)fieldNames.next();
                afterRow.put(fieldName.toUpperCase(), 
                        beforeRow.get(fieldName));
            }
            records.set(i, afterRow);            
        }
        
        soql = soql.toUpperCase();        
        // Newlines and tabs become spaces so that the " WHERE " and " FROM " searches also match
        // across lines; carriage returns are dropped.
        String sqlToParse = soql.replaceAll("\n", " ");
        sqlToParse = sqlToParse.replaceAll("\t", " ");
        sqlToParse = sqlToParse.replaceAll("\r", "");
        String normalizedSql = sqlToParse;
        if(sqlToParse.indexOf(" WHERE ") != -1){
            sqlToParse = sqlToParse.substring(0, sqlToParse.indexOf(" WHERE "));
        }
        sqlToParse = sqlToParse.trim();
        // Adding 6 skips the letters of SELECT. For SELECT ID, NAME FROM ACCOUNT the substring is
        // " ID, NAME", which splits into ID and NAME after trimming.
        int selectStartIdx = sqlToParse.indexOf("SELECT ") + 6;
        int selectEndIdx = sqlToParse.lastIndexOf(" FROM ");
        String fieldNamesString = sqlToParse.substring(selectStartIdx, selectEndIdx);
        String[] selectEntities = fieldNamesString.split(",");
        ArrayList fieldNames = new ArrayList();
        for(int i = 0 ; i < selectEntities.length; i++){
            String entity = selectEntities[i].trim();
            // An entry with a space keeps only its last word, so COUNT(ID) CNT becomes the column
            // CNT.
            if(entity.indexOf(" ") != -1){
                // use alias
                String[] aliasEntities = entity.split(" ");
                entity = aliasEntities[aliasEntities.length-1]; // use alias.
            }
            fieldNames.add(entity);
        }
        
        int exprCnt = 0;
        Vector columnIds = new Vector();
        HashSet fieldSetUpper = new HashSet();
        for(Iterator i = fieldSet.iterator(); i.hasNext();){
            fieldSetUpper.add(((String)i.next()).toUpperCase());
        }

        for(Iterator it = fieldNames.iterator(); it.hasNext();){
            String fieldName = (String)it.next();
            // A parenthesised entry that is not a record key gets the next EXPRn id. For example,
            // COUNT(ID) in SELECT COUNT(ID) FROM ACCOUNT becomes EXPR0.
            if(!fieldSetUpper.contains(fieldName)
                &&
                (
                    fieldName.indexOf("(") != -1 
                    || fieldName.indexOf(")") != -1
                )
            ){
                columnIds.add("EXPR"+exprCnt);
                exprCnt++;
            }else{
                columnIds.add(fieldName);
            }
        }
        Vector tabularData = new Vector();
        
        // bind records into grid
        for(int i=0; i < records.size(); i++){
            Vector row = new Vector();
            HashMap rec = (HashMap)records.get(i);
            for(int j = 0; j < columnIds.size(); j++){
                String keyString = (String)columnIds.get(j);
                // In a GROUP BY query with no quote after GROUP BY, dotted ids are looked up by
                // their last part, so ACCOUNT.NAME reads the key NAME. The pattern "GROUP *BY"
                // also accepts GROUPBY.
                if(normalizedSql.matches(".* FROM .* GROUP *BY .*")
                    && !normalizedSql.matches(".* FROM .* GROUP *BY .*'.*")
                    && keyString.indexOf(".") != -1){// GROUP BY clause
                    keyString = keyString.substring(keyString.lastIndexOf(".")+1);
                }
                // A column id with no matching key leaves a null cell.
                row.add( rec.get( keyString ) );
            }
            tabularData.add(row);
        }
        // Captions use the original-case names in HashSet order, which need not match the column
        // order.
        Vector captions = new Vector();
        for(Iterator i = fieldSet.iterator(); i.hasNext();){
            captions.add(i.next());
        }
        JTable soqlResultGrid = new JTable(tabularData,columnIds);
        soqlResultGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Removing the default editor for Object keeps cells from being edited in place.
        soqlResultGrid.setDefaultEditor(Object.class,null);
        soqlResultGrid.setCellSelectionEnabled(true);
        soqlResultGrid.getTableHeader().setReorderingAllowed(false);
        // set sorter
        soqlResultGrid.setAutoCreateRowSorter(true);
        
        // add popupmenu
        soqlResultGrid.addMouseListener(
            new TablePopupMenu(executer,soqlResultGrid,captions));

        // add popupmenu onto columns
        soqlResultGrid.getTableHeader().addMouseListener(
            new ColumnHeaderMenuListener(soqlResultGrid,captions)
        );

        JPanel resultPanel = new JPanel(new BorderLayout());
        resultPanel.add( new JScrollPane(soqlResultGrid), BorderLayout.CENTER);
        return resultPanel;
    }

    
    @Override
    public final void run() {
        int rowLimit;
        // An invalid limit, a child-relationship subquery or an object alias shows an error and
        // returns before any button is touched.
        cancelled = false;
        // パラメータの chkck
        try{
            // Anything that does not parse as an integer, and any value of zero or less, is
            // rejected through the catch below.
            rowLimit = Integer.parseInt(executer.rowLimitField.getText().trim());
            if(rowLimit <= 0)
                throw new Exception();
        }catch(Exception ex){
            JOptionPane.showMessageDialog(
                executer.getContentPane(),
                "Invalid limit rows",
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
            return;  
        }

        // 実行する SOQL を編集
        JTextArea soqlEditor =
                executer.soqlEditors[executer.editorTabs.getSelectedIndex()];
        if(soqlEditor.getText() != null){
            // 実行対象を取得する。
            String textToExecute = (soqlEditor.getSelectedText() != null
                           && !soqlEditor.getSelectedText().isEmpty()
                    )? soqlEditor.getSelectedText()
                     :soqlEditor.getText();

            
            
            //サブクエリのチェック
            String textAfterSelect
                    = textToExecute.toUpperCase().replaceAll( "\t|\r|\n", " ");
                    
            
            // Only the part before the first WHERE is checked, so a subquery in the WHERE clause
            // is allowed. Two FROM tokens before it mean a subquery in the select list: SELECT
            // NAME, (SELECT ID FROM CONTACTS) FROM ACCOUNT is rejected.
            if(textAfterSelect.indexOf(" WHERE ") != -1){
                textAfterSelect
                    = textAfterSelect.substring(0, textAfterSelect.indexOf(" WHERE "));
            }
            List fromTokens = Arrays.asList(textAfterSelect.split(" "));
            if(fromTokens.indexOf("FROM") != fromTokens.lastIndexOf("FROM")){
                JOptionPane.showMessageDialog(
                        executer.getContentPane(),
                        "This Tool does not support SOQL which use childrelation.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                return ;
            }
            
            // オブジェクトエイリアスのチェック
            List tokens = Arrays.asList(textAfterSelect.split(" "));
            List nonBlankTokens = new ArrayList();
            for (Iterator i = tokens.iterator(); i.hasNext();) {
                String token = (String) i.next();
                if(token != null && !token.isEmpty()){
                    nonBlankTokens.add(token);
                }
            }
            int fromIndex = nonBlankTokens.indexOf("FROM");
            // The token two places after FROM exists only when something follows the object name
            // before any WHERE. If that token is not a clause keyword, it is treated as an alias:
            // SELECT ID FROM ACCOUNT A is rejected, while SELECT ID FROM ACCOUNT ORDER BY NAME
            // passes.
            if(fromIndex + 2 <= nonBlankTokens.size() - 1){
                List reserveds = Arrays.asList("WHERE","GROUP","ORDER","LIMIT","OFFSET");
                if(!reserveds.contains(nonBlankTokens.get(fromIndex + 2))){
                    JOptionPane.showMessageDialog(
                            executer.getContentPane(),
                            "This Tool does not support SOQL which use object alias.",
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return ;
                }
            }
        }
        // The finally block below restores these three buttons whether the query succeeds or
        // fails.
        executer.executeButton.setEnabled(false);
        executer.cancelButton.setEnabled(true);
        executer.csvExportButton.setEnabled(false);
        executer.startProgress("Executing SOQL");
        try{
            
           
            SoapBindingStub soapStub =
                    executer.sobjectService.partnerStub;

            // Uses the same rule as the checks above, selection over full text; this is the text
            // that is sent and shown.
            String query = (soqlEditor.getSelectedText() != null
                                   && soqlEditor.getSelectedText().length() > 0)?
                            soqlEditor.getSelectedText():soqlEditor.getText();

            QueryResult qr = null;
            ArrayList records = new ArrayList();
            long startTime = System.currentTimeMillis();
            // The first pass calls query and later passes call queryMore with the locator. The
            // loop stops when a batch is null, when the limit is reached, even partway through a
            // batch, or when isDone is true. With a limit of 250 and batches of 200, it keeps 200,
            // fetches again, then stops after 50 more.
            mainloop:            
            while(true){
                
                if(qr == null){
                    qr = soapStub.query(query);
                }else{
                    qr = soapStub.queryMore(qr.getQueryLocator());
                }
                SObject[] batch = qr.getRecords();
                
                if(batch == null)
                    break mainloop;
                for(int i=0; i < batch.length; i++){
                    records.add(batch[i]);    
                    if(records.size()
                            >= rowLimit){
                        break mainloop;
                    }
                }
                if(qr.isDone()){
                    break;
                }
            }
            long endTime = System.currentTimeMillis();
                        
            // A result that reports a size but returns no records, as an aggregate-only query
            // does, is turned into one synthetic record. Its expr0 field holds the size, which
            // matches the EXPR0 id that buildResultPanel gives the first parenthesised column
            // missing from the record keys.
            if(qr.getSize() > 0 && records.size() == 0){
                // if aggregated query only.
                MessageElement aggValueElem = new MessageElement();
                aggValueElem.setName("expr0");
                aggValueElem.setValue(Integer.toString(qr.getSize()));
                SObject aggregateResult = new SObject();
                aggregateResult.set_any(new MessageElement[]{aggValueElem});
                records.add(aggregateResult);
            }

            JPanel submitedSoqlPanel = new JPanel(new BorderLayout());
            JPanel soqlPanel = new JPanel(new BorderLayout());
            JTextArea soqlText = new JTextArea(2,3);
            soqlText.setText(query);
            soqlText.setEditable(false);
            soqlText.setBackground((new JLabel()).getBackground());
            soqlPanel.add(new JScrollPane(soqlText),BorderLayout.CENTER);
            // The elapsed time covers only the query and paging, shown in seconds: 1530 ms
            // displays as 1.53.
            soqlPanel.setBorder(BorderFactory.createTitledBorder(
                "Executed SOQL" + "(elapsed time:"
                    + ((endTime - startTime)/1000.0) + "sec)")
            );
            JPanel northPanel = new JPanel(new BorderLayout());
            northPanel.add(soqlPanel, BorderLayout.CENTER);
            submitedSoqlPanel.add(northPanel, BorderLayout.NORTH);

            JPanel resultGridPanel = buildResultPanel(records, query);
            resultGridPanel.setBorder( BorderFactory.createTitledBorder("SOQL Result"));
            submitedSoqlPanel.add(resultGridPanel, BorderLayout.CENTER);
            
            // The new tab is always the last component, so its index is count minus one; the third
            // successful run is titled 3.
            executer.resultTabs.add(submitedSoqlPanel);
            executer.resultTabs.setTitleAt(
                    executer.resultTabs.getComponentCount() - 1, 
                    Integer.toString(tabCounter++));
            executer.resultTabs.setSelectedIndex(executer.resultTabs.getComponentCount() - 1);
            executer.resultTabs.setVisible(true);
            executer.stopProgress();
        }catch(Throwable ex){
            executer.stopProgress();
            if(!cancelled)
                JOptionPane.showMessageDialog(
                    executer.getContentPane(),
                    ex.toString()
                );
            ex.printStackTrace();
            // Returning skips the history entry and the re-layout; the finally block still runs
            // first.
            return;
        }finally{
            executer.executeButton.setEnabled(true);
            executer.cancelButton.setEnabled(false);
            executer.csvExportButton.setEnabled(true);
        }
        // Only successful runs reach here, so failed queries are never added to the history.
        executer.historyPanel.addEntry((soqlEditor.getSelectedText() != null
            && !soqlEditor.getSelectedText().isEmpty()
            )? soqlEditor.getSelectedText() : soqlEditor.getText());

        // force re-layout split pane for resize result panel.
        int dividerLoc = executer.upperSplit.getDividerLocation();
        executer.upperSplit.setDividerLocation(dividerLoc + 1);
        executer.upperSplit.setDividerLocation(dividerLoc);
    }
}
