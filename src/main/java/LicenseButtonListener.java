/*
 * Button handler that, when LicenseUtils reports a registered key, only says so in a message
 * dialog, and otherwise opens the license dialog over the creator's parent component.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class LicenseButtonListener implements ActionListener
{

    LicenseButtonListener(AppColCreater appcolcreater)
    {
        creator = appcolcreater;
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        if(LicenseUtils.isRegistered()) {
            JOptionPane.showMessageDialog(creator.getContentPane(), "Licens Key is Registered.");
            return;
        }
        LicenseUtils.showLicenseDialog(creator.getParentComponent());
    }

    private AppColCreater creator;
}
