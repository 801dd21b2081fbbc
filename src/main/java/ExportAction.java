/*
 * Exports the chosen metadata types to a local directory. On a click it asks MetadataSelectDialog
 * for the types, asks for a target directory, confirms, then starts itself as a thread. run()
 * downloads through MetadataDownloader using the connection and progress bar held by the
 * AppObjDescripter. The "MetaDir" value in AppSettings links runs: the constructor starts the
 * chooser there, and a successful run stores the chosen directory. selectedTypes and fileChooser
 * are set on the event thread before run() reads them.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

@SuppressWarnings("rawtypes")
final class ExportAction implements ActionListener, Runnable {

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			// A null or empty list from the selection dialog ends the action quietly. The cancel
			// button produces the empty case.
			if ((selectedTypes = new MetadataSelectDialog(descriptor, (byte) 0).showDialog()) == null
					|| selectedTypes.size() == 0) {
				return;
			}
		} catch (Throwable t) {
			// An exception while building or showing the selection dialog is reported, and nothing
			// is exported.
			JOptionPane.showMessageDialog(descriptor.getContentPane(), t.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (fileChooser.showSaveDialog(descriptor.getContentPane()) == JFileChooser.APPROVE_OPTION) {
			int choice = JOptionPane.showConfirmDialog(descriptor.getContentPane(), "start to Download Metadata",
					"Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				// The download runs off the event thread; run() shares selectedTypes and
				// fileChooser with this thread.
				new Thread(this).start();
			}
		}
	}

	@Override
	public final void run() {
		// The export button stays disabled for the whole download, so a second export can't start
		// while this one runs.
		descriptor.exportButton.setEnabled(false);
		try {
			MetadataDownloader downloader = new MetadataDownloader();
			downloader.download(descriptor.dataService.metadataStub, fileChooser.getSelectedFile(), selectedTypes,
					descriptor.dataService.apiVersion, descriptor.progressBar);
		} catch (Exception exception) {
			// On failure the progress bar is reset and the button enabled again; neither the
			// completion message nor the MetaDir save follows.
			descriptor.progressBar.setValue(0);
			descriptor.progressBar.setStringPainted(false);
			descriptor.progressBar.setIndeterminate(false);
			JOptionPane.showMessageDialog(descriptor.getContentPane(), exception.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			descriptor.exportButton.setEnabled(true);
			return;
		}
		descriptor.exportButton.setEnabled(true);
		// The button is enabled again before the completion message. That message is modal, so the
		// setting below is saved only after the user dismisses it.
		JOptionPane.showMessageDialog(descriptor.getContentPane(), "Export has completed.", "Information",
				JOptionPane.INFORMATION_MESSAGE);
		// Storing the chosen directory makes the next ExportAction's chooser open there.
		AppSettings.getInstance().getOthers().put("MetaDir", fileChooser.getSelectedFile().getAbsolutePath());
		AppSettings.getInstance().saveOthers();
	}

	/**
	 * Builds a chooser that accepts exactly one directory.
	 */
	private ExportAction(AppObjDescripter descripter) {
		this.descriptor = descripter;
		this.fileChooser = new JFileChooser();
		this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.fileChooser.setMultiSelectionEnabled(false);
		this.fileChooser.setToolTipText("Select the directory to save");
		this.fileChooser.setDialogTitle("Select the directory to save");

		String initialMetaDir;
		File metadir;
		// If a saved "MetaDir" exists, the chooser starts in that directory, or in the parent of
		// an existing non-directory. A missing key or a path that no longer exists leaves the
		// chooser's default directory.
		if ((initialMetaDir = (String) AppSettings.getInstance().getOthers().get("MetaDir")) != null
				&& (metadir = new File(initialMetaDir)).exists()) {
			if (metadir.isDirectory()) {
				this.fileChooser.setCurrentDirectory(metadir);
			} else {
				this.fileChooser.setCurrentDirectory(metadir.getParentFile());
			}
		}
	}

	/**
	 * This is the only constructor outside the class; it delegates, and the byte argument is not
	 * read.
	 */
	ExportAction(AppObjDescripter descripter, byte unused) {
		this(descripter);
	}

	private JFileChooser fileChooser;
	private List selectedTypes;
	
	private AppObjDescripter descriptor;
	
}
