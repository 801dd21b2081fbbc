/*
 * Closes the selected tab of the loader's tab pane and hides the pane once the last tab is gone;
 * the title becomes the action's name and no icon is set.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class RemoveTabAction
  extends AbstractAction
{
  private AppExcelDataLoader loader;
  
  RemoveTabAction(AppExcelDataLoader loader, String title, Icon icon)
  {
    super(title, null);
    this.loader = loader;
  }
  
  public final void actionPerformed(ActionEvent event)
  {
    this.loader.tabs.remove(this.loader.tabs.getSelectedIndex());
    if (this.loader.tabs.getTabCount() == 0) {
      this.loader.tabs.setVisible(false);
    }
  }
}
