/*
 * Downloads selected Salesforce metadata through the Metadata API and extracts it into a chosen
 * directory. download stores its arguments in fields, then retrieveZip builds an unpackaged
 * manifest via buildPackage, which lists the members of each selected type and, through
 * listFolderMembers, of folder-based types. retrieveZip then submits an asynchronous retrieve,
 * polls until it finishes and writes the returned zip to disk, after which unzip extracts it and
 * download deletes the zip. The progress bar is shared by every step and switched between
 * determinate and indeterminate modes to report each phase, and checked exceptions from the
 * service calls are passed up unchanged through rethrow.
 */
import com.sforce.soap._2006._04.metadata.AsyncRequestState;
import com.sforce.soap._2006._04.metadata.AsyncResult;
import com.sforce.soap._2006._04.metadata.DescribeMetadataObject;
import com.sforce.soap._2006._04.metadata.DescribeMetadataResult;
import com.sforce.soap._2006._04.metadata.FileProperties;
import com.sforce.soap._2006._04.metadata.ListMetadataQuery;
import com.sforce.soap._2006._04.metadata.MetadataBindingStub;
import com.sforce.soap._2006._04.metadata.PackageTypeMembers;
import com.sforce.soap._2006._04.metadata.RetrieveMessage;
import com.sforce.soap._2006._04.metadata.RetrieveRequest;
import com.sforce.soap._2006._04.metadata.RetrieveResult;
import com.sforce.soap._2006._04.metadata._package;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * メタデータをZipファイルでダウンロードし、保存ディレクトリに解凍するSOAPクラス。
 * パッケージはunpackaged形式で作成する。
 */
public final class MetadataDownloader {
    /**
     * ダウンロード対象のComponent種別リスト
     */
    private List types;
    /**
     * 解凍先の保存ディレクトリ
     */
    private static File outputDir;
    /**
     * 利用者が選択したAPI Version
     */
    private String apiVersion;
    /**
     * ワーキング progressBar
     */
    private static JProgressBar progressBar;
    /**
     * フォルダの種類マップ
     */
    private HashMap folderTypes = new HashMap();

    /**
     * コンストラクタ
     */
    public MetadataDownloader() {
        // Maps each folder metadata type to the type of the items stored in its folders; a
        // selected content type such as Report also causes its folders to be listed and retrieved.
        folderTypes.put("ReportFolder", "Report");
        folderTypes.put("DocumentFolder", "Document");
        folderTypes.put("DashboardFolder", "Dashboard");
        folderTypes.put("EmailFolder", "EmailTemplate");
    }

