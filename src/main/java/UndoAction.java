/*
 * Undoes the latest edit held by the given UndoManager, and beeps instead when the manager throws
 * CannotUndoException, as it does when there is nothing left to undo.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

final class UndoAction extends AbstractAction {
    private final UndoManager undoManager;

    public UndoAction(AppSOQLExecuter frame, final UndoManager undoManager) {
        super("undo");
        this.undoManager = undoManager;
    }

    
    @Override
    public final void actionPerformed(ActionEvent e) {
        try{
            this.undoManager.undo();
        }catch(CannotUndoException ex){
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
