import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Opens the selected describe tab in its own modal dialog. Any exception is shown as an error
 * dialog.
 */
final class SoqlMaximizeDescribeTabAction extends AbstractAction {
	
    SoqlMaximizeDescribeTabAction( AppSOQLExecuter soq, String s, Icon icon) {
        super(s, icon);
        this.executer = soq;
    }
    
    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        
    	try {
			JDialog jdialog = new JDialog();
			
			jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jdialog.setModal( true );
		       
			int i = executer.describeTabs.getSelectedIndex();
			jdialog.setTitle( executer.describeTabs.getTitleAt( i ));
			
			// The tab title is used as the object name for the label lookup.
			String objname = executer.describeTabs.getTitleAt( i );
			String objlabel = executer.sobjectService.getSObjectLabel( objname );
			JComponent describe = executer.createDescribePanel( objname, objlabel, true, jdialog);
			jdialog.add( describe );
			// The dialog is sized to two thirds of the screen, so 1920x1080 gives 1280x720.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			dim.height = dim.height*2/3;
			dim.width = dim.width*2/3;
			jdialog.setIconImage( Toolkit.getDefaultToolkit().createImage( "icons/soqlexec.png" ));
			jdialog.setPreferredSize( dim );
			jdialog.pack();
			jdialog.setLocationRelativeTo( executer.getContentPane());
			// Modal, so this call blocks until the dialog is closed.
			jdialog.setVisible( true );
		} catch(Exception ex) {
	    	JOptionPane.showMessageDialog( executer.getContentPane(), ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	    	return;
		}
    }

    private AppSOQLExecuter executer = null;
}
