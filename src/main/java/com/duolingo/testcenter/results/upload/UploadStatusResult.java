/*
 * Pairs an upload id with its UploadManager status, plus the error field inherited from Result.
 */
package com.duolingo.testcenter.results.upload;

import com.duolingo.testcenter.results.Result;
import com.duolingo.testcenter.upload2.UploadManager;

public class UploadStatusResult extends Result {
  public final String uploadId;
  public final UploadManager.UploadStatus status;

  public UploadStatusResult(String uploadId, UploadManager.UploadStatus status){
    this.uploadId = uploadId;
    this.status = status;
  }
}
