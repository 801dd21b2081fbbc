/*
 * Right-click menu for the SOQL editors of AppSOQLExecuter, offering cut, copy, paste and two ways
 * to wrap the selected text. The five menu items are created once, and this handler listens to all
 * of them. Each popup trigger builds a fresh menu from those items. Both the menu and the actions
 * work on the editor of the currently selected editor tab, so one handler serves every tab.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

final class EditorPopupHandler implements ActionListener, MouseListener{

    private AppSOQLExecuter executer;
    private JMenuItem pasteItem;
    private JMenuItem copyItem;
    private JMenuItem cutItem;
    private JMenuItem quoteItem;
    private JMenuItem parenItem;
    
    private EditorPopupHandler(AppSOQLExecuter executer){
        this.executer = executer;
        this.pasteItem = new JMenuItem("Paste");
        this.copyItem = new JMenuItem("Copy");
        this.cutItem = new JMenuItem("Cut");
        this.quoteItem = new JMenuItem("put ['] at either end");
        this.parenItem = new JMenuItem("put in blancket[()]");
        this.pasteItem.addActionListener(this);
        this.copyItem.addActionListener(this);
        this.cutItem.addActionListener(this);
        this.quoteItem.addActionListener(this);
        this.parenItem.addActionListener(this);
    }

    /**
     * Package-visible constructor; all setup is done by the private constructor.
     */
    EditorPopupHandler(AppSOQLExecuter executer, byte marker){
        this(executer);
    }

    
    @Override
    public final void mousePressed(MouseEvent e) {
        // Where the popup trigger comes with the press (X11), the press opens the menu.
        if(e.isPopupTrigger()){mouseReleased(e);}
    }
    @Override
    public final void mouseExited(MouseEvent e) { }
    @Override
    public final void mouseEntered(MouseEvent e) { }
    @Override
    public final void mouseClicked(MouseEvent e) { }

    
    @Override
    public final void mouseReleased(MouseEvent e) {
        // Both the press path and the release path end here; events that are not the platform's
        // popup trigger, such as ordinary left clicks, are ignored.
        if(!e.isPopupTrigger()){return;}
        // soqlEditors is indexed by the selected tab of editorTabs, so the two must stay in step.
        JTextArea editor =
                executer.soqlEditors[executer.editorTabs.getSelectedIndex()];

        // A Swing component has only one parent, so adding the shared items to this new menu moves
        // them out of any earlier one.
        JPopupMenu menu = new JPopupMenu();
        // getSelectedText returns null when nothing is selected, hence the null check before
        // isEmpty; with no selection only Paste is offered.
        if(editor.getSelectedText() != null
            && !editor.getSelectedText().isEmpty()){
            menu.add(cutItem);
            menu.add(copyItem);
            menu.add(pasteItem);
            menu.add(quoteItem);
            menu.add(parenItem);
        }else{
            menu.add(pasteItem);
        }
        menu.show(editor, e.getX(), e.getY());
    }

    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The source is compared by identity with each stored item, so exactly one branch runs for
        // a click.
        JTextArea editor = executer.soqlEditors[executer.editorTabs.getSelectedIndex()];
        if(e.getSource() == cutItem){
            editor.cut();
        }
        if(e.getSource() == copyItem){
            editor.copy();
        }
        if(e.getSource() == pasteItem){
            editor.paste();
        }
        if(e.getSource() == quoteItem){
            // Replaces the selection with itself wrapped in single quotes; for example, Acme
            // selected at offsets 10 to 14 becomes 'Acme' at offsets 10 to 16.
            editor.replaceRange(
                    "'" + editor.getSelectedText() + "'",
                    editor.getSelectionStart(),
                    editor.getSelectionEnd()
            );
        }
        // Same replacement as the quote item, but the selection is wrapped in parentheses.
        if(e.getSource() == parenItem){
            editor.replaceRange(
                    "(" + editor.getSelectedText() + ")",
                    editor.getSelectionStart(),
                    editor.getSelectionEnd()
            );
        }
    }
}
