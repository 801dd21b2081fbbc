/*
 * Exports the result of the current editor's SOQL query to a CSV file chosen by the user. A button
 * click runs actionPerformed on the UI thread: it rejects queries with more than one FROM, asks
 * for a file and a confirmation, then starts run on a new thread. run pages through the query with
 * query and queryMore, writes a quoted header row and then each batch of records, and reports
 * progress through the executer. The chooser is shared state: run reads the file that
 * actionPerformed picked, and a successful export saves that file's folder under "CSVDir".
 */
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SoapBindingStub;
import com.sforce.soap.partner.sobject.SObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

final class CsvExportAction implements ActionListener, Runnable {

	/**
	 * Sets up a single-file save chooser and restores the folder saved under "CSVDir" by an
	 * earlier successful export.
	 */
	CsvExportAction( AppSOQLExecuter executer) {
		this.executer = executer;
		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fileChooser.setMultiSelectionEnabled( false );
		fileChooser.setDialogTitle( "Select the directory to save CSV File" );
		fileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
		String path = (String)AppSettings.getInstance().getOthers().get("CSVDir");
		if( null != path ){
			File dir =  new File( path );	//保持ファイルが存在しない場合もある。
			// If the saved path no longer exists, the chooser keeps its default folder. If the
			// path names a file rather than a folder, the chooser opens in that file's parent
			// folder.
			if( dir.exists() == true){
				if( dir.isDirectory() == true){
					fileChooser.setCurrentDirectory( dir );
				} else {
					fileChooser.setCurrentDirectory( dir.getParentFile());
				}
			}
		}
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		// Uses the editor in the selected tab, and its selected text if there is any, so the check
		// covers the same query that run will send.
		JTextArea editor = executer.soqlEditors[executer.editorTabs.getSelectedIndex()];
		editor.requestFocus();
		
		if( editor.getText() != null ) {
			String csvexport_soql = editor.getSelectedText() != null && editor.getSelectedText().length() > 0 ? editor.getSelectedText() : editor.getText();
	    	// Upper-casing and turning tabs and line breaks into spaces lets " WHERE " and "FROM"
	    	// match whatever the case or layout. Text from the first " WHERE " onward is dropped,
	    	// so a FROM after it is not counted.
	    	csvexport_soql = csvexport_soql.toUpperCase().replaceAll("\t|\r|\n", " ");
	    	if(csvexport_soql.indexOf(" WHERE ") != -1)
	    		csvexport_soql = csvexport_soql.substring(0, csvexport_soql.indexOf(" WHERE "));
			List tokens = Arrays.asList(csvexport_soql.split(" "));
	    	// A nested child query gives a second FROM token. For example, "SELECT NAME, (SELECT
	    	// ID FROM CONTACTS) FROM ACCOUNT" splits into tokens where "FROM" is at index 4 and
	    	// again at index 6, so the two indexes differ and the export is refused.
	    	if(tokens.indexOf("FROM") != tokens.lastIndexOf("FROM")) {
	    		JOptionPane.showMessageDialog( executer.getContentPane(), "This Tool does not support SOQL which use childrelation.", "Error", JOptionPane.ERROR_MESSAGE);
	    		return;
	    	}
		}
		
		File csvfile = null;
		// Cancelling the save dialog, or answering anything but Yes to the overwrite or start
		// prompt, ends the action without exporting.
		int showSaveDialogReturnValue = fileChooser.showSaveDialog( executer.getContentPane() );
		if( showSaveDialogReturnValue != JFileChooser.APPROVE_OPTION){
			return;
		} else {
			csvfile =  fileChooser.getSelectedFile();
			if ( csvfile.exists() ){
				showSaveDialogReturnValue = JOptionPane.showConfirmDialog(
	                    executer.getContentPane(), "The file exists, overwrite?");
				if (showSaveDialogReturnValue != JOptionPane.YES_OPTION) {
					return;
				}
			} else {
				showSaveDialogReturnValue = JOptionPane.showConfirmDialog(
	                    executer.getContentPane(), "start to Export CSV.");
				if (showSaveDialogReturnValue != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		// The export runs off the event thread, so the window stays responsive. The new thread
		// reads fileChooser.getSelectedFile() again when it runs.
		Thread exportThread = new Thread( this );
		exportThread.start();
	}

	//CSV出力
	@Override
	public final void run() {
		// Both buttons stay disabled while the export runs. They are enabled again after the try
		// block, whether or not the export failed.
		executer.csvExportButton.setEnabled( false );
		executer.executeButton.setEnabled( false );
		BufferedWriter bw = null;
		try{
			{	//CSVファイル出力
				String charset = null;
				// With a Japanese user language the file is written in MS932; with any other
				// language it is written in UTF8.
				if( "ja".equals(System.getProperty("user.language"))){
			        charset ="MS932";
				} else {
			        charset ="UTF8";
				}
	            bw = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(fileChooser.getSelectedFile()), charset));
		        SoapBindingStub partnerStub = executer.sobjectService.partnerStub;
		        
		        JTextArea textarea = executer.soqlEditors[executer.editorTabs.getSelectedIndex()];
		        String soql = null, csvexport_soql = null;
		        // The query is read again from the editor, with the selection preferred. The
		        // original text is sent, not the upper-cased copy that actionPerformed checked.
		        if (textarea.getSelectedText() != null && textarea.getSelectedText().length() > 0) {
		        	csvexport_soql = textarea.getSelectedText();
		        } else {
		        	csvexport_soql = textarea.getText();
		        }
		        soql = csvexport_soql;
		        QueryResult queryResult = null;
		        executer.startProgress( "CSV Export" );
	        	Integer recordCount = Integer.valueOf(0);
	        	int totalSize = 0;
	        	ArrayList field_list = null;
		        do{
		        	SObject[] sobjs = null;
		        	// The first pass runs query, takes the total size and writes the header. Each
		        	// later pass asks queryMore for the next batch using the previous result's
		        	// locator.
		        	if( queryResult == null ){
		        		queryResult = partnerStub.query( soql );
		        		totalSize = queryResult.getSize();
		        		sobjs = queryResult.getRecords();
		        		// The column list is worked out once from the first batch and the query
		        		// text. The same list orders every batch passed to toCsvText, so the data
		        		// columns line up with the header.
		        		field_list = AppSOQLExecuter.getSelectColumns( executer, sobjs, soql );
		            	StringBuilder modifiedLineBuilder = new StringBuilder();
		        		for(Iterator iterator = field_list.iterator(); iterator.hasNext();){
		        			String fieldName = (String)iterator.next();
		        			if(modifiedLineBuilder.length() > 0)
		        				modifiedLineBuilder.append(",");
		        			// Each field name is wrapped in double quotes and the names are joined
		        			// with commas; for example ["ID","NAME"] gives "ID","NAME". The row
		        			// ends with CRLF.
		        			modifiedLineBuilder.append("\"" + fieldName + "\"");
		        		}
		        		bw.write( modifiedLineBuilder.toString());
		        		bw.write("\r\n");
		        	} else {
		        		queryResult = partnerStub.queryMore( queryResult.getQueryLocator() );
		        		sobjs = queryResult.getRecords();
		        	}
		        	// A batch with no records array ends the loop early, even if the result is not
		        	// done.
		        	if( sobjs != null ){
						bw.write( AppSOQLExecuter.toCsvText( executer, field_list, sobjs ));
						// Progress shows records written against the server's total size; for
						// example, after batches of 200 and 150 with a size of 350 it shows
						// "(350/350)".
						recordCount += sobjs.length;
			            executer.setProgress( recordCount, totalSize, "CSV Export ("+recordCount+"/"+totalSize+")");
		        	} else {
		        		break;
		        	}
		        } while( queryResult.isDone() == false);
                executer.stopProgress();
                //ファイルが正常に出力されたら最後のディレクトリを保持する。
                JOptionPane.showMessageDialog( executer.getContentPane(), "CSV Export has completed.");
        		// The chosen file's parent folder is saved only after a successful export, so the
        		// constructor of the next export action opens the chooser there.
        		AppSettings.getInstance().getOthers().put("CSVDir", fileChooser.getSelectedFile().getParent());
        		AppSettings.getInstance().saveOthers();
			}
		} catch(Exception ex) {
			// On any failure the progress bar stops and the exception text is shown. The folder is
			// not saved.
			executer.stopProgress();
			JOptionPane.showMessageDialog( executer.getContentPane(), ex.toString(), "CSV Export Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// The writer is closed in every case; an error while closing is ignored.
			try{
				bw.close();
			} catch( Exception ignore) {
			}
		}
		executer.csvExportButton.setEnabled( true );
		executer.executeButton.setEnabled( true );
		return;
	}

	private JFileChooser fileChooser;
	private AppSOQLExecuter executer = null;
}
