/*
 * Holds static helpers of two kinds. One kind copies a JTable as an HTML table to the system
 * clipboard for pasting into a spreadsheet. The other keeps the license state in user-root
 * Preferences, under names and values built from SHA-1 hex that is reversed and then passed
 * through a character substitution. isLicenseValid accepts a registered key first; otherwise it
 * falls back to a 30-day trial counted from a first-run timestamp, with the hostname kept in
 * AppSettings.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.HashMap;

public class LicenseUtils {

	public String mappingColumn;
	public String fieldName;
	public String fieldType;
	public String lookupSObject;
	public String lookupField;

	public LicenseUtils(final AppExcelDataLoader app) {
	}

	/**
	 * ヘッダー付きでテーブルの内容をHTML形式でクリップボードにコピーする
	 * 
	 * @param table
	 *            コピー元のテーブル
	 */
	public static void copyTableWithHeaderToClipboard(final javax.swing.JTable table) {
		//コピー先
		final String template =
				"<html>\n"
						+ "<head>\n"
						+ "<meta http-equiv=Content-Type content=\"text/html; charset=shift_jis\">\n"
						+ "<style>\n"
						+ ("ja".equals(System.getProperty("user.language")) ? "BODY, TH, TD { font-family: 'ＭＳ Ｐゴシック'; }\n" : "")
						+ "br           {mso-data-placement:same-cell;}\n"
						+ ".xl24        {mso-style-parent:style0;\n"
						+ "              white-space:nowrap;\n"
						+ "              mso-number-format:\"\\@\";}\n"
						+ "</style>\n"
						+ "</head>\n"
						+ "<body>\n"
						+ "<table border=1>\n"
						+ "$1\n"
						+ "</table>\n"
						+ "</body>\n"
						+ "</html>";
		//コピー元
		if (table == null) {
			// A null table leaves the clipboard unchanged.
			return;
		}

		// Indexes run in view order from 0 to count-1; for an empty table indexRange returns empty
		// arrays, so only a header row of no cells is written.
		final int[] rowIndexes = indexRange(0, table.getRowCount() - 1);
		final int[] columnIndexes = indexRange(0, table.getColumnCount() - 1);
		final StringWriter body = new StringWriter();
		body.write("<tr>\n");
		for (int j = 0; j < columnIndexes.length; j++) {
			// The xl24 class from the template sets nowrap and a text number format, so a
			// spreadsheet keeps the pasted header text as it is.
			body.write("<th class=xl24 style=background-color:#99CCFF;font-weight:normal;>");
			final String columnName = table.getColumnName(columnIndexes[j]);
			// Escaping happens in order: < and > first, so the <br> and span tags added after them
			// are not escaped. Newlines then become <br>, which the br style keeps in the same
			// cell. Each space then becomes a spacerun span, so runs of spaces survive the paste.
			body.write(
					(columnName == null ? "" : columnName).replaceAll("<", "&lt;")
							.replaceAll(">", "&gt;").replaceAll("\n", "<br>").replaceAll(" ", "<span style='mso-spacerun:yes'>&nbsp;</span>"));
			body.write("</th>");
		}
		body.write("</tr>\n");

		for (int i = 0; i < rowIndexes.length; i++) {
			body.write("<tr>\n");
			for (int j = 0; j < columnIndexes.length; j++) {
				// View indexes are converted to model indexes, so a sorted or reordered table
				// copies the values in the order they are shown.
				final int row = table.convertRowIndexToModel(rowIndexes[i]);
				final int column = table.convertColumnIndexToModel(columnIndexes[j]);
				final Object value = table.getModel().getValueAt(row, column);
				// A null value gives an empty cell; any other value goes through string
				// concatenation, which calls its toString.
				final String strValue = value == null ? "" : (value + "");
				// For example, a 300-character value gets a plain <td>, while a 255-character
				// value still gets class xl24.
				if (strValue.length() > 255) {
					// 255文字を超える値には文字列書式を適用しない
					body.write("<td>");
				} else {
					body.write("<td class=xl24>");
				}

				body.write(strValue.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>")
						.replaceAll(" ", "<span style='mso-spacerun:yes'>&nbsp;</span>"));
				body.write("</td>");
			}
			body.write("\n</tr>\n");
		}

		// String.replace substitutes $1 literally, so a $ inside cell text is not read as a group
		// reference.
		final String data = template.replace("$1", body.toString());
		//貼り付け先
		final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The HTML is placed as a plain string selection with no clipboard owner.
		cb.setContents(new StringSelection(data), null);
	}

	/**
	 * ヘッダーなしでテーブルの内容をHTML形式でクリップボードにコピーする
	 * 
	 * @param table
	 *            コピー元のテーブル
	 */
	public static void copyTableToClipboard(final javax.swing.JTable table) {
		//コピー先
		final String template =
				"<html>\n"
						+ "<head>\n"
						+ "<meta http-equiv=Content-Type content=\"text/html; charset=shift_jis\">\n"
						+ "<style>\n"
						+ ("ja".equals(System.getProperty("user.language")) ? "BODY, TH, TD { font-family: 'ＭＳ Ｐゴシック'; }\n" : "")
						+ "br           {mso-data-placement:same-cell;}\n"
						+ ".xl24        {mso-style-parent:style0;\n"
						+ "              white-space:nowrap;\n"
						+ "              mso-number-format:\"\\@\";}\n"
						+ "</style>\n"
						+ "</head>\n"
						+ "<body>\n"
						+ "<table border=1>\n"
						+ "$1\n"
						+ "</table>\n"
						+ "</body>\n"
						+ "</html>";
		//コピー元
		if (table == null) {
			// Same as the header version, but with no header row, and every cell gets class xl24
			// whatever its length.
			return;
		}

		final int[] rowIndexes = indexRange(0, table.getRowCount() - 1);
		final int[] columnIndexes = indexRange(0, table.getColumnCount() - 1);
		final StringWriter body = new StringWriter();
		for (int i = 0; i < rowIndexes.length; i++) {
			body.write("<tr>\n");
			for (int j = 0; j < columnIndexes.length; j++) {
				final int row = table.convertRowIndexToModel(rowIndexes[i]);
				final int column = table.convertColumnIndexToModel(columnIndexes[j]);
				final Object value = table.getModel().getValueAt(row, column);
				final String strValue = value == null ? "" : (value + "");

				body.write("<td class=xl24>");
				body.write(strValue.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>")
						.replaceAll(" ", "<span style='mso-spacerun:yes'>&nbsp;</span>"));
				body.write("</td>");
			}
			body.write("</tr>\n");
		}

		final String data = template.replace("$1", body.toString());
		//貼り付け先
		final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(new StringSelection(data), null);
	}

	/**
	 * begin から end までの連番を返す
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	private static int[] indexRange(final int begin, final int end) {
		// For example, begin 0 and end 2 give len 3 and {0,1,2}, while end -1 (no rows) gives len
		// 0 and an empty array.
		final int len = (end - begin + 1);
		if (len <= 0) {
			return new int[0];
		}
		final int[] range = new int[len];
		for (int i = 0; i < range.length; i++) {
			range[i] = i + begin;
		}
		return range;
	}

	public static boolean isLicenseValid(final java.util.Date now) {
		// A registered key returns true without touching the trial state.
		if (isRegistered()) {
			return true;
		}
		// checkTrialPeriod runs once for the printout and again for the result, and its first run
		// can store the start date and hostname.
		System.out.println(now);
		System.out.println(checkTrialPeriod(now));
		if (checkTrialPeriod(now)) {
			return true;
		}
		return false;
	}

	public static void registerLicense(final String licenseKey) {
		final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		// A key is accepted only if it equals the value derived for the null argument; it is
		// stored encoded, under a preference name derived from a fixed string.
		if (LicenseUtils.deriveLicenseKey(null).equals(licenseKey)) {
			prefs.put(LicenseUtils.deriveLicenseKey("山田太郎"), LicenseUtils.encodeKey(licenseKey));
		} else {
			// The checked Exception is thrown undeclared, so handlers that catch only
			// RuntimeException do not catch it; its message is "Invalid License Key".
			LicenseUtils.<RuntimeException> throwUnchecked(new Exception("Invalid License Key"));
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま送出する
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwUnchecked(final Throwable t) throws E {
		// Erasure makes the cast to E a no-op at runtime, so t is thrown unchanged.
		throw (E) t;
	}

	public static boolean isRegistered() {

		final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		// A missing preference gives an empty string, which decodes to empty and can never equal
		// the 40-character derived key.
		final String key = prefs.get(LicenseUtils.deriveLicenseKey("山田太郎"), "");
		if (LicenseUtils.deriveLicenseKey(null).equals(LicenseUtils.decodeKey(key))) {
			return true;
		}
		return false;
	}

	private static boolean checkTrialPeriod(final java.util.Date now) {

		// The trial start lives in Preferences and the hostname in AppSettings' others map; which
		// of them exist decides among three cases.
		final String hostname = (String) AppSettings.getInstance().getOthers().get("hostname");
		final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
		final String key = deriveLicenseKey("SALESFORCETOOL");

		String startDate = prefs.get(key, "");
		// First run, with neither value present: now is formatted, reversed, encoded and stored,
		// then the local hostname is saved and the trial is granted. A failure in the hostname
		// lookup or the save is ignored, because the start date is already stored.
		if (startDate.isEmpty() && hostname == null) {
			final java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
			final String datestr = fmt.format(now);
			prefs.put(key, encodeKey(reverseString(datestr)));
			try {
				final String host = java.net.InetAddress.getLocalHost().getHostName();
				AppSettings.getInstance().getOthers().put("hostname", host);
				AppSettings.getInstance().saveOthers();
			} catch (Exception ee) {}
			return true;
		} else if (startDate.isEmpty()) {
			try {
				final String host = java.net.InetAddress.getLocalHost().getHostName();
				if (host.equals(hostname)) {
					return false;
				}
				AppSettings.getInstance().getOthers().put("hostname", host);
				AppSettings.getInstance().saveOthers();
			} catch (Exception ee) {
			}
			return true;
		} else {
			// 30日前の日時と開始日時を比較する
			final java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
			// 30*24*60*60 is 2,592,000, which fits in an int; the long 1000l makes the final
			// product 2,592,000,000 ms a long. The cutoff uses the same pattern as the stored
			// start.
			final String nowstr = fmt.format(new java.util.Date(now.getTime() - 30 * 24 * 60 * 60 * 1000l));
			// The pattern's fixed-width fields run from year to second, so string order matches
			// time order, and the trial holds while the decoded, re-reversed start is later than
			// now minus 30 days.
			if (nowstr.compareTo(reverseString(decodeKey(startDate))) < 0) {
				return true;
			}
		}
		return false;
	}

	private static String encodeKey(final String key) {
		// Each character found in in is replaced by the character at the same position in out; any
		// other character, such as upper case or non-ASCII, passes through unchanged, so the
		// length is kept.
		final String in = "abcdefghijklmkopqrstuvwxyz0123456789/-:_";
		final String out = "b7c5d1wx/3y6:t2ufg-4ko9pq8j_k0lmzairhsve";
		final HashMap<String, Character> map = new HashMap<String, Character>();
		for (int i = 0; i < in.length(); i++) {
			map.put(Character.toString(in.charAt(i)), out.charAt(i));
		}

		final char[] ret = key.toCharArray();
		for (int i = 0; i < ret.length; i++) {
			if (map.get(Character.toString(ret[i])) != null) {
				ret[i] = map.get(Character.toString(ret[i]));
			}
		}
		return new String(ret);
	}

	private static String decodeKey(final String key) {
		// Builds the reverse mapping by swapping the roles of the same two strings that encodeKey
		// uses.
		final String out = "abcdefghijklmkopqrstuvwxyz0123456789/-:_";
		final String in = "b7c5d1wx/3y6:t2ufg-4ko9pq8j_k0lmzairhsve";
		final HashMap<String, Character> map = new HashMap<String, Character>();
		for (int i = 0; i < in.length(); i++) {
			map.put(Character.toString(in.charAt(i)), out.charAt(i));
		}

		final char[] ret = key.toCharArray();
		for (int i = 0; i < ret.length; i++) {
			if (map.get(Character.toString(ret[i])) != null) {
				ret[i] = map.get(Character.toString(ret[i]));
			}
		}
		return new String(ret);
	}

	private static String deriveLicenseKey(final String user) {
		String user2 = user;
		// A null user stands for a fixed combined string.
		if (user == null) {
			final StringBuffer sb = new StringBuffer();
			sb.append("SALESFORCETOOL");
			sb.append("山田太郎");
			user2 = sb.toString();
		}
		// SHA-1 hex has 40 characters, and neither reversing nor substituting changes the length,
		// so every derived key is 40 characters long.
		return encodeKey(reverseString(sha1Hex(user2)));
	}

	private static String sha1Hex(final String string) {
		MessageDigest md = null;
		try {
			// "SHA" is the standard JCA name for SHA-1.
			md = java.security.MessageDigest.getInstance("SHA");
		} catch (Exception e) {
		}
		// getBytes uses the platform default charset, so the keys derived from the fixed non-ASCII
		// input depend on that charset.
		md.update(string.getBytes());
		final byte[] digest = md.digest();
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			final int v = digest[i] & 0xff;
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1; for
			// example, byte 0x0a becomes 0x10a, which gives "10a" and then "0a".
			sb.append(Integer.toString(v + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	private static String reverseString(final String string) {
		// Null or empty input returns null rather than an empty string.
		if ((string == null) || (string.isEmpty())) {
			return null;
		}
		final char[] ary = string.toCharArray();
		final StringBuffer sb = new StringBuffer();
		for (int i = ary.length - 1; i >= 0; i--) {
			sb.append(Character.toString(ary[i]));
		}
		return sb.toString();
	}

	/**
	 * @param splitPane
	 *            ダイアログの親フレーム
	 */
	public static void showLicenseDialog(final javax.swing.JFrame splitPane) {

		// splitPane serves as the dialog's owner frame and the source of its icon.
		final javax.swing.JDialog dialog = new javax.swing.JDialog(splitPane);
		dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setIconImage(splitPane.getIconImage());
		dialog.setTitle("Input License Key");

		final javax.swing.JLabel label = new javax.swing.JLabel("Input License Key");
		final javax.swing.JTextField license_text = new javax.swing.JTextField(30);

		final javax.swing.JLabel bottomLabel = new javax.swing.JLabel("<html><body><a href='#'>Click here to get license key</a></body></html>");
		bottomLabel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		// A click on the link label is passed to BrowserLinkListener.
		bottomLabel.addMouseListener(new BrowserLinkListener());
		//ボタン
		final javax.swing.JButton okButton = new javax.swing.JButton("OK");
		final javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
		// OK passes the text field and the dialog to LicenseRegisterAction; Cancel closes the
		// dialog through CloseDialogAction.
		okButton.addActionListener(new LicenseRegisterAction(license_text, dialog));
		cancelButton.addActionListener(new CloseDialogAction(dialog));
		//レイアウト
		final java.awt.Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new java.awt.BorderLayout());
		javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		panel.add(label);
		contentPane.add(panel, java.awt.BorderLayout.NORTH);

		// A two-row grid with the key field on top and the right-aligned link below it.
		final javax.swing.JPanel selectPanel = new javax.swing.JPanel(new java.awt.GridLayout(2, 1));
		final javax.swing.JPanel fromPanel0 = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));
		fromPanel0.add(license_text);
		final javax.swing.JPanel fromPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		fromPanel.add(bottomLabel);

		selectPanel.add(fromPanel0);
		selectPanel.add(fromPanel);

		contentPane.add(selectPanel, java.awt.BorderLayout.CENTER);

		panel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);
		contentPane.add(panel, java.awt.BorderLayout.SOUTH);
		// The dialog is modal, so setVisible blocks the caller until it is closed.
		dialog.setModal(true);
		dialog.pack();
		dialog.setLocationRelativeTo(splitPane);
		dialog.setVisible(true);
	}

	public static String joinWithComma(final String[] values) {
		// A null array returns null, an empty array returns "", and a null element becomes an
		// empty entry; for example, {"a", null, "b"} gives "a,,b".
		if (values == null) {
			return null;
		}
		String ret = "";
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				ret += ",";
			}
			ret += (values[i] == null ? "" : values[i]);
		}
		return ret;
	}
}
