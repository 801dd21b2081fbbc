/*
 * After each key release, re-filters the SObject list with the filter field's current text,
 * reaching the window through the ConnectAction's owner; typed and pressed events do nothing.
 */
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

final class FilterKeyListener implements java.awt.event.KeyListener {
	private final JTextField filterField;
	private ConnectAction connectAction;

	FilterKeyListener(final ConnectAction connectAction, final JTextField field) {
		this.connectAction = connectAction;
		this.filterField = field;
	}

	@Override
	public final void keyTyped(final KeyEvent event) {

	}

	/**
	 * 入力された文字列でSObjectの一覧を絞り込む
	 */
	@Override
	public final void keyReleased(final KeyEvent event) {
		// The text is read on release, so it already includes the character just entered.
		final String filter = this.filterField.getText();
		connectAction.owner.showFields(filter);
	}

	@Override
	public final void keyPressed(final KeyEvent event) {

	}

}
