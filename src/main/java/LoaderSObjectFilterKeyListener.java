/*
 * Re-filters the SObject list on every key release by passing the filter field's whole current
 * text to the loader's showFields, reached through the ConnectTask that created it.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class LoaderSObjectFilterKeyListener
  implements KeyListener
{
  private ConnectTask connectTask;
  private final JTextField filterField;
  
  LoaderSObjectFilterKeyListener(ConnectTask connectTask, JTextField filterField)
  {
    this.connectTask = connectTask;
    this.filterField = filterField;
  }
  
  public final void keyTyped(KeyEvent arg0) {}
  
  public final void keyReleased(KeyEvent arg0)
  {
    String text = this.filterField.getText();
    this.connectTask.loader.showFields(text);
  }
  
  public final void keyPressed(KeyEvent arg0) {}
}
