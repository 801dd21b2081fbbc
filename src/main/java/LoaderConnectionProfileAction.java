/*
 * Opens a new connection profile dialog as a modal window centered on the loader's content pane;
 * setVisible blocks this event handler until the dialog closes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public final class LoaderConnectionProfileAction
  implements ActionListener
{
  private AppExcelDataLoader loader;
  
  public LoaderConnectionProfileAction(AppExcelDataLoader loader)
  {
    this.loader = loader;
  }
  
  public final void actionPerformed(ActionEvent event)
  {
    JDialog dialog = 
      new ConnectionProfileDialog();
    dialog.setModal(true);
    dialog.setLocationRelativeTo(this.loader.getContentPane());
    dialog.setVisible(true);
  }
}
