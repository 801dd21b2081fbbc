/*
 * Handles the license action: if LicenseUtils reports a registered key it only shows a
 * confirmation message, otherwise it opens the license dialog owned by the loader's frame.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class LoaderLicenseRegisterAction
  implements ActionListener
{
  private AppExcelDataLoader loader;
  
  LoaderLicenseRegisterAction(AppExcelDataLoader loader)
  {
    this.loader = loader;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    if (LicenseUtils.isRegistered()) {
      JOptionPane.showMessageDialog(this.loader.getContentPane(), 
        "Licens Key is Registered.");
    } else {
      LicenseUtils.showLicenseDialog(this.loader.getFrame());
    }
  }
}
