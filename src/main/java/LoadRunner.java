/*
 * Checks a data-load request taken from the owning tab's form, then reads the selected worksheet
 * on a background thread and sends its rows to the partner SOAP API in batches. actionPerformed
 * runs the checks in order and starts a thread on run only if all of them pass. run turns the
 * mapped rows of the field table into column descriptors and cuts the sheet rows into batches of
 * the chosen size. It passes each batch to insertRows, upsertRows, updateRows or deleteRows,
 * chosen by the owner's operation. The owner is shared state: its fields supply every input, and
 * it receives status, times, progress and the accumulated loadResults.
 */
import com.sforce.soap.partner.AllowFieldTruncationHeader;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.SforceServiceLocator;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.sobject.SObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.apache.axis.message.MessageElement;

final class LoadRunner implements ActionListener, Runnable {

	/**
	 * The tab whose form fields, mapping table, progress bar and result list this runner reads and
	 * writes; set once by the constructor.
	 */
	private DataLoadTab owner;
	
	private LoadRunner(DataLoadTab tab) {
		owner = tab;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	LoadRunner(DataLoadTab tab, byte unused) {
		this(tab);
	}
	
	/**
	 * Runs on the event thread; each check shows an error dialog and returns before any thread
	 * starts, so a failed check never leaves a load running.
	 */
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {		
		try {
			// A non-numeric text makes BigDecimal throw, which the catch below reports. intValue
			// truncates, so "150.7" is accepted as 150, while "0.5" becomes 0 and is rejected.
			BigDecimal num = new BigDecimal(this.owner.batchSizeField.getText());
			if(num.intValue()<=0 || num.intValue()>200){
				JOptionPane.showMessageDialog(this.owner.loader.getContentPane(), "Batch Size is between 1 and 200.",
						"Invalid Batch Size", JOptionPane.ERROR_MESSAGE);
				this.owner.batchSizeField.requestFocus();
				return;
			}
		} 
		catch (Exception e) {
			JOptionPane.showMessageDialog(this.owner.loader.getContentPane(), "Invalid Batch Size.",
					"Invalid Batch Size", JOptionPane.ERROR_MESSAGE);
			this.owner.batchSizeField.requestFocus();
			return;
		}
		// at least one table row must be mapped to an Excel column
		boolean allBlank = true;
		// Column 0 holds the sheet column mapped to the field named in column 1.
		for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
			if (!AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 0))) {
				allBlank = false;
				break;
			}
		}
		if (allBlank) {
			JOptionPane.showMessageDialog(this.owner.loader.getContentPane(), "No Mapping Field",
					"Invalid Mapping", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Update and delete identify records by Id, so the table row whose field name is "Id" must
		// be mapped.
		if ((this.owner.operation == OperationType.Update) || (this.owner.operation == OperationType.Delete)) {
			for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
				if (AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 0))
						&& (this.owner.fieldTable.getValueAt(i, 1)).equals("Id")) {
					JOptionPane.showMessageDialog(this.owner.loader.getContentPane(),
							"Id Field requires Mapping", "Invalid Mapping", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		// Column 4 is the lookup object and column 5 its lookup field; naming an object without a
		// field is rejected.
		for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
			if (!(AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 4)))  && AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 5))) {
				JOptionPane.showMessageDialog(this.owner.loader.getContentPane(),
						"LookupField is required", "Invalid Mapping", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// The combo item text is cut at ":" and trimmed to get the key field name, so an item
		// "Ext__c : External Id" yields "Ext__c", which must itself be mapped.
		if (this.owner.operation == OperationType.Upsert) {
			if (AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.upsertKeyCombo.getSelectedItem())) {
				JOptionPane.showMessageDialog(this.owner.loader.getContentPane(),
						"Upsert Matching-Key Field is required.", "Invalid Upsert Matching-Key Field", JOptionPane.ERROR_MESSAGE);
				this.owner.upsertKeyCombo.requestFocus();
				return;
			}
			for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
				if (AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 0))
						&& (this.owner.fieldTable.getValueAt(i, 1)).equals(this.owner.upsertKeyCombo.getSelectedItem().toString().split(":")[0].trim())) {
					JOptionPane.showMessageDialog(this.owner.loader.getContentPane(),
							"[" + this.owner.upsertKeyCombo.getSelectedItem() + "] Field requires Mapping.", "Invalid Mapping", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		// The load runs on a new thread, and the owner keeps the reference in loadThread.
		this.owner.loadThread = new Thread(this);
		this.owner.loadThread.start();
	}

	@Override
	public final void run() {
		AllowFieldTruncationHeader allowFieldTruncationHeader;
		if (this.owner.allowTruncationBox.isSelected())
			allowFieldTruncationHeader = new AllowFieldTruncationHeader(true);
		else
			allowFieldTruncationHeader = new AllowFieldTruncationHeader(false);
		// Each run clones the partner stub into loader.soapStub and sets the truncation header on
		// that clone, which every batch method below calls.
		this.owner.loader.soapStub = AppExcelDataLoader.cloneStub(this.owner.loader.dataService.partnerStub);
		this.owner.loader.soapStub.setHeader(new SforceServiceLocator().getServiceName().getNamespaceURI(),
				"AllowFieldTruncationHeader", allowFieldTruncationHeader);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Inputs stay disabled until the end of run; the catch below never rethrows, so they are
		// enabled again after both success and failure.
		DataLoadTab.setInputsEnabled(this.owner, false);
		this.owner.statusField.setText("Running");
		this.owner.startTimeField.setText(formatter.format(new Date()));
		this.owner.endTimeField.setText("");
		this.owner.successCountField.setText("");
		this.owner.errorCountField.setText("");
		this.owner.loadResults.clear();
		try {
			// Parsed again from the same field that actionPerformed range-checked.
			int batchSize = new BigDecimal(this.owner.batchSizeField.getText()).intValue();
			// Only mapped table rows become columns, in table order, so columns.get(0) in
			// deleteRows is the first mapped row.
			ArrayList<LicenseUtils> columns = new ArrayList<LicenseUtils>();
			for (int i = 0; i < this.owner.fieldTable.getRowCount(); i++) {
				if (!(AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 0)))) {
					LicenseUtils column = new LicenseUtils(this.owner.loader);
					column.mappingColumn = this.owner.fieldTable.getValueAt(i, 0).toString();
					column.fieldName = this.owner.fieldTable.getValueAt(i, 1).toString();
					// Column 3 holds the field type text that collectRowErrors and buildSObjects
					// compare against "currency", "date", "reference" and the like.
					column.fieldType = this.owner.fieldTable.getValueAt(i, 3).toString();
					// The lookup pair is copied only when a lookup object is named; otherwise both
					// are left unset here.
					if(!AppExcelDataLoader.isEmptyValue(this.owner.loader, this.owner.fieldTable.getValueAt(i, 4))){
						column.lookupSObject = this.owner.fieldTable.getValueAt(i, 4).toString();
						column.lookupField = this.owner.fieldTable.getValueAt(i, 5).toString();
					}
					columns.add(column);
				}
			}
			this.owner.progressBar.setStringPainted(true);
			this.owner.progressBar.setString("");
			this.owner.progressBar.setMaximum(0);
			this.owner.progressBar.setValue(0);
			// The bar stays indeterminate while the sheet is read, because the row count is not
			// known until getRecords returns.
			this.owner.progressBar.setIndeterminate(true);
			// One map per sheet row, read later by each column's mappingColumn key.
			ArrayList<LinkedHashMap<String, Object>> excelData = this.owner.excelWorkbook
					.getRecords((String) this.owner.sheetCombo.getSelectedItem());
			this.owner.progressBar.setIndeterminate(false);
			// From here the bar counts sheet rows, one step per row added to a batch.
			this.owner.progressBar.setMaximum(excelData.size());
			ArrayList<LinkedHashMap<String, Object>> params = new ArrayList<LinkedHashMap<String, Object>>();
			this.owner.loadResults.clear();
			this.owner.loadResults = new ArrayList<LoadResult>();
			// A batch is sent whenever params.size() is a multiple of batchSize; since params is
			// cleared after each send, that happens exactly when it reaches batchSize. With 450
			// rows and a size of 200, batches go out after rows 200 and 400, and the remaining 50
			// are sent by the block after the loop.
			for (int i = 0; i < excelData.size(); i++) {
				params.add(excelData.get(i));
				this.owner.progressBar.setString((i + 1) + "/" + excelData.size());
				this.owner.progressBar.setValue(i + 1);
				if (params.size() % batchSize != 0)
					continue;
				// Every branch clears params after sending, so the next batch starts empty.
				if (this.owner.operation == OperationType.Insert) {
					this.owner.loadResults.addAll(insertRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Upsert) {
					this.owner.loadResults.addAll(upsertRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Update) {
					this.owner.loadResults.addAll(updateRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Delete) {
					this.owner.loadResults.addAll(deleteRows(params, columns));
					params.clear();
				}
				// The counters are recomputed from the whole result list after every batch, so
				// they show running totals.
				this.owner.successCountField.setText(successCount());
				this.owner.errorCountField.setText(failureCount());			
			}
			// Sends the final partial batch; with an empty sheet neither this nor the loop sends
			// anything.
			if (params.size() > 0) {
				if (this.owner.operation == OperationType.Insert) {
					this.owner.loadResults.addAll(insertRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Upsert) {
					this.owner.loadResults.addAll(upsertRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Update) {
					this.owner.loadResults.addAll(updateRows(params, columns));
					params.clear();
				}
				if (this.owner.operation == OperationType.Delete) {
					this.owner.loadResults.addAll(deleteRows(params, columns));
					params.clear();
				}
				this.owner.successCountField.setText(successCount());
				this.owner.errorCountField.setText(failureCount());
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.owner.loader.getContentPane(), e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// The reset runs whether or not an exception occurred, so the status always ends as
		// "Complete".
		this.owner.progressBar.setValue(0);
		this.owner.progressBar.setMaximum(0);
		this.owner.progressBar.setString("");
		this.owner.progressBar.setIndeterminate(false);
		this.owner.statusField.setText("Complete");
		this.owner.endTimeField.setText(formatter.format(new Date()));
		DataLoadTab.setInputsEnabled(this.owner, true);
	}

	/**
	 * Each result whose success flag is true is counted as a success.
	 */
	private String successCount() {
		// The pattern adds thousands separators, so 1234567 is shown as "1,234,567".
		int amount = 0;
		for (LoadResult cs : owner.loadResults) {
			if (cs.success) amount++;
		}
		return new DecimalFormat("###,###,###,###").format(amount);
	}

	/**
	 * Counts every entry whose success flag is false, including rows rejected before sending and
	 * rows failed because a whole call threw.
	 */
	private String failureCount() {
		int amount = 0;
		for (LoadResult cs : owner.loadResults) {
			if (!cs.success) amount++;
		}
		return new DecimalFormat("###,###,###,###").format(amount);
	}

	// Rows whose values all convert go to result; a row with an invalid value becomes a failure entry instead.
	private void collectRowErrors(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns, ArrayList<LinkedHashMap<String, Object>> result, ArrayList<LoadResult> failureList) {
		ArrayList<String> numberTypes = new ArrayList<String>();
		numberTypes.add("currency");
		numberTypes.add("double");
		numberTypes.add("int");

		// continue rowLoop stops at the first bad value, so a row gets at most one failure entry,
		// naming the first failing column in mapping order.
		rowLoop:
		for (LinkedHashMap<String, Object> row : params) {
			for (LicenseUtils col : columns) {
				Object data = row.get(col.mappingColumn);
				if (numberTypes.contains(col.fieldType)) {
					try {
						// The converted value is discarded; only whether conversion throws matters
						// here, and buildSObjects converts again.
						owner.toDecimalText(data);
					} 
					catch (Exception e) {
						LoadResult cs = new LoadResult(this.owner.loader);
						cs.success = false;
						cs.operation = owner.operation;
						cs.row = row;
						cs.error = col.fieldName + ": The numerical value is invalid.: " + data;
						failureList.add(cs);
						continue rowLoop;
					}
				}
				if ("date".equals(col.fieldType)) {
					try {
						owner.toDateText(data);
					} catch (Exception e) {
						e.printStackTrace();
						LoadResult cs = new LoadResult(this.owner.loader);
						cs.success = false;
						cs.operation = owner.operation;
						cs.row = row;
						cs.error = col.fieldName + ": The date is invalid.: " + data;
						failureList.add(cs);
						continue rowLoop;
					}
				}
				if ("datetime".equals(col.fieldType)) {
					try {
						owner.toDateTimeText(data);
					} 
					catch (Exception e) {
						LoadResult cs = new LoadResult(this.owner.loader);
						cs.success = false;
						cs.operation = owner.operation;
						cs.row = row;
						cs.error = col.fieldName + ": The datetime is invalid.: " + data;
						failureList.add(cs);
						continue rowLoop;
					}
				}
				if ("base64".equals(col.fieldType)) {
					try {
						// The cell is handed to toBase64File, and a failure is reported as an
						// invalid file path.
						owner.toBase64File(data);
					} catch (Exception e) {
						LoadResult cs = new LoadResult(this.owner.loader);
						cs.success = false;
						cs.operation = owner.operation;
						cs.row = row;
						cs.error = col.fieldName + ": The filepath is invalid.: " + data;
						failureList.add(cs);
						continue rowLoop;
					}
				}
			}
			// Reached only when every column converted. Callers pass their own result list as
			// failureList, so a batch's failures come before its server results.
			result.add(row);
		}
	}

	/**
	 * Builds one SObject per row with type owner.objectName. Each mapped column becomes a field
	 * element named after the field, or its name goes to nullFields when its converted text is
	 * empty.
	 */
	private ArrayList<SObject> buildSObjects(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns) {
		ArrayList<String> numberTypes = new ArrayList<String>();
		numberTypes.add("currency");
		numberTypes.add("double");
		numberTypes.add("int");
		ArrayList<SObject> sObjects = new ArrayList<SObject>();
		for (LinkedHashMap<String, Object> row : params) {
			SObject sObject = new SObject();
			sObject.setType(owner.objectName);
			ArrayList<MessageElement> fieldsToSet = new ArrayList<MessageElement>();
			ArrayList<String> nullFields = new ArrayList<String>();
			for (LicenseUtils col : columns) {
				Object data = row.get(col.mappingColumn);
				if (numberTypes.contains(col.fieldType)) {
					try {
						String str = owner.toDecimalText(data);
						if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
							nullFields.add(col.fieldName);
						else{
							MessageElement fieldValue = new MessageElement();
							fieldValue.setValue(str);
							fieldValue.setQName(new QName(col.fieldName));
							fieldsToSet.add(fieldValue);
						}
					}
					catch (Exception localException) {}
				}
				else if ("date".equals(col.fieldType)) {
					try {
						String str = owner.toDateText(data);
						if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
							nullFields.add(col.fieldName);
						else {
							MessageElement fieldValue = new MessageElement();
							fieldValue.setValue(str);
							fieldValue.setQName(new QName(col.fieldName));
							fieldsToSet.add(fieldValue);
						}
					} 
					catch (Exception localException1) {}
				}
				else if ("datetime".equals(col.fieldType)) {
					try {
						String str = owner.toDateTimeText(data);
						if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
							nullFields.add(col.fieldName);
						else {
							MessageElement fieldValue = new MessageElement();
							fieldValue.setValue(str);
							fieldValue.setQName(new QName(col.fieldName));
							fieldsToSet.add(fieldValue);
						}
					}
					catch (Exception localException2) {}
				}
				else if ("boolean".equals(col.fieldType)) {
					// Empty gives "false" and "1" gives "true"; any other text is true only when
					// it equals "true" ignoring case, so "0", "yes" or "TRUE " give "false". A
					// boolean field is never put in nullFields.
					String str = 
					AppExcelDataLoader.isEmptyValue(owner.loader, data) ? Boolean.toString(false) : data.toString().equals("1") ? Boolean.toString(true) : new Boolean(data.toString()).toString();
					MessageElement fieldValue = new MessageElement();
					fieldValue.setValue(str);
					fieldValue.setQName(new QName(col.fieldName));
					fieldsToSet.add(fieldValue);
				}
				else if ("id".equals(col.fieldType)) {
					// An id-typed column sets the record Id itself, not a field element, even when
					// the cell is empty.
					sObject.setId(owner.toText(data));
				}
				else if ("reference".equals(col.fieldType)) {
					String str = owner.toText(data);
					if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
						nullFields.add(col.fieldName);
					else {
						MessageElement fieldValue = new MessageElement();
						// without a lookup object, or when matching on an Id field, the value is set directly
						if(AppExcelDataLoader.isEmptyValue(owner.loader, col.lookupSObject) || (!(AppExcelDataLoader.isEmptyValue(owner.loader, col.lookupField)) && col.lookupField.startsWith("Id"))){
							fieldValue.setQName(new QName(col.fieldName));
							fieldValue.setValue(str);
						}
						else{
							// otherwise the related record is referenced through its lookup field
							fieldValue.setQName(new QName((String) owner.referenceFields.get(col.fieldName)));
							SObject referenceObject = new SObject();
							referenceObject.setType(col.lookupSObject.split(":")[0].trim());
							MessageElement idField = new MessageElement();
							idField.setQName(new QName(col.lookupField.split(":")[0].trim()));
							idField.setValue(str);
							referenceObject.set_any(new MessageElement[] { idField });
							try {
								fieldValue.setObjectValue(referenceObject);
							}catch(Exception e){}
						}
						fieldsToSet.add(fieldValue);
					}
				}
				else if ("base64".equals(col.fieldType)) {
					try {
						String str = owner.toBase64File(data);
						if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
							nullFields.add(col.fieldName);
						else {
							MessageElement fieldValue = new MessageElement();
							fieldValue.setValue(str);
							fieldValue.setQName(new QName(col.fieldName));
							fieldsToSet.add(fieldValue);
						}
					}
					catch (Exception localException3){}
				}
				else{

					// Every other type, such as text, is sent as the cell's text from toText.
					String str = owner.toText(data);
					if (AppExcelDataLoader.isEmptyValue(owner.loader, str))
						nullFields.add(col.fieldName);
					else {
						MessageElement fieldValue = new MessageElement();
						fieldValue.setValue(str);
						fieldValue.setQName(new QName(col.fieldName));
						fieldsToSet.add(fieldValue);
					}
				}
			}
			// Empty values are sent as explicit nulls only when the box is checked; otherwise
			// those fields are left out of the record.
			if (owner.insertNullBox.isSelected())
				sObject.setFieldsToNull(nullFields.toArray(new String[] {}));
			sObject.set_any(fieldsToSet.toArray(new MessageElement[] {}));
			sObjects.add(sObject);
		}

		return sObjects;
	}

	/**
	 * Results list the rejected rows first, then one entry per created record. saveResults[i]
	 * belongs to posParams.get(i), because create answers in the order records were sent.
	 */
	private ArrayList<LoadResult> insertRows(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns) {
		ArrayList<LoadResult> result = new ArrayList<LoadResult>();
		ArrayList<LinkedHashMap<String, Object>> posParams = new ArrayList<LinkedHashMap<String, Object>>();

		collectRowErrors(params, columns, posParams, result);
		try {
			if (posParams.size() > 0) {
				// One create call per batch; rows rejected by collectRowErrors are never sent.
				SaveResult saveResults[] = owner.loader.soapStub.create(buildSObjects(posParams, columns).toArray(new SObject[] {}));
				for (int i = 0; i < saveResults.length; i++) {
					LoadResult cs = new LoadResult(this.owner.loader);
					cs.row = posParams.get(i);
					cs.success = saveResults[i].isSuccess();
					cs.status = "Item Created";
					cs.recordId = saveResults[i].getId();
					cs.operation = owner.operation;
					try {
						// A successful result has no errors, so reading index 0 throws, is caught,
						// and error stays unset.
						cs.error = saveResults[i].getErrors()[0].getMessage();
					} catch (Exception localException) {
					}
					result.add(cs);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			for (int i = 0; i < posParams.size(); i++) {
				LoadResult cs = new LoadResult(this.owner.loader);
				cs.row = posParams.get(i);
				cs.success = false;
				cs.operation = owner.operation;
				cs.status = "Item Created";
				cs.error = e.toString();
				result.add(cs);
			}
		}
		return result;
	}

	private ArrayList<LoadResult> updateRows(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns) {
		ArrayList<LoadResult> result = new ArrayList<LoadResult>();
		ArrayList<LinkedHashMap<String, Object>> posParams = new ArrayList<LinkedHashMap<String, Object>>();
		collectRowErrors(params, columns, posParams, result);
		try {
			if (posParams.size() > 0) {

				// Same flow as insertRows, but recordId is not filled from the result here.
				SaveResult saveResults[] = owner.loader.soapStub.update(buildSObjects(posParams, columns).toArray(new SObject[] {}));
				for (int i = 0; i < saveResults.length; i++) {
					LoadResult cs = new LoadResult(this.owner.loader);
					cs.row = posParams.get(i);
					cs.success = saveResults[i].isSuccess();
					cs.status = "Item Updated";
					cs.operation = owner.operation;
					try {
						// A successful result has no errors, so reading index 0 throws and error
						// stays unset.
						cs.error = saveResults[i].getErrors()[0].getMessage();
					} catch (Exception localException) {
					}
					result.add(cs);
				}
			}
		} 
		catch (Exception e) {
			for (int i = 0; i < posParams.size(); i++) {
				LoadResult cs = new LoadResult(this.owner.loader);
				cs.row = posParams.get(i);
				cs.success = false;
				cs.operation = owner.operation;
				cs.status = "Item Updated";
				cs.error = e.toString();
				result.add(cs);
			}
		}
		return result;
	}

	private ArrayList<LoadResult> upsertRows(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns) {
		ArrayList<LoadResult> result = new ArrayList<LoadResult>();
		ArrayList<LinkedHashMap<String, Object>> posParams = new ArrayList<LinkedHashMap<String, Object>>();
		collectRowErrors(params, columns, posParams, result);
		try {
			if (posParams.size() > 0) {
				// The matching key is the combo item text before ":", as checked in
				// actionPerformed; isCreated picks "Item Created" or "Item Updated".
				UpsertResult saveResults[] = owner.loader.soapStub.upsert(owner.upsertKeyCombo.getSelectedItem().toString().split(":")[0].trim(), buildSObjects(posParams, columns).toArray(new SObject[] {}));
				for (int i = 0; i < saveResults.length; i++) {
					LoadResult cs = new LoadResult(this.owner.loader);
					cs.row = posParams.get(i);
					cs.success = saveResults[i].isSuccess();
					cs.status = saveResults[i].isCreated() ? "Item Created" : "Item Updated";
					cs.recordId = saveResults[i].getId();
					cs.operation = owner.operation;
					try {
						cs.error = saveResults[i].getErrors()[0].getMessage();
					} 
					catch (Exception localException) {
					}
					result.add(cs);
				}
			}
		} 
		catch (Exception e) {
			for (int i = 0; i < posParams.size(); i++) {
				LoadResult cs = new LoadResult(this.owner.loader);
				cs.row = posParams.get(i);
				cs.success = false;
				cs.operation = owner.operation;
				// When the call itself fails, the status is left empty, since neither creation nor
				// update happened.
				cs.status = "";
				cs.error = e.toString();
				result.add(cs);
			}
		}
		return result;
	}

	/**
	 * Unlike the other operations there is no conversion check; every row of the batch goes into
	 * one delete call.
	 */
	private ArrayList<LoadResult> deleteRows(ArrayList<LinkedHashMap<String, Object>> params, ArrayList<LicenseUtils> columns) {
		ArrayList<LoadResult> result = new ArrayList<LoadResult>();
		try {
			// record ids are read from the first mapped column
			ArrayList<String> keys = new ArrayList<String>();
			for (LinkedHashMap<String, Object> row : params) {
				Object data = row.get(columns.get(0).mappingColumn);
				// An empty cell gives a null id in the array.
				keys.add(data == null	? null : data.toString());
			}
			DeleteResult deleteResults[] = owner.loader.soapStub.delete(keys.toArray(new String[] {}));
			for (int i = 0; i < deleteResults.length; i++) {
				LoadResult cs = new LoadResult(this.owner.loader);
				// deleteResults[i] is matched to params.get(i) by position, in the order the ids
				// were sent.
				cs.row = params.get(i);
				cs.success = deleteResults[i].isSuccess();
				cs.status = "Item Deleted";
				cs.operation = owner.operation;
				try {
					cs.error = deleteResults[i].getErrors()[0].getMessage();
				} 
				catch (Exception localException) {
				}
				result.add(cs);
			}
		} 
		catch (Exception e) {
			for (int i = 0; i < params.size(); i++) {
				LoadResult cs = new LoadResult(this.owner.loader);
				cs.row = params.get(i);
				cs.success = false;
				cs.operation = owner.operation;
				cs.status = "Item Deleted";
				cs.error = e.toString();
				result.add(cs);
			}
		}
		return result;
	}
}
