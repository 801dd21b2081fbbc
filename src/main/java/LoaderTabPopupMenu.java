/*
 * Popup menu for the tab area that, each time it is shown, enables its action only when at least
 * one tab exists, so it is greyed out on an empty tab pane.
 */
import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class LoaderTabPopupMenu
  extends JPopupMenu
{
  private AppExcelDataLoader loader;
  private final AbstractAction action;
  
  LoaderTabPopupMenu(AppExcelDataLoader loader, AbstractAction action)
  {
    this.loader = loader;
    this.action = action;
  }
  
  public final void show(Component c, int x, int y)
  {
    this.action.setEnabled(this.loader.tabs.getTabCount() > 0);
    super.show(c, x, y);
  }
}
