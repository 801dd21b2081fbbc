/*
 * Ends the whole JVM with exit status 0 whenever its action fires, with no prompt.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoaderExitAction
  implements ActionListener
{
  LoaderExitAction(AppExcelDataLoader loader)
  {
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    System.exit(0);
  }
}
