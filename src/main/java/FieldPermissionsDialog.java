/*
 * Shows a table of how each profile can edit and read the fields of one object. A click starts
 * run() on a new thread. run() retrieves all profiles together with that object through the
 * Metadata API, polling until the request finishes. It unzips the profile files into a temporary
 * directory and loads their field permissions into the fieldpermissions table on the connection's
 * database. drawProfilePermissions then pivots that table into an HTML grid with one column pair
 * per profile. The dialog is finally shown modally, and the caller's progress bar and button are
 * updated around the work.
 */
import com.sforce.soap._2006._04.metadata.AsyncRequestState;
import com.sforce.soap._2006._04.metadata.AsyncResult;
import com.sforce.soap._2006._04.metadata.FileProperties;
import com.sforce.soap._2006._04.metadata.ListMetadataQuery;
import com.sforce.soap._2006._04.metadata.MetadataBindingStub;
import com.sforce.soap._2006._04.metadata.PackageTypeMembers;
import com.sforce.soap._2006._04.metadata.RetrieveMessage;
import com.sforce.soap._2006._04.metadata.RetrieveRequest;
import com.sforce.soap._2006._04.metadata.RetrieveResult;
import com.sforce.soap._2006._04.metadata._package;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public final class FieldPermissionsDialog extends JDialog implements ActionListener, Runnable {

	/**
	 * Supplies apiVersion, metadataStub and dbConnection to both the retrieval and the table
	 * queries.
	 */
	private SalesforceConnection	describeService;
	private String			objectName;

	private JFrame			frame;
	private JProgressBar	progressBar;
	private JButton			execButton;

	/**
	 * Each click starts a new worker thread; run() disables the button, which keeps clicks from
	 * overlapping.
	 */
	public void actionPerformed(ActionEvent e) {
		new Thread(this).start();
	}

	@Override
	public void run() {
		this.execButton.setEnabled(false);
		try {
			// The version string must parse as a number. For example, "22.0" is rejected here and
			// "23.0" passes.
			if (Double.parseDouble(describeService.apiVersion) <= 22.0)
				throw new Exception("requires apiversion 23.0 later");

			this.progressBar.setIndeterminate(true);
			this.progressBar.setStringPainted(true);
			this.progressBar.setString("Now Processing ProfilePermissions");
			frame.repaint();
			retrieveProfilePermissions();
			drawProfilePermissions();
			this.progressBar.setIndeterminate(false);
			this.progressBar.setString("");
			frame.repaint();

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Shifting left by one and dividing by three gives two thirds of each screen
			// dimension. For example, a 1920x1080 screen gives a 1280x720 dialog.
			super.setPreferredSize(new Dimension((screenSize.width << 1) / 3, (screenSize.height << 1) / 3));
			super.pack();
			super.setResizable(false);
			super.setLocationRelativeTo(frame);
			super.setModal(true);
			// Because the dialog is modal, this call blocks the worker thread until the dialog
			// closes. The button is therefore re-enabled only after the user closes the table.
			super.setVisible(true);
		} catch (Exception e) {
			// A failure at any step, including the version check, is shown, and the dialog is not
			// displayed.
			JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			this.progressBar.setIndeterminate(false);
			this.progressBar.setString("");
		}
		this.execButton.setEnabled(true);
	}

	/**
	 * frame must be non-null because its icon is copied here. Closing the dialog disposes it, and
	 * run() rebuilds its content each time.
	 */
	public FieldPermissionsDialog(String objName, JFrame frame, SalesforceConnection describeService, JProgressBar progressBar,
			JButton button) {
		this.execButton = button;
		this.progressBar = progressBar;
		this.describeService = describeService;
		this.objectName = objName;
		this.frame = frame;
		super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		super.setTitle("FieldPermissions");
		super.setIconImage(frame.getIconImage());
	}

	/**
	 * Reads the fieldpermissions table filled by retrieveProfilePermissions, so it must run after
	 * that method. The first query fixes the profile order used for both the SQL columns and the
	 * header cells.
	 */
	private void drawProfilePermissions() throws SQLException {
		ArrayList<String> profiles = new ArrayList<String>();
		ResultSet result = describeService.dbConnection.createStatement().executeQuery(
				"select distinct profile,upper(profile) from fieldpermissions order by profile");
		while (result.next()) {
			profiles.add(result.getString(1));
		}
		result.getStatement().close();

		// The second query pivots rows into one row per field. For profiles A and B, the columns
		// are field, editable1, readable1, editable2 and readable2. max() picks the single
		// matching value per profile and leaves null where a profile has no entry for that field.
		ArrayList<ArrayList<String>> records = new ArrayList<ArrayList<String>>();
		StringBuffer sb = new StringBuffer();
		sb.append("select field \n");
		int cnt = 1;
		for (String profile : profiles) {
			// profile names are embedded as SQL literals, so quotes must be doubled
			String quoted = profile.replace("'", "''");
			sb.append(" ,max(case when profile = '" + quoted + "' then EDITABLE end ) as editable" + cnt + "\n");
			sb.append(" ,max(case when profile = '" + quoted + "' then READABLE end ) as readable" + cnt + "\n");
			cnt++;
		}
		sb.append(" from fieldpermissions group by field order by upper(field)");
		result = describeService.dbConnection.createStatement().executeQuery(sb.toString());
		while (result.next()) {
			ArrayList<String> rec = new ArrayList<String>();
			// Every column is copied as a string, including the field name in column 1. This keeps
			// each row aligned with the two header rows.
			for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
				rec.add(result.getString(i));
			}
			records.add(rec);
		}
		result.getStatement().close();

		StringBuffer table = new StringBuffer();
		table.append("<html><body><table border=1>\n");
		table.append("<tr>\n");
		table.append("  <td rowspan=2 bgcolor=#99ccff>field</td>\n");
		for (String profile : profiles) {
			table.append("  <td colspan=2 bgcolor=#99ccff>" + profile + "</td>\n");
		}
		table.append("</tr>\n");
		table.append("<tr>\n");
		for (String profile : profiles) {
			table.append("  <td bgcolor=#99ccff>editable</td>\n");
			table.append("  <td bgcolor=#99ccff>readable</td>\n");
		}
		table.append("</tr>\n");
		for (ArrayList<String> rec : records) {
			table.append("<tr>\n");
			for (String field : rec) {
				// The Boolean(String) constructor yields true only for "true" ignoring case. So
				// granted permissions are shown in blue, while "false", null and field names are
				// drawn plainly.
				if (new Boolean(field)) {
					table.append("  <td><font color=blue>" + field + "</font></td>\n");
				} else {
					table.append("  <td>" + field + "</td>\n");
				}
			}
			table.append("</tr>\n");
		}
		table.append("</table></body></html>");

		// Runs on every retrieval, so the content pane is emptied first and holds only this table.
		super.getContentPane().removeAll();
		super.getContentPane().setLayout(new BorderLayout());

		JEditorPane editPane = new JEditorPane();
		editPane.setContentType("text/html");
		editPane.setText(table.toString());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(editPane, BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setLocation(0, 0);
		super.getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Fills fieldpermissions for objectName and commits, or throws. It polls at most the number of
	 * times set by the loop below.
	 */
	private void retrieveProfilePermissions() throws Exception {
		List<PackageTypeMembers> ptmList = new ArrayList<PackageTypeMembers>();
		PackageTypeMembers ptm = new PackageTypeMembers();
		ptm.setName("Profile");
		ListMetadataQuery listMetadataQuery = new ListMetadataQuery();
		listMetadataQuery.setType("Profile");

		List<String> profileList = new ArrayList<String>();
		// Lists every profile name in the org so that each one is included in the retrieve
		// package. A null result leaves the Profile member list empty.
		FileProperties[] fileProperties = describeService.metadataStub.listMetadata(
				new ListMetadataQuery[] { listMetadataQuery }, new Double(describeService.apiVersion));

		if (fileProperties != null) {
			for (FileProperties fileProperty : fileProperties) {
				profileList.add(fileProperty.getFullName());
			}
		}
		ptm.setMembers(profileList.toArray(new String[profileList.size()]));
		ptmList.add(ptm);

		// Retrieving the object together with the profiles is what makes the returned profile
		// files include that object's field permissions.
		ptm = new PackageTypeMembers();
		ptm.setName("CustomObject");
		ptm.setMembers(new String[] { objectName });
		ptmList.add(ptm);

		_package p = new _package();

		p.setTypes(ptmList.toArray(new PackageTypeMembers[ptmList.size()]));
		p.setVersion(describeService.apiVersion);

		RetrieveRequest retrieveRequest = new RetrieveRequest();
		retrieveRequest.setApiVersion(Double.parseDouble(describeService.apiVersion));
		retrieveRequest.setUnpackaged(p);

		AsyncResult asyncResult = describeService.metadataStub.retrieve(retrieveRequest);
		RetrieveResult result = null;
		// The loop condition checks poll before incrementing it, so it runs 302 times: poll values
		// 0 to 300 pass, and 301 stops. That gives up to about 906 seconds of 3-second waits
		// before the timeout exception.
		int poll = 0;
		MetadataBindingStub binding = describeService.metadataStub;

		do {
			AsyncResult[] asyncResults = binding.checkStatus(new String[] { asyncResult.getId() });
			asyncResult = asyncResults[0];
			if (asyncResult.isDone()) {
				// A finished request in any state other than Completed is turned into an exception
				// carrying its status code and message.
				if (asyncResult.getState() != AsyncRequestState.Completed) {
					throw new Exception(asyncResult.getStatusCode() + " msg: " + asyncResult.getMessage());
				}

				result = binding.checkRetrieveStatus(asyncResult.getId());
				StringBuilder messages = new StringBuilder();
				if (result.getMessages() != null) {
					for (RetrieveMessage message : result.getMessages()) {
						messages.append(message.getFileName()).append(" - ").append(message.getProblem()).append("\n");
					}
				}
				// A unique temporary file is created and then replaced with a directory of the
				// same name. This gives the extraction a fresh, private directory.
				File resultsDir = File.createTempFile("temp", Long.toString(System.nanoTime()));
				if (!(resultsDir.delete())) {
					throw new IOException("Could not delete temp file: " + resultsDir.getAbsolutePath());
				}
				if (!resultsDir.mkdir()) {
					throw new IOException("Could not create temp directory: " + resultsDir.getAbsolutePath());
				}

				File zipFile = new File(resultsDir, "metadata.zip");
				byte[] zipBytes = result.getZipFile();

				OutputStream os = new BufferedOutputStream(new FileOutputStream(zipFile));
				try {
					os.write(zipBytes);
				} finally {
					os.close();
				}
				// unzip removes the leading "unpackaged/" from entry names, so the profile files
				// land directly in resultsDir/profiles.
				unzip(resultsDir, zipFile);

				try {
					// The table is dropped and recreated on every run, so it holds only the
					// profiles from this retrieval.
					describeService.dbConnection.createStatement().execute("drop table if exists fieldpermissions");
					describeService.dbConnection
							.createStatement()
							.execute(
									"create table fieldpermissions(profile varchar, field varchar , editable varchar , readable varchar)");

					File profilesDir = new File(resultsDir, "profiles");
					for (File childFile : profilesDir.listFiles()) {
						// The profile name is the file name before its first dot, URL-decoded. For
						// example, "My%20Profile.profile" becomes "My Profile".
						String profileName = childFile.getName().split("\\.")[0];
						profileName = URLDecoder.decode(profileName, "UTF-8");

						DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
						// With this feature set, the parser rejects any profile file that contains
						// a DOCTYPE declaration.
						builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						DocumentBuilder builder = builderFactory.newDocumentBuilder();
						Document document = builder.parse(childFile);
						XPath xPath = XPathFactory.newInstance().newXPath();
						NodeList permissions = (NodeList) xPath.evaluate("/Profile/fieldPermissions", document,
								XPathConstants.NODESET);

						PreparedStatement ps = describeService.dbConnection
								.prepareStatement("insert into fieldpermissions values ( ? , ? , ? , ? )");
						for (int pindex = 0; pindex < permissions.getLength(); pindex++) {
							ps.setString(1, profileName);
							// Keeps the part after the first dot of the qualified field name. For
							// example, "Account.Name" is stored as "Name".
							ps.setString(2, xPath.evaluate("field", permissions.item(pindex)).split("\\.")[1]);
							ps.setString(3, xPath.evaluate("editable", permissions.item(pindex)));
							ps.setString(4, xPath.evaluate("readable", permissions.item(pindex)));
							ps.executeUpdate();
							ps.clearParameters();
						}
						ps.close();
					}
				} finally {
					// The temporary directory is removed whether or not loading succeeded.
					deleteRecursively(resultsDir);
				}
				// The commit runs only after every profile file has been inserted and the
				// directory removed; any exception earlier skips it.
				describeService.dbConnection.commit();
				return;
			} else {
				// The request is not done yet, so the loop waits 3 seconds before checking again.
				Thread.sleep(3 * 1000L);
			}
		} while (poll++ <= 100 * 3);

		throw new Exception("Request timed out.  If this is a large set "
				+ "of metadata components, check that the time allowed "
				+ "by MAX_NUM_POLL_REQUESTS is sufficient.");
	}

	/**
	 * Extracts every entry of zipfile under targetDir, creating parent directories as needed. Each
	 * entry is copied one byte at a time through buffered streams.
	 */
	private static void unzip(File targetDir, File zipfile) throws IOException {
		ZipFile zf = new ZipFile(zipfile);
		File baseDir = targetDir.getCanonicalFile();
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			// The "unpackaged/" prefix is removed so paths are relative to targetDir.
			String name = ze.getName().replaceAll("^unpackaged/", "");
			File target = new File(targetDir, name).getCanonicalFile();
			// Both paths are canonical, so an entry whose name resolves outside targetDir, such as
			// one containing "..", stops extraction with an exception.
			if (!target.toPath().startsWith(baseDir.toPath())) {
				zf.close();
				throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
			}
			if (!(target.getParentFile().exists())) {
				target.getParentFile().mkdirs();
			}
			OutputStream outstr = new BufferedOutputStream(new FileOutputStream(target));
			InputStream instr = new BufferedInputStream(zf.getInputStream(ze));
			try {
				int data;
				while ((data = instr.read()) != -1) {
					outstr.write(data);
				}
			} finally {
				outstr.close();
				instr.close();
			}
		}
		try {
			// A failure while closing the archive after all entries are written is ignored.
			zf.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Deletes a file, or empties a directory depth-first and then deletes it. A path that does not
	 * exist is left alone.
	 */
	private static void deleteRecursively(File target) {
		if (!(target.exists())) {
			return;
		}

		if (target.isFile()) {
			target.delete();
		}
		if (target.isDirectory()) {
			File[] files = target.listFiles();
			for (int i = 0; i < files.length; ++i) {
				deleteRecursively(files[i]);
			}
			target.delete();
		}
	}
}
