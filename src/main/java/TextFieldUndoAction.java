/*
 * Undo action for UndoableTextField. Ctrl-Z is bound to it, and it reverts the last edit recorded
 * by the field's shared UndoManager.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

final class TextFieldUndoAction extends AbstractAction {
	
	private final UndoManager undoManager;
	
	public TextFieldUndoAction(UndoableTextField undoableTextField, UndoManager undoManager) {
		super("undo");
		this.undoManager = undoManager;
	}
	
	public final void actionPerformed(ActionEvent event) {
		try {
			// When the manager has nothing to undo, it throws CannotUndoException, which is turned
			// into a beep.
			this.undoManager.undo();
		} catch (CannotUndoException exception) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
}
