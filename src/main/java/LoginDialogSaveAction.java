/*
 * Validates the fields of a LoginInfoDialog and, if every check passes, stores them as one entry
 * in the AppSettings connection map under the connection name. It then saves the settings,
 * refreshes the list in the owning ConnectionProfileDialog and closes the editor. A failed check
 * shows an error and returns early, which leaves both the dialog and the map unchanged. A rename
 * removes the old key and then puts the new one.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.SortedMap;

import javax.swing.JOptionPane;

public final class LoginDialogSaveAction implements ActionListener{
    private LoginInfoDialog parentDialog;

    public LoginDialogSaveAction(LoginInfoDialog parentDialog){
        this.parentDialog = parentDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AppSettings appSetting = AppSettings.getInstance();
        SortedMap connections = appSetting.getConnections();

        // New connection: any name already in the map is rejected.
        if(parentDialog.isNewConnection &&
                connections.containsKey(parentDialog.nameField.getText())){
            JOptionPane.showMessageDialog(
                parentDialog.getContentPane(),
                "Connection Name is already exists.",
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Editing: keeping the entry's own name passes, but renaming onto another existing name
        // fails. For example, editing dev and renaming it to prod when prod exists is rejected,
        // while leaving it as dev is accepted.
        if(!parentDialog.isNewConnection &&
                !parentDialog.originalName.equals(parentDialog.nameField.getText()) &&
                connections.containsKey(parentDialog.nameField.getText())){
            JOptionPane.showMessageDialog(
                parentDialog.getContentPane(),
                "Connection Name is already exists.",
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // portalId and orgId must be filled in together or left empty together; focus moves to the
        // field that is missing.
        if((parentDialog.portalIdField.getText() != null
            && !parentDialog.portalIdField.getText().isEmpty())
            && (parentDialog.orgIdField.getText() == null
            || parentDialog.orgIdField.getText().isEmpty())){
            JOptionPane.showMessageDialog(
                parentDialog.getContentPane(),
                "Specify both portalId and orgId.",
                "Error", JOptionPane.ERROR_MESSAGE);
            parentDialog.orgIdField.requestFocus();
            return;
        }
        if((parentDialog.orgIdField.getText() != null
            && !parentDialog.orgIdField.getText().isEmpty())
            && (parentDialog.portalIdField.getText() == null
            || parentDialog.portalIdField.getText().isEmpty())){
            JOptionPane.showMessageDialog(
                parentDialog.getContentPane(),
                "Specify both portalId and orgId.",
                "Error", JOptionPane.ERROR_MESSAGE);
            parentDialog.portalIdField.requestFocus();
            return;
        }


        // These keys are the ones the edit constructor of LoginInfoDialog reads back. apiver holds
        // the combo's selected item, which may be the Latest Version label rather than a number.
        HashMap newValue = new HashMap();
        newValue.put("url", parentDialog.urlField.getText());
        newValue.put("username", parentDialog.usernameField.getText());
        newValue.put("password", parentDialog.passwordField.getText());
        newValue.put("apiver", parentDialog.apiVersionBox.getSelectedItem());
        newValue.put("portalId", parentDialog.portalIdField.getText());
        newValue.put("orgId", parentDialog.orgIdField.getText());

        // Removing the original key first means a rename leaves no stale entry; with the name
        // unchanged, the put simply restores the same key.
        if(!parentDialog.isNewConnection){
            connections.remove(parentDialog.originalName);
        }
        connections.put(parentDialog.nameField.getText(), newValue);
        // The save is written before the list refresh and dispose, so the list shows the name that
        // was just stored.
        appSetting.save();

        parentDialog.parentDialog.refreshList();
        parentDialog.dispose();
    }
}
