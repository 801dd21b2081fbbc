/*
 * Redo action for UndoableTextField. Ctrl-Y is bound to it, and it redoes the next edit recorded
 * by the field's shared UndoManager.
 */
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

final class TextFieldRedoAction extends AbstractAction {
	
	private final UndoManager undoManager;
	
	public TextFieldRedoAction(UndoableTextField undoableTextField, UndoManager undoManager) {
		super("redo");
		this.undoManager = undoManager;
	}
	
	public final void actionPerformed(ActionEvent event) {
		try {
			// When the manager has nothing to redo, it throws CannotRedoException, which is turned
			// into a beep.
			this.undoManager.redo();
		} catch (CannotRedoException exception) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
}
