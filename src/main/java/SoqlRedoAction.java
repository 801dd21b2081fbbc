/*
 * Swing action named "redo" that replays the last undone edit in the given UndoManager. When
 * nothing can be redone, redo throws CannotRedoException and the action only beeps. The executer
 * argument is not kept.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

final class SoqlRedoAction extends AbstractAction
{
   private final UndoManager undoManager;

   public SoqlRedoAction( final AppSOQLExecuter executer_, final UndoManager undoManager_ )
   {
      super( "redo" );
      this.undoManager = undoManager_;
   }

   public final void actionPerformed( final ActionEvent e_ )
   {
      try
      {
         this.undoManager.redo();
      }
      catch ( final CannotRedoException cre_ ) 
      {
         Toolkit.getDefaultToolkit().beep();
      }
   }
}
