/*
 * Opens the selected describe tab's object in a modal dialog sized to two-thirds of the screen.
 * The tab title is used as the object name to look up its label and to build a new describe panel
 * in dialog mode.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class SoqlMaximizeDescribeTabAction extends AbstractAction {
	
    SoqlMaximizeDescribeTabAction( AppSOQLExecuter executer, String name, Icon icon) {
        super(name, icon);
        this.executer = executer;
    }
    
    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        
    	try {
			JDialog dialog = new JDialog();
			
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setModal( true );
		       
			int tabIndex = executer.describeTabs.getSelectedIndex();
			dialog.setTitle( executer.describeTabs.getTitleAt( tabIndex ));
			
			String objname = executer.describeTabs.getTitleAt( tabIndex );
			String objlabel = executer.sobjectService.getSObjectLabel( objname );
			// true and the dialog put the panel in dialog mode, so its column filter redraws by
			// resizing this dialog rather than moving the main window's split divider.
			JComponent describe = executer.createDescribePanel( objname, objlabel, true, dialog);
			dialog.add( describe );
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// For example, a 1920x1080 screen gives a 1280x720 dialog.
			dim.height = dim.height*2/3;
			dim.width = dim.width*2/3;
			dialog.setIconImage( Toolkit.getDefaultToolkit().createImage( "icons/soqlexec.png" ));
			dialog.setPreferredSize( dim );
			dialog.pack();
			dialog.setLocationRelativeTo( executer.getContentPane());
			dialog.setVisible( true );
		} catch(Exception ex) {
	    	// Any failure, such as a label lookup error, is shown as an error message and no
	    	// dialog stays open.
	    	JOptionPane.showMessageDialog( executer.getContentPane(), ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	    	return;
		}
    }

    private AppSOQLExecuter executer = null;
}
