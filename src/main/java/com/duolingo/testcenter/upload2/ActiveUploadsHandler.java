/*
 * Carries the list of active uploads through a Messenger: sendActiveUploads packs it into a
 * message with code 5, and handleMessage in a subclass unpacks it and passes it to
 * onActiveUploads. Both ends must use the same code; a message with any other code, or code 5
 * whose payload is not a List, never reaches onActiveUploads.
 */
package com.duolingo.testcenter.upload2;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.duolingo.testcenter.upload2.UploadManager.UploadInfo;

import java.util.List;

import timber.log.Timber;

public abstract class ActiveUploadsHandler extends Handler {
    /**
     * Called on the thread of this Handler's Looper with the list taken from the message.
     */
    abstract void onActiveUploads(List<UploadInfo> uploads);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 5:
                // Only checks that the payload is a List; the element type is taken on trust by
                // the unchecked cast.
                if (msg.obj instanceof List) {
                    onActiveUploads((List<UploadInfo>) msg.obj);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    public static void sendActiveUploads(List<UploadInfo> activeUploads, Messenger callback) {
        Message activeMessage = Message.obtain();
        activeMessage.what = 5;
        activeMessage.obj = activeUploads;

        // A failed send is logged and not rethrown, so callers get no signal that delivery failed.
        try {
            callback.send(activeMessage);
        } catch (RemoteException e) {
            Timber.e(e, "Failed to send active uploads");
        }
    }
}
