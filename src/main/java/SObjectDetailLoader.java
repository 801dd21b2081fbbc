/*
 * Builds the description view for one object and adds it as a new tab in the describer window. run
 * reads field rows, child relationships, validation rules and the object label from the owner's
 * data service. It puts them into three tables under "column", "validationRules" and "child
 * relationship" tabs, with a header row showing the name, the label and a FieldPermissions button.
 * It is meant to run on its own thread. The owner's progress bar is started on entry and stopped
 * on each exit path.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class SObjectDetailLoader implements Runnable {
  	
  	private String objectName = null;
  	private AppObjDescripter owner = null;

  	/**
  	 * objectName is the API name used in every data service call, and it also becomes the new
  	 * tab's title.
  	 */
  	public SObjectDetailLoader(AppObjDescripter owner, String object) {
  		this.owner = owner;
  		this.objectName = object;
  	}
  	
	/**
	 *　テーブルの父となるJComponentを作成して、最終的にTabbedPaneに貼り付ける
	 *
	 */
	@Override
	public final void run() {
		owner.startProgress("getting SObject Description");
		
		// A null name shows an input error, stops the progress bar and ends the run without
		// calling the data service.
		if (objectName == null){
			JOptionPane.showMessageDialog(owner.getContentPane(), "オブジェクト名を入力して下さい。",
					"入力エラー", JOptionPane.ERROR_MESSAGE);
			owner.stopProgress();
			return ;
		}
		
		try {
			// tableレイアウト用のJComponent
			ObjectTablePanel columnPanel = new ObjectTablePanel(owner, new BorderLayout());
			JPanel relationPanel = new JPanel(new BorderLayout());
			JPanel validationPanel = new JPanel(new BorderLayout());

			// テーブル作成
			// Columns are set before rows, and buildUi runs last, so the panel is built from both.
			columnPanel.setColumns(owner.dataService.getColumnInfoColumns());
			columnPanel.setRows(owner.dataService.describeFields(objectName));
			columnPanel.buildUi();

			// Each child relationship row is expected to hold its values in the same order as the
			// five headers below.
			Vector childrelations = owner.dataService.describeChildRelationships(objectName);
			Vector relation_columns = new Vector();
			relation_columns.add("ChildSObject");
			relation_columns.add("Field");
			relation_columns.add("RelationshipName");
			relation_columns.add("CascadeDelete");
			relation_columns.add("DeprecatedAndHidden");
			
			JTable table_childrelation = owner.createTable(childrelations, relation_columns);
			// Only the first three relationship columns get a wider preferred width of 150.
			table_childrelation.getColumnModel().getColumn(0).setPreferredWidth(150);
			table_childrelation.getColumnModel().getColumn(1).setPreferredWidth(150);
			table_childrelation.getColumnModel().getColumn(2).setPreferredWidth(150);
						
			JScrollPane relationScrollPane = new JScrollPane(table_childrelation);
			relationPanel.add(relationScrollPane, BorderLayout.CENTER);
			
			Vector validation_columns = new Vector();
			validation_columns.add("fullName");
			validation_columns.add("active");
			validation_columns.add("description");
			validation_columns.add("errorConditionFormula");
			validation_columns.add("errorMessage");
			validation_columns.add("errorDisplayField");
			// Each validation rule row is expected to match the six headers in order; column 1
			// ("active") keeps the default width.
			Vector validation_rules = owner.dataService.getValidationRules(objectName);
			JTable table_validation = owner.createTable(validation_rules, validation_columns);
			table_validation.getColumnModel().getColumn(0).setPreferredWidth(150);
			table_validation.getColumnModel().getColumn(2).setPreferredWidth(150);
			table_validation.getColumnModel().getColumn(3).setPreferredWidth(150);
			table_validation.getColumnModel().getColumn(4).setPreferredWidth(150);
			JScrollPane validationScrollPane = new JScrollPane(table_validation);
			validationPanel.add(validationScrollPane, BorderLayout.CENTER);
			
			JTabbedPane tabbed_tables = new JTabbedPane();
			tabbed_tables.add("column", columnPanel);
			tabbed_tables.add("validationRules", validationPanel);
			tabbed_tables.add("child relationship", relationPanel);
			
			JPanel outerPanel = new JPanel(new BorderLayout());
			// The name and label fields are read-only, so their text can be selected and copied
			// but not edited.
			JTextField t_objname = new JTextField(objectName);
			t_objname.setEditable(false);
			t_objname.setSize(t_objname.getPreferredSize());
			JTextField t_objlabel = new JTextField(owner.dataService.getSObjectLabel(objectName));
			t_objlabel.setEditable(false);
			t_objlabel.setSize(t_objlabel.getPreferredSize());
			JPanel line1 = new JPanel(new BorderLayout());
			JPanel wrapper_objname = new JPanel(new FlowLayout(FlowLayout.LEFT));
			wrapper_objname.add(new JLabel("Name"));
			wrapper_objname.add( t_objname);
			wrapper_objname.add(new JLabel("Label"));
			wrapper_objname.add( t_objlabel);
			line1.add(wrapper_objname, BorderLayout.WEST);
			{
				JPanel wrapper_fp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				JButton fpBtn = new JButton("FieldPermissions");

				// The dialog object acts as the button's listener and receives the object name,
				// frame, data service, progress bar and the button itself.
				FieldPermissionsDialog listener = new FieldPermissionsDialog(objectName,
						owner.getFrame(), owner.dataService, owner.progressBar,fpBtn);
				fpBtn.addActionListener(listener);
				wrapper_fp.add( fpBtn);
				line1.add(wrapper_fp, BorderLayout.EAST);
			}
			outerPanel.add( line1, BorderLayout.NORTH);
			outerPanel.add(tabbed_tables,BorderLayout.CENTER);
		
	
			
			owner.objectTabs.add( objectName ,outerPanel );
			owner.objectTabs.setVisible(true);
			// The newly added tab is always the last one, so selecting getTabCount() - 1 brings it
			// to the front.
			owner.objectTabs.setSelectedIndex( owner.objectTabs.getTabCount() - 1 );
			
			// When the description panel holds exactly one component and it is a JPanel, that
			// panel is replaced by the object tabs. Once the tabs are in place this check no
			// longer matches.
			if( owner.descriptionPanel.getComponentCount() == 1 ){
				if( owner.descriptionPanel.getComponent(0) instanceof JPanel ){
					owner.descriptionPanel.removeAll();
					owner.descriptionPanel.add(owner.objectTabs);
				}
			}
			owner.mainTabs.repaint();
		} catch (Exception exception) {
			exception.printStackTrace();
			// The div width of 400px makes long exception text wrap in the dialog; "$err" is
			// replaced by the exception's text.
			String message = "<html><body><div width=400px>" + "An error has occured."
					+ "<br>$err</div><body></html>";
			String errormessage = message.replace("$err", exception.toString());
			owner.stopProgress();
			JOptionPane.showMessageDialog(owner.getContentPane(), errormessage, "Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		owner.stopProgress();
	}
	
}
