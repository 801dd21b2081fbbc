/*
 * Turns a list of Salesforce partner SObjects into a list of HashMaps, one per record in the same
 * order, keyed by dotted field paths. A field whose value is itself an SObject is walked
 * recursively under that field's name, so related fields land in the parent's map.
 */
import com.sforce.soap.partner.sobject.SObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.axis.message.MessageElement;

public final class RecordFlattener
{
    /**
     * Map for the record being flattened; flatten replaces it with a fresh one before each record.
     */
    private HashMap values;

    private RecordFlattener()
    {
    }

    public static ArrayList flatten(ArrayList records)
    {
        RecordFlattener rf   = new RecordFlattener();
        ArrayList       list = new ArrayList();
        Iterator        iter = records.iterator();

        while (iter.hasNext())
        {
            rf.values = new HashMap();
            rf.flattenInto("", (SObject)iter.next());
            list.add(rf.values);
        }

        return list;
    }

    private void flattenInto(String prefix, SObject record)
    {
        MessageElement[] mes = record.get_any();
        int              len = mes.length;

        for (int i = 0; i < len; i++)
        {
            MessageElement me     = mes[i];
            String         key;

            if (me.getObjectValue() instanceof SObject)
            {
                if (prefix.equals(""))
                {
                    // For example, a field Owner holding an SObject with a Name gives the key
                    // "Owner.Name"; one more level gives "Owner.Manager.Name".
                    this.flattenInto(me.getName(), (SObject)me.getObjectValue());
                }
                else
                {
                    this.flattenInto(prefix + "." + me.getName(), (SObject)me.getObjectValue());
                }
            }
            else
            {
                if (prefix.equals(""))
                {
                    key = me.getName();
                }
                else
                {
                    key = prefix + "." + me.getName();
                }

                String value = me.getValue();
                if (value != null)
                {
                    // NUL characters become spaces; a null value is stored as null.
                    value = value.replaceAll(new String(new char[]{'\0'}), " ");
                }

                this.values.put(key, value);
            }
        }

        if (prefix.equals(""))
        {
            prefix = "Id";
        }
        else
        {
            prefix = prefix + ".Id";
        }
        // Each level also records its Id, as "Id" at the top and "Owner.Id" in the example above;
        // being put after the loop, it replaces any field with the same key.
        this.values.put(prefix, record.getId());
    }
}
