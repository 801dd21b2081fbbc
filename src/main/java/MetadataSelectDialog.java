/*
 * Modal dialog that offers one checkbox per metadata type of the connected org. The constructor
 * first asks the descriptor's metadata stub to describe metadata at the data service's API
 * version. It then sorts the type names, putting the names ending in "SharingRules" after all the
 * others, and creates a checked checkbox for each name. Finally it lays the boxes out in a
 * four-column grid with select-all, deselect-all, OK and Cancel buttons. showDialog blocks until
 * the dialog closes and then returns selectedNames.
 */
import com.sforce.soap._2006._04.metadata.DescribeMetadataResult;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import lombok.SneakyThrows;

final class MetadataSelectDialog extends JDialog
{

    /**
     * setModal must come before setVisible, so that setVisible blocks until the dialog is closed;
     * only then is selectedNames read and returned.
     */
    public final List showDialog()
    {
        setModal(true);
        super.setLocationRelativeTo(super.getContentPane());
        super.setVisible(true);
        return selectedNames;
    }

    /**
     * Order matters: loadMetadataTypes fills checkBoxes, and layoutComponents reads it to size the
     * grid. Other classes reach this constructor through the package constructor that takes a
     * byte.
     */
    private MetadataSelectDialog(AppObjDescripter descripter)
    {
        super();
        descriptor = descripter;
        super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Select Metadata");
        setIconImage(Toolkit.getDefaultToolkit().createImage("icons/sobjinfo.png"));
        loadMetadataTypes();
        layoutComponents();
    }

    @SneakyThrows
    private void loadMetadataTypes()
    {
        DescribeMetadataResult describeResult = null;
        ArrayList typeNames = new ArrayList();
        ArrayList sharingRuleNames = new ArrayList();
        describeResult = descriptor.dataService.metadataStub.describeMetadata(new Double(descriptor.dataService.apiVersion));
        // sharing rule types are listed after all other types
        for(int i = 0; i < describeResult.getMetadataObjects().length; i++)
        {
            // Names ending in "SharingRules" are kept in their own list so they can be placed
            // after every other type.
            String xmlName = describeResult.getMetadataObjects(i).getXmlName();
            if(xmlName.endsWith("SharingRules"))
                sharingRuleNames.add(xmlName);
            else
                typeNames.add(xmlName);
        }

        String typeArray[] = (String[])typeNames.toArray(new String[0]);
        String sharingRuleArray[] = (String[])sharingRuleNames.toArray(new String[0]);
        // The two groups are sorted separately and then joined, so "AccountSharingRules" still
        // follows "Workflow" even though it sorts before it alphabetically.
        Arrays.sort(typeArray);
        Arrays.sort(sharingRuleArray);
        List allNames;
        (allNames = new ArrayList()).addAll(Arrays.asList(typeArray));
        allNames.addAll(Arrays.asList(sharingRuleArray));
        checkBoxes = new ArrayList();
        String typeName;
        // Each name becomes a checkbox that starts selected, and checkBoxes keeps the same order
        // as allNames.
        for(Iterator iterator = allNames.iterator(); iterator.hasNext(); checkBoxes.add(new JCheckBox(typeName, true)))
        {
            typeName = (String)iterator.next();
        }

    }

    private void layoutComponents()
    {
        java.awt.Container container = getContentPane();
        container.setLayout(new BorderLayout());
        // Row count is size/4 rounded with ROUND_CEILING, so 10 boxes give 3 rows; the
        // four columns then hold 0-2, 3-5, 6-8 and 9.
        int rowCount = (new BigDecimal(checkBoxes.size())).divide(new BigDecimal(4), BigDecimal.ROUND_CEILING).intValue();
        JPanel metadataPanel;
        (metadataPanel = new JPanel(new BorderLayout())).setBorder(BorderFactory.createTitledBorder("Metadata"));
        // GridLayout fills its cells row by row, so each loop pass below adds exactly four
        // components, one per column.
        GridLayout grid = new GridLayout(rowCount, 4);
        JPanel checkBoxPanel = new JPanel(grid);
        // fill the four grid columns top to bottom, padding with empty labels
        for(int j = 0; j < rowCount; j++)
        {
            // With no metadata types rowCount is 0 and the loop adds nothing.
            if(j < checkBoxes.size())
                checkBoxPanel.add((java.awt.Component)checkBoxes.get(j));
            else
                checkBoxPanel.add(new JLabel());
            if(j + rowCount < checkBoxes.size())
                checkBoxPanel.add((java.awt.Component)checkBoxes.get(j + rowCount));
            else
                checkBoxPanel.add(new JLabel());
            if(j + (rowCount << 1) < checkBoxes.size())
                checkBoxPanel.add((java.awt.Component)checkBoxes.get(j + (rowCount << 1)));
            else
                checkBoxPanel.add(new JLabel());
            // With 10 boxes and rowCount 3, row 0 gets boxes 0, 3, 6 and 9, and row 2 gets boxes
            // 2, 5 and 8 plus an empty label.
            if(j + rowCount * 3 < checkBoxes.size())
                checkBoxPanel.add((java.awt.Component)checkBoxes.get(j + rowCount * 3));
            else
                checkBoxPanel.add(new JLabel());
        }

        JScrollPane scrollPane = new JScrollPane(checkBoxPanel);
        metadataPanel.add(scrollPane, "Center");
        JPanel selectPanel = new JPanel();
        selectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton selectAllButton;
        (selectAllButton = new JButton("select all")).addActionListener(new SelectAllAction(this));
        JButton deselectAllButton;
        (deselectAllButton = new JButton("deselect all")).addActionListener(new DeselectAllAction(this));
        selectPanel.add(selectAllButton);
        selectPanel.add(deselectAllButton);
        metadataPanel.add(selectPanel, "South");
        container.add(metadataPanel, "Center");
        JSeparator separator = new JSeparator();
        JPanel bottomPanel;
        (bottomPanel = new JPanel(new BorderLayout())).add(separator, "North");
        JPanel okCancelPanel = new JPanel();
        okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton;
        (okButton = new JButton("OK")).addActionListener(new ConfirmSelectionAction(this));
        JButton cancelButton;
        (cancelButton = new JButton("Cancel")).addActionListener(new CancelAction(this));
        okCancelPanel.add(okButton);
        okCancelPanel.add(cancelButton);
        bottomPanel.add(okCancelPanel, "South");
        container.add(bottomPanel, "South");
        super.pack();
    }

    /**
     * Package-visible constructor that only delegates; the byte argument is not read.
     */
    MetadataSelectDialog(AppObjDescripter descripter, byte unused)
    {
        this(descripter);
    }

    /**
     * Returned by showDialog once the modal dialog closes.
     */
    ArrayList selectedNames;
    /**
     * Holds one checkbox per metadata type name, in display order, with sharing rule types last.
     */
    ArrayList checkBoxes;
    private AppObjDescripter descriptor;
}
