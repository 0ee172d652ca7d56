/*
 * An immutable bundle of an upload action plus an optional exam id, upload request and reply
 * Messenger, converted to and from an Intent so it can travel to a service and back. The shorter
 * constructors fill the missing parts with null. fromIntent and fillIntent must use the same extra
 * keys; a value written by one is read back by the other.
 */
package com.duolingo.testcenter.upload2;

import android.content.Intent;
import android.os.Messenger;

public class UploadCommand {
    public final UploadServiceAdapter.UploadAction action;
    public final String examId;
    public final UploadServiceAdapter.UploadRequest request;
    public final Messenger messenger;

    public UploadCommand(UploadServiceAdapter.UploadAction action) {
        this(action, null, null, null);
    }

    public UploadCommand(UploadServiceAdapter.UploadAction action, String examId) {
        this(action, examId, null, null);
    }

    public UploadCommand(UploadServiceAdapter.UploadAction action, String examId, UploadServiceAdapter.UploadRequest request) {
        this(action, examId, request, null);
    }

    public UploadCommand(UploadServiceAdapter.UploadAction action, String examId, Messenger messenger) {
        this(action, examId, null, messenger);
    }

    public UploadCommand(
            UploadServiceAdapter.UploadAction action,
            String examId,
            UploadServiceAdapter.UploadRequest request,
            Messenger messenger) {
        this.action = action;
        this.examId = examId;
        this.request = request;
        this.messenger = messenger;
    }

    public static UploadCommand fromIntent(Intent intent) {
        // A null intent gives null rather than a command; the action is resolved from the intent
        // action string by UploadAction.fromName, and absent extras come back as null.
        return intent == null ? null : new UploadCommand(
                UploadServiceAdapter.UploadAction.fromName(intent.getAction()),
                intent.getStringExtra("exam_id"),
                (UploadServiceAdapter.UploadRequest) intent.getParcelableExtra("upload_credentials"),
                (Messenger) intent.getParcelableExtra("upload_messenger")
        );
    }

    /**
     * action must be non-null, since its action string is read; null exam id, request or messenger
     * are still written as extras, and the same intent is returned for chaining.
     */
    public Intent fillIntent(Intent intent) {
        intent.setAction(action.action);
        intent.putExtra("exam_id", examId);
        intent.putExtra("upload_credentials", request);
        intent.putExtra("upload_messenger", messenger);
        return intent;
    }
}
