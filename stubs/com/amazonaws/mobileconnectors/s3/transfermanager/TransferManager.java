// Stand-in for the AWS SDK's S3 TransferManager (S3 cannot be had here). Uploading a folder copies
// its files into a local folder, <root>/<bucket>/<key prefix>/<file name>, where root is the folder
// that the system property testcenter.s3.dir names (default: testcenter-s3 under java.io.tmpdir).
// The copy runs on the manager's own thread; each file is written as <name>.part and renamed when
// whole, so an unfinished ("multipart") upload is the .part file that is left.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.auth.AWSCredentials;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferManager {
    public static final String ROOT_PROPERTY = "testcenter.s3.dir";

    private final AWSCredentials credentials;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "S3-TransferManager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The credentials are stored but never used, whereas the SDK signs its S3 requests with them.
     */
    public TransferManager(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /** The local folder standing for S3. */
    public static File getRoot() {
        return new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "testcenter-s3").getPath()));
    }

    public MultipleFileUpload uploadDirectory(String bucketName, String virtualDirectoryKeyPrefix,
                                              File directory, boolean includeSubdirectories) {
        if (directory == null || !directory.isDirectory()) {
            throw new IllegalArgumentException("Must provide a directory to upload: " + directory);
        }
        List<File> files = new ArrayList<>();
        listFiles(directory, includeSubdirectories, files);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        File bucket = new File(getRoot(), bucketName);
        File target = virtualDirectoryKeyPrefix == null ? bucket : new File(bucket, virtualDirectoryKeyPrefix);
        final MultipleFileUpload upload = new MultipleFileUpload(total);
        executor.execute(() -> upload.copy(directory, files, target));
        return upload;
    }

    /** Deletes the unfinished uploads (.part files) in the bucket begun before the given date. */
    public void abortMultipartUploads(String bucketName, Date date) {
        deleteParts(new File(getRoot(), bucketName), date.getTime());
    }

    /** Stops the copy at once: it ends Canceled and leaves no .part file. */
    public void shutdownNow() {
        executor.shutdownNow();
    }

    private static void listFiles(File directory, boolean recurse, List<File> into) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isFile()) {
                into.add(child);
            } else if (recurse && child.isDirectory()) {
                listFiles(child, true, into);
            }
        }
    }

    private static void deleteParts(File directory, long before) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteParts(child, before);
            } else if (child.getName().endsWith(".part") && child.lastModified() <= before) {
                child.delete();
            }
        }
    }
}