    /**
     * ダウンロードの実行
     */
    public int download(MetadataBindingStub bindingStub, File dir, List types, String api, JProgressBar pBar) throws IOException {
        // The fields set here are read by the other methods, so they must be assigned before
        // retrieveZip and unzip run; outputDir and progressBar are static, so every instance
        // shares them.
        this.types = types;
        this.apiVersion = api;
        this.outputDir = dir;
        this.progressBar = pBar;
        // Zipファイル作成
        String zipFileName = "metadatazipfile.zip";
        // The zip is written as metadatazipfile.zip inside the output directory itself, the same
        // directory unzip later extracts into.
        File zipFile = new File(dir, zipFileName);
        zipFileName = zipFile.getAbsolutePath();
        // If retrieval or extraction throws, the exception leaves this method before the cleanup
        // below, so the progress bar is not reset and the zip is not deleted.
        retrieveZip(bindingStub, zipFileName); // 指定のzipファイル作成
        unzip(new File(zipFileName)); // Zipファイル解凍

        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
        progressBar.setString("");
        progressBar.setValue(0);
        // zipファイルを削除する
        if (new File(zipFileName).exists() && new File(zipFileName).isFile()) {
            try {
                new File(zipFileName).delete();
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    /**
     * Zipファイルの解凍処理を行う
     */
    private static void unzip(File zipFile) throws IOException {
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString("unzipping Metadata File.");

        final ZipFile zip = new ZipFile(zipFile);

        final File baseDir = outputDir.getCanonicalFile();
        final Enumeration<? extends ZipEntry> enu = zip.entries();
        while (enu.hasMoreElements()) {
            final ZipEntry ze = enu.nextElement();
            // The leading unpackaged/ folder is stripped from entry names, so for example
            // unpackaged/classes/Foo.cls is written to classes/Foo.cls under the output directory.
            final String name = ze.getName().replaceAll("^unpackaged/", "");

            File file = new File(outputDir, name);
            file = file.getCanonicalFile();
            // An entry whose resolved path falls outside the output directory, for example one
            // named ../x, stops the extraction with an IOException after the zip is closed;
            // entries already written stay on disk.
            if (!file.toPath().startsWith(baseDir.toPath())) {
                try {
                    zip.close();
                } catch (Exception ig) {
                }
                throw new IOException("Zip entry is outside of the output directory: " + ze.getName());
            }

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            InputStream input = new BufferedInputStream(zip.getInputStream(ze));

            try {
                int data = -1;
                while ((data = input.read()) != -1) {
                    output.write(data);
                }
            } finally {
                output.close();
                input.close();
            }
        }
        try {
            zip.close();
        } catch (Exception ig) {
        }
    }

    /**
     * Zipファイルを取得するメソッドを実行
     */
    private void retrieveZip(MetadataBindingStub bindingStub, String zipFileName) {
        try {
            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(true);
            progressBar.setString("getting Metadata List");
            RetrieveRequest request = new RetrieveRequest();
            // The API version text is parsed as a number for the request, while buildPackage sends
            // the same text as the package version; a non-numeric version throws here.
            request.setApiVersion(Double.parseDouble(apiVersion));
            request.setUnpackaged(buildPackage(bindingStub));
            // The retrieve is asynchronous: this call returns only an id, which is polled below.
            final AsyncResult asyncResult = bindingStub.retrieve(request);

            int poll = 0;
            progressBar.setIndeterminate(false);
            // During polling the bar is determinate with a maximum of 60 and shows elapsed seconds
            // modulo 60, so it fills once a minute and starts over.
            progressBar.setMaximum(60);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            progressBar.setString("requesting Metadata File.");
            final long startTime = System.currentTimeMillis();

            final long MAX_NUM_POLL_REQUESTS = 300;
            final long POLL_WAIT_MILLIS = 10 * 1000; // 10sec

            // The status is checked once before the loop so a request that has already finished
            // skips the wait.
            AsyncResult asyncCheckResult = bindingStub.checkStatus(new String[] { asyncResult.getId() })[0];

            while (!asyncCheckResult.isDone()) {
                // The cast binds to the elapsed seconds before % 60 applies, so after 75 seconds
                // the bar shows 15.
                progressBar.setValue((int) ((System.currentTimeMillis() - startTime) / 1000) % 60);
                Thread.sleep(POLL_WAIT_MILLIS);
                // poll is compared before it is incremented, so the timeout is thrown on the 302nd
                // pass, after roughly 302 waits of 10 seconds, about 50 minutes.
                if (poll++ > MAX_NUM_POLL_REQUESTS) {
                    throw new Exception("Request timed out.  If this is a large set "
                            + "of metadata components, check that the time allowed "
                            + "by MAX_NUM_POLL_REQUESTS is sufficient.");
                }
                asyncCheckResult = bindingStub.checkStatus(new String[] { asyncCheckResult.getId() })[0];
                progressBar.setString("requesting Metadata File ( " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds have passed Status:" + asyncCheckResult.getState() + ")");
            }

            // A finished request that did not complete successfully is turned into an error
            // carrying the service status code and message.
            if (asyncCheckResult.getState() != AsyncRequestState.Completed) {
                throw new Exception(asyncCheckResult.getStatusCode() + " msg: "
                        + asyncCheckResult.getMessage());
            }

            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(true);
            progressBar.setString("downloading Metadata File.");

            final RetrieveResult result = bindingStub.checkRetrieveStatus(asyncCheckResult.getId());

            StringBuilder problemBuffer = new StringBuilder();

            if (result.getMessages() != null) {
                for (RetrieveMessage rm : result.getMessages()) {
                    // Each message becomes one line, file name then problem, for the warning
                    // dialog shown after the zip is saved.
                    problemBuffer.append(rm.getFileName() + " - " + rm.getProblem()).append("\n");
                }
            }

            final byte[] zipFile = result.getZipFile();
            final File file = new File(zipFileName);

            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            try {
                output.write(zipFile);
            } finally {
                output.close();
            }
            // The components that could not be retrieved are reported; the others are still unzipped.
            if (problemBuffer.length() > 0) {
                JOptionPane.showMessageDialog(progressBar, problemBuffer.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    /**
     * MetadataからPackageのMember Listを取得
     */
    private _package buildPackage(MetadataBindingStub bindingStub) {
        // Any failure is thrown on to the caller.
        _package pkg = null;
        List<PackageTypeMembers> packageTypeMembers = new ArrayList<PackageTypeMembers>();

        try {
            // describeMetadata lists the metadata types available for this API version; only those
            // whose XML name appears in types are used.
            final DescribeMetadataResult res = bindingStub.describeMetadata(new Double(apiVersion));

            int i = 0;

            if (res != null && res.getMetadataObjects().length > 0) {
                for (DescribeMetadataObject metadataObject : res.getMetadataObjects()) {
                    if (!types.contains(metadataObject.getXmlName())) {
                        continue;
                    }
                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    progressBar.setString("obtain metadata types (" + metadataObject.getXmlName() + ")");
                    // The maximum counts the selected types plus one extra step for each folder
                    // type whose content type is selected, matching the increments here and in
                    // listFolderMembers; with types [ApexClass, Report] it is 3.
                    progressBar.setMaximum(countMetadataTypes());
                    progressBar.setValue(++i);

                    PackageTypeMembers members = new PackageTypeMembers();
                    members.setName(metadataObject.getXmlName());
                    ListMetadataQuery query = new ListMetadataQuery();
                    query.setType(metadataObject.getXmlName());
                    List listMembers = new ArrayList<String>();
                    FileProperties[] properties = bindingStub.listMetadata(new ListMetadataQuery[] { query }, new Double(apiVersion));
                    if (properties != null) {
                        for (FileProperties p : properties) {
                            listMembers.add(p.getFullName());
                        }
                    }

                    // A type with no members is left out of the manifest instead of being sent
                    // with an empty list.
                    if (listMembers.size() != 0) {
                        members.setMembers((String[]) listMembers.toArray(new String[listMembers.size()]));
                        packageTypeMembers.add(members);
                    }
                }
                // Folder-based items are added after the ordinary types, since they are listed
                // folder by folder.
                packageTypeMembers.addAll(listFolderMembers(bindingStub));
            } else {
                // An empty description is treated as a failure and, like any other error, is
                // passed up through rethrow.
                throw new Exception("Failed to obtain metadata types.");
            }

            pkg = new _package();
            pkg.setTypes(packageTypeMembers.toArray(new PackageTypeMembers[packageTypeMembers.size()]));
            pkg.setVersion(apiVersion);
        } catch (Exception ex) {
            throw rethrow(ex);
        }
        return pkg;
    }

    /**
     * 選択済み種別数算出
     */
    private int countMetadataTypes() {
        int count = 0;
        for (Object o : folderTypes.values()) {
            if (types.contains(o)) {
                count++;
            }
        }
        return count + types.size();
    }

    /**
     * フォルダのリスト作成
     */
    private List listFolderMembers(final MetadataBindingStub bindingStub) {
        List packageTypeMembers = new ArrayList();
        for (Object o : folderTypes.keySet()) {
            String folderType = (String) o;
            // Folders are listed only when their content type, not the folder type itself, is in
            // types.
            if (!types.contains(folderTypes.get(folderType))) {
                continue;
            }
            progressBar.setString("obtain metadata types (" + folderType + ")");
            progressBar.setValue(progressBar.getValue() + 1);
            ListMetadataQuery query = new ListMetadataQuery();
            query.setType(folderType);
            // The first call lists the folders; then one call per folder lists its contents under
            // the content type, with the folder name set on the query.
            FileProperties[] folders = bindingStub.listMetadata(new ListMetadataQuery[] { query }, new Double(apiVersion));
            if (folders != null) {
                for (FileProperties f : folders) {
                    query = new ListMetadataQuery();
                    query.setFolder(f.getFullName());
                    query.setType((String) folderTypes.get(folderType));
                    FileProperties[] folderContents = bindingStub.listMetadata(new ListMetadataQuery[] { query }, new Double(apiVersion));
                    if (folderContents != null) {
                        ArrayList members = new ArrayList();
                        for (FileProperties p : folderContents) {
                            members.add(p.getFullName());
                        }
                        // Each folder becomes its own member group named after the content type,
                        // so a type can appear several times in the manifest; a folder whose
                        // listing is an empty array still yields a group with no members.
                        PackageTypeMembers ptm = new PackageTypeMembers();
                        ptm.setMembers((String[]) members.toArray(new String[] {}));
                        ptm.setName((String) folderTypes.get(folderType));
                        packageTypeMembers.add(ptm);
                    }
                }
            }
        }
        return packageTypeMembers;
    }

    /**
     * 検査例外を宣言せずにそのまま再送出する
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as-is; the
        // RuntimeException return type lets callers write throw rethrow(ex) so the compiler sees
        // that the statement cannot complete.
        throw (T) thrown;
    }
}
