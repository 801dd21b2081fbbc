import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.undo.UndoManager;

@SuppressWarnings("serial")
public final class UndoableTextField extends JTextField {
	public UndoableTextField() {
		// create an undo manager and add it to the text component
		UndoManager undoManager = new UndoManager();
		this.getDocument().addUndoableEditListener(undoManager);

		// bind Control-Z and Control-Y to undo and redo, respectively
		this.getActionMap().put("undo", new TextFieldUndoAction(this, undoManager));
		this.getActionMap().put("redo", new TextFieldRedoAction(this, undoManager));
		// The ancestor-of-focused map is used, so the keys also work when focus is on a child such
		// as the icon label.
		InputMap input = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "undo");
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK), "redo");
	}
	
	/**
	 * Rebuilt on every look-and-feel change; removeAll drops the previous icon label so labels
	 * don't pile up.
	 */
	public final void updateUI() {
		super.updateUI();
		this.removeAll();
		
		ImageIcon icon = new ImageIcon("icons/funnel.png");
		int iconWidth = icon.getIconWidth();
		JLabel iconLabel = new JLabel(icon);

		iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		iconLabel.setBorder(BorderFactory.createEmptyBorder());
		SpringLayout layout = new SpringLayout();

		this.setLayout(layout);
		Spring fieldWidth = layout.getConstraint(SpringLayout.WIDTH, this);
		Spring height = layout.getConstraint(SpringLayout.HEIGHT, this);
		SpringLayout.Constraints iconConstraints = layout.getConstraints(iconLabel);
		// The label's east edge is pinned to the field's width and its south edge to its height,
		// anchoring it to the bottom-right corner.
		iconConstraints.setConstraint(SpringLayout.EAST, fieldWidth);
		iconConstraints.setConstraint(SpringLayout.SOUTH, height);
		this.add(iconLabel);

		Insets margin = super.getMargin();
		// The right margin grows by the icon width so typed text doesn't run under the icon. It is
		// based on the margin the new UI just set, which replaces this UI resource margin.
		super.setMargin(new InsetsUIResource(margin.top, margin.left, margin.bottom, margin.right + iconWidth));
	}
}
