import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drag and drop of Excel column names between tables, carried as a one-element Object array.
 */
public final class ExcelColumnTransferHandler extends TransferHandler {
	   /** Object [] */
	   private final DataFlavor flavor = new ActivationDataFlavor(
	       Object[].class,
	       "application/x-java-jvm-local-objectref",
	       "Array of items"
	   );


	   private Object[] transferData = null;

	   private JTable table = null;
	   
	   /**
	    * Kept between drags. With no row selected the loop below does not run, so the previous
	    * drag's value, or null on the first, is sent.
	    */
	   private String selectedValue;

	   /** The dragged row: after a drop the selection stands on the drop row. */
	   private int sourceRow;
	   
	   public ExcelColumnTransferHandler(JTable table) {
	      this.table = table;
	   }

	   /**
	    * Creates a Transferable to use as the source for a data transfer.
	    * Returns the representation of the data to be transferred.
	    *
	    * @param c The component holding the data to be transferred. This argument is provided to enable sharing of TransferHandlers by multiple components.
	    * @return The representation of the data to be transferred.
	    */
	   @Override
	   protected final Transferable createTransferable(JComponent c) {
	      JTable sourceTable = (JTable)c;
	      
	      ArrayList<String> values = new ArrayList<>();
	      int selectedRowCount = sourceTable.getSelectedRows().length;
	      for(int i=0;i<selectedRowCount;i++){
	         // Every pass reads the same lead selected row, so only one value is ever carried even
	         // when several rows are selected.
	         selectedValue = (String)sourceTable.getValueAt(sourceTable.getSelectedRow(), 0);
	      }
	      values.add(selectedValue);
	      // A view row index, which JTable.setValueAt in exportDone takes as is.
	      sourceRow = sourceTable.getSelectedRow();
	      transferData = values.toArray();
	         
	      // The local objectref MIME type passes the array by reference within this JVM only.
	      return new DataHandler(transferData,flavor.getMimeType());
	   }

	   /**
	    * This method is called repeatedly during a drag operation.
	    * Returns true if the attachment imported from the drag operation is acceptable.
	    */
	   @Override
	   public final boolean canImport(TransferSupport support){
	      // The cast assumes the handler is installed on a JTable.
	      JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();
	      
	      // Get index of column being dropped at 
	      int col = dl.getColumn();
	      // Only the first column accepts drops
	      if(col != 0){
	         return false;
	      }
	      // A failure to read the data is ignored. The result then rests on the drop and flavor
	      // checks below.
	      try {
	         Object[] data = (Object[])support.getTransferable().getTransferData(flavor);
	         // An empty or null first cell is never accepted as a drop.
	         if (data[0] == null || data[0].equals("")){
	            return false;
	         }
	      }
	      catch (Exception e){
	      }
	      // Only real drops are accepted, not clipboard pastes.
	      boolean isOK = false;

	      if (support.isDrop()) {
	         isOK = support.isDataFlavorSupported(flavor);
	      }

	      return isOK;
	   }

	   /**
	    * Returns the type of transfer actions supported by the source.
	    * A single-column table only supports copying.
	    */
	   @Override
	   public final int getSourceActions(JComponent c){
	      JTable tbl = (JTable)c;
	      if(tbl.getColumnCount() == 1){
	         return COPY;
	      }
	      // MOVE is offered only here, so only multi-column tables have their dragged cell
	      // cleared.
	      return MOVE | COPY;
	   }

	   /**
	    * Imports the data at the specified component.
	    */
	   @Override
	   public final boolean importData(TransferSupport support){
	      JTable component = (JTable)support.getComponent();
	      // The one-column Excel list takes a mapping dragged back to it, so its source cell is cleared.
	      if(component.getColumnCount() == 1){
	         return true;
	      }
	      
	      JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();

	      try {
	         Object[] data = (Object[])support.getTransferable().getTransferData(flavor);

	         // The drop overwrites whatever column 0 of the drop row held.
	         component.setValueAt(data[0], dl.getRow(), 0);
	         return true;
	      }
	      catch(Exception e){
	         e.printStackTrace();
	      }
	      return false;
	   }
	   
	   /**
	    * Called after the export has completed; clears the dragged cell of a multi-column source table
	    * once it was moved.
	    */
	   @Override
	   protected final void exportDone(JComponent c, Transferable t, int act){
	      JTable component = (JTable)c;
	      if(act == MOVE && component.getColumnCount() > 1){
	         // canImport refuses the empty string, so a cleared cell cannot be dragged on.
	         component.setValueAt("", sourceRow, 0);
	      }
	      // Repaints the table given to the constructor, which may differ from c.
	      this.table.repaint();
	   }
	}
