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
     * Blocks until the dialog closes, since it is modal; returns selectedNames, which this class
     * never assigns, so it holds whatever the button listeners set.
     */
    public final List showDialog()
    {
        setModal(true);
        super.setLocationRelativeTo(super.getContentPane());
        super.setVisible(true);
        return selectedNames;
    }

    private MetadataSelectDialog(AppObjDescripter appobjdescripter)
    {
        super();
        descriptor = appobjdescripter;
        // Value 2 is DISPOSE_ON_CLOSE.
        super.setDefaultCloseOperation(2);
        setTitle("Select Metadata");
        setIconImage(Toolkit.getDefaultToolkit().createImage("icons/sobjinfo.png"));
        loadMetadataTypes();
        layoutComponents();
    }

    @SneakyThrows
    private void loadMetadataTypes()
    {
        DescribeMetadataResult describemetadataresult = null;
        java.util.ArrayList arraylist = new ArrayList();
        java.util.ArrayList arraylist1 = new ArrayList();
        // Calls describeMetadata with the service's API version parsed as a Double; any failure is
        // rethrown unchecked through SneakyThrows.
        describemetadataresult = descriptor.dataService.metadataStub.describeMetadata(new Double(descriptor.dataService.apiVersion));
        // sharing rule types are listed after all other types
        for(int i = 0; i < describemetadataresult.getMetadataObjects().length; i++)
        {
            String s = describemetadataresult.getMetadataObjects(i).getXmlName();
            if(s.endsWith("SharingRules"))
                arraylist1.add(s);
            else
                arraylist.add(s);
        }

        String as[] = (String[])arraylist.toArray(new String[0]);
        String as1[] = (String[])arraylist1.toArray(new String[0]);
        // Each group is sorted on its own so sharing rule types stay after the rest, for example
        // [ApexClass, Layout, AccountSharingRules].
        Arrays.sort(as);
        Arrays.sort(as1);
        java.util.List list;
        (list = new ArrayList()).addAll(Arrays.asList(as));
        list.addAll(Arrays.asList(as1));
        checkBoxes = new ArrayList();
        String sobj;
        // Every type starts checked.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); checkBoxes.add(new JCheckBox(sobj, true)))
        {
            sobj = (String)iterator.next();
        }

    }

    private void layoutComponents()
    {
        java.awt.Container container = getContentPane();
        container.setLayout(new BorderLayout());
        // Row count is size/4 rounded with mode 2 (ROUND_CEILING), so 10 boxes give 3 rows; the
        // four columns then hold 0-2, 3-5, 6-8 and 9.
        int i = (new BigDecimal(checkBoxes.size())).divide(new BigDecimal(4), 2).intValue();
        JPanel jpanel;
        (jpanel = new JPanel(new BorderLayout())).setBorder(BorderFactory.createTitledBorder("Metadata"));
        GridLayout gridlayout = new GridLayout(i, 4);
        JPanel jpanel1;
        jpanel1 = new JPanel(gridlayout);
        // fill the four grid columns top to bottom, padding with empty labels
        for(int j = 0; j < i; j++)
        {
            if(j < checkBoxes.size())
                jpanel1.add((java.awt.Component)checkBoxes.get(j));
            else
                jpanel1.add(new JLabel());
            // Column offsets are multiples of the row count, so names read top to bottom, then
            // left to right.
            if(j + i < checkBoxes.size())
                jpanel1.add((java.awt.Component)checkBoxes.get(j + i));
            else
                jpanel1.add(new JLabel());
            if(j + (i << 1) < checkBoxes.size())
                jpanel1.add((java.awt.Component)checkBoxes.get(j + (i << 1)));
            else
                jpanel1.add(new JLabel());
            if(j + i * 3 < checkBoxes.size())
                jpanel1.add((java.awt.Component)checkBoxes.get(j + i * 3));
            else
                jpanel1.add(new JLabel());
        }

        JScrollPane jscrollpane;
        jscrollpane = new JScrollPane(jpanel1);
        jpanel.add(jscrollpane, "Center");
        JPanel jpanel2 = new JPanel();
        // FlowLayout 0 is LEFT; 2 below is RIGHT.
        jpanel2.setLayout(new FlowLayout(0));
        JButton jbutton;
        (jbutton = new JButton("select all")).addActionListener(new SelectAllAction(this));
        JButton jbutton1;
        (jbutton1 = new JButton("deselect all")).addActionListener(new DeselectAllAction(this));
        jpanel2.add(jbutton);
        jpanel2.add(jbutton1);
        jpanel.add(jpanel2, "South");
        container.add(jpanel, "Center");
        JSeparator jseparator;
        jseparator = new JSeparator();
        JPanel jpanel3;
        (jpanel3 = new JPanel(new BorderLayout())).add(jseparator, "North");
        JPanel jpanel4 = new JPanel();
        jpanel4.setLayout(new FlowLayout(2));
        JButton jbutton2;
        (jbutton2 = new JButton("OK")).addActionListener(new ConfirmSelectionAction(this));
        JButton jbutton3;
        (jbutton3 = new JButton("Cancel")).addActionListener(new CancelAction(this));
        jpanel4.add(jbutton2);
        jpanel4.add(jbutton3);
        jpanel3.add(jpanel4, "South");
        container.add(jpanel3, "South");
        super.pack();
    }

    /**
     * Extra byte parameter is ignored; it only selects this constructor, which delegates to the
     * private one.
     */
    MetadataSelectDialog(AppObjDescripter appobjdescripter, byte byte0)
    {
        this(appobjdescripter);
    }

    ArrayList selectedNames;
    ArrayList checkBoxes;
    private AppObjDescripter descriptor;
}
