// Stand-in for the AWS SDK's upload of a folder (see TransferManager): copies the files, telling
// its listeners of the bytes sent after each chunk and of the end (Completed, Failed, Canceled).
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class MultipleFileUpload {
    public enum TransferState {
        InProgress, Completed, Canceled, Failed
    }

    private static final int CHUNK_SIZE = 64 * 1024;

    private final TransferProgress progress;
    private final List<ProgressListener> listeners = new ArrayList<>();
    private TransferState state = TransferState.InProgress;

    MultipleFileUpload(long totalBytes) {
        progress = new TransferProgress(totalBytes);
    }

    public synchronized TransferState getState() {
        return state;
    }

    public TransferProgress getProgress() {
        return progress;
    }

    /** A listener added after the end is told of the end at once. */
    public void addProgressListener(ProgressListener listener) {
        TransferState ended;
        synchronized (this) {
            listeners.add(listener);
            ended = state;
        }
        if (ended != TransferState.InProgress) {
            listener.progressChanged(new ProgressEvent(codeOf(ended)));
        }
    }

    /**
     * Copies to local disk instead of sending to S3 as the SDK's upload does; progress is counted
     * per 64 KB read, and an interrupt of the copying thread ends the upload Canceled.
     */
    void copy(File directory, List<File> files, File target) {
        File part = null;
        try {
            for (File file : files) {
                File destination = new File(target, directory.toURI().relativize(file.toURI()).getPath());
                File folder = destination.getParentFile();
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Cannot create " + folder);
                }
                part = new File(destination.getPath() + ".part");
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[CHUNK_SIZE];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        out.write(buffer, 0, count);
                        progress.add(count);
                        fire(ProgressEvent.BYTES_TRANSFERRED);
                    }
                }
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                Files.move(part.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part = null;
            }
            end(TransferState.Completed);
        } catch (InterruptedException e) {
            part.delete();
            end(TransferState.Canceled);
        } catch (IOException e) {
            if (part != null) {
                part.delete();
            }
            end(Thread.currentThread().isInterrupted() ? TransferState.Canceled : TransferState.Failed);
        }
    }

    private void end(TransferState ended) {
        synchronized (this) {
            state = ended;
        }
        fire(codeOf(ended));
    }

    private void fire(int eventCode) {
        List<ProgressListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (ProgressListener listener : current) {
            listener.progressChanged(new ProgressEvent(eventCode));
        }
    }

    private static int codeOf(TransferState state) {
        switch (state) {
            case Completed:
                return ProgressEvent.COMPLETED;
            case Canceled:
                return ProgressEvent.CANCELED;
            case Failed:
                return ProgressEvent.FAILED;
            default:
                return ProgressEvent.BYTES_TRANSFERRED;
        }
    }
}
