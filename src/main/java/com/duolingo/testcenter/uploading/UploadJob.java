/*
 * Uploads a local directory to an S3 bucket under a key prefix with session credentials, exposed
 * as a RunnableFuture whose result is completed, failed or canceled. run starts the transfer and
 * registers this object as its progress listener; progressChanged turns each transfer event into a
 * progress or result notice, and each registered listener gets those through its own executor.
 * Every public method is synchronized on the instance, which is also the monitor that get waits on
 * and notifyResult wakes. The job counts as done once result is set, and result is set only once.
 */
package com.duolingo.testcenter.uploading;

import android.os.SystemClock;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.MultipleFileUpload;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.duolingo.testcenter.models.session.S3UploadCredentials;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class UploadJob implements ProgressListener, RunnableFuture<UploadJobListener.UploadJobResult> {
    /**
     * Null before run, after a failed start, after cancel and after the job ends.
     */
    TransferManager transferManager;
    /**
     * Null means the upload has not been started; run and get use this to decide whether to start
     * it.
     */
    MultipleFileUpload transferUpload;
    /**
     * Insertion order keeps callbacks in registration order; adding the same listener again
     * replaces its executor.
     */
    Map<UploadJobListener, Executor> listeners;

    String bucketName;
    String keyPrefix;
    AWSCredentials credentials;
    File directory;
    /**
     * Percent, from 0 to 100.
     */
    double progress;
    UploadJobListener.UploadJobResult result;

    final Object lock = new Object();

    /**
     * Only copies the credential parts; nothing is uploaded until run or get is called.
     */
    public UploadJob(S3UploadCredentials credentials, File directory) {
        this.credentials = new BasicSessionCredentials(
                credentials.getAccessKeyId(),
                credentials.getSecretAccessKey(),
                credentials.getSessionToken()
        );
        this.bucketName = credentials.getBucketName();
        this.keyPrefix = credentials.getKeyPrefix();
        this.directory = directory;
        this.listeners = new LinkedHashMap<>();
    }

    @Override
    public synchronized void progressChanged(ProgressEvent progressEvent) {
        progressEvent.getEventCode();

        // The outcome is read from the transfer's state rather than from the event.
        switch(transferUpload.getState()) {
            case Failed:
                Timber.e("Upload failed!");
                notifyResult(UploadJobListener.UploadJobResult.FAILED);
                break;
            case Canceled:
                notifyResult(UploadJobListener.UploadJobResult.CANCELED);
                break;
            case Completed:
                notifyResult(UploadJobListener.UploadJobResult.COMPLETED);
                // On completion the result goes out before the final progress of 100, so listeners
                // can see progress after the result.
                notifyProgress(100.0);
                break;
            default:
                long bytesTransferred = transferUpload.getProgress().getBytesTransferred();
                long bytesTotal = transferUpload.getProgress().getTotalBytesToTransfer();

                // When the byte counts are unknown the last progress is kept; 25 of 200 bytes
                // gives 12.5, and values above 100 are capped at 100.
                double progress = getProgress();
                if (bytesTransferred >= 0 && bytesTotal > 0) {
                    progress = bytesTransferred / ((double)bytesTotal) * 100.0;
                }

                notifyProgress(progress > 100.0 ? 100.0 : progress);
                break;
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // A finished job cannot be canceled; an unstarted job is marked canceled, so a later run
        // does nothing; a running one has the bucket's multipart uploads started before now
        // aborted and its manager shut down.
        boolean cancelSuccessful = true;

        if (isDone()) {
            cancelSuccessful = false;
        } else if (transferManager == null) {
            cancelSuccessful = true;
        } else {
            transferManager.abortMultipartUploads(bucketName, new Date());
            transferManager.shutdownNow();
            transferManager = null;
        }

        if (cancelSuccessful) {
            notifyResult(UploadJobListener.UploadJobResult.CANCELED);
        }

        return cancelSuccessful;
    }

    @Override
    public synchronized UploadJobListener.UploadJobResult get() throws InterruptedException {
        // get starts the upload itself when needed, so callers do not have to call run first.
        if (isDone()) {
            return result;
        }
        if (transferUpload == null) {
            run();
        }

        while (!isDone()) {
            // wait releases the monitor so progressChanged and notifyResult can run. The loop
            // checks before waiting (a failed start has already ended the job) and after every
            // wakeup.
            this.wait();
        }

        return result;
    }

    @Override
    public synchronized UploadJobListener.UploadJobResult get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (isDone()) {
            return result;
        }
        if (transferUpload == null) {
            run();
        }

        // Uptime is used for elapsed time; with a 5 s timeout and a wakeup at 3 s, the next wait
        // is 2000 ms.
        long startedAt = SystemClock.uptimeMillis();
        long elapsed = 0;

        long maxMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);

        while (!isDone()) {
            // Waiting only while time remains keeps the argument to wait above zero; wait(0) would
            // block with no limit, so a zero timeout on an unfinished job throws at once.
            if (maxMillis > elapsed) {
                this.wait(maxMillis - elapsed);
                elapsed = SystemClock.uptimeMillis() - startedAt;
            } else {
                throw new TimeoutException();
            }
        }

        return result;
    }

    @Override
    public synchronized boolean isCancelled() {
        // True only when the first result recorded was CANCELED.
        return result == UploadJobListener.UploadJobResult.CANCELED;
    }

    @Override
    public synchronized boolean isDone() {
        return result != null;
    }

    @Override
    public synchronized void run() {
        // Does nothing once done or already started, so repeated calls start at most one transfer.
        if (!isDone()) {
            if (transferUpload == null) {
                progress = 0;
                transferManager = new TransferManager(credentials);
                try {
                    // The last argument asks for top-level files only, without subdirectories.
                    transferUpload = transferManager.uploadDirectory(bucketName, keyPrefix, directory, false);
                } catch(IllegalArgumentException ex) {
                    Timber.e(ex, "Failed to start upload job for directory %s!", directory);
                    transferManager = null;
                    notifyProgress(0.0);
                    notifyResult(UploadJobListener.UploadJobResult.FAILED);
                    return;
                }
                transferUpload.addProgressListener(this);
            }
        }
    }

    public synchronized double getProgress() {
        return progress;
    }

    private synchronized void notifyResult(final UploadJobListener.UploadJobResult result) {
        // The first end state is the result; later events (e.g. the transfer ending after a
        // cancel) change nothing.
        if (isDone()) {
            return;
        }
        this.result = result;
        // Wakes every thread blocked in get.
        this.notifyAll();

        // Each callback is handed to its listener's executor, which decides which thread runs it.
        for (final Map.Entry<UploadJobListener, Executor> listenerExecutor : this.listeners.entrySet()) {
            listenerExecutor.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    listenerExecutor.getKey().onUploadJobResult(result);
                }
            });
        }
        // The manager's threads are no longer needed once the job has ended.
        if (transferManager != null) {
            transferManager.shutdownNow();
            transferManager = null;
        }
    }

    private synchronized void notifyProgress(final double progress) {
        this.progress = progress;

        for (final Map.Entry<UploadJobListener, Executor> listenerExecutor : this.listeners.entrySet()) {
            listenerExecutor.getValue().execute(new Runnable() {
                @Override
                public void run() {
                    listenerExecutor.getKey().onUploadJobProgress(progress);
                }
            });
        }
    }

    /**
     * A listener added after the job ended only gets the result and is not stored; otherwise it is
     * stored and sent the current progress, read when its runnable runs rather than when it was
     * added.
     */
    public synchronized void addListener(final UploadJobListener listener, Executor executor) {
        if (isDone()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadJobResult(result);
                }
            });
        } else {
            listeners.put(listener, executor);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadJobProgress(UploadJob.this.getProgress());
                }
            });
        }
    }

    /**
     * Returns whether the listener was registered.
     */
    public synchronized boolean removeListener(UploadJobListener listener) {
        return listeners.remove(listener) != null;
    }
}
