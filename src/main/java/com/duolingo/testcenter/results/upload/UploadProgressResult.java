/*
 * Carries an upload's progress value with its job result and completion response, plus the error
 * field inherited from Result.
 */
package com.duolingo.testcenter.results.upload;

import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.results.Result;
import com.duolingo.testcenter.uploading.UploadJobListener;

public class UploadProgressResult extends Result {
  public final double progress;
  public final UploadJobListener.UploadJobResult jobResult;
  public final ExamUploadCompleteResponse completeResponse;

  /**
   * Stores the values as given without checks, so the job result and complete response may be
   * null.
   */
  public UploadProgressResult(double progress, UploadJobListener.UploadJobResult jobResult, ExamUploadCompleteResponse completeResponse){
    this.progress = progress;
    this.jobResult = jobResult;
    this.completeResponse = completeResponse;
  }
}
