/*
 * Callback contract through which an upload job reports percentage progress and a final outcome of
 * completed, failed or canceled.
 */
package com.duolingo.testcenter.uploading;

/**
 * Told of an UploadJob's progress (0 to 100) and of how it ended.
 */
public interface UploadJobListener {

    enum UploadJobResult {
        COMPLETED, FAILED, CANCELED
    }

    void onUploadJobProgress(double progress);

    void onUploadJobResult(UploadJobResult result);
}
