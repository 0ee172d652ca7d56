/*
 * Receives upload commands as started-service intents, turns each into an UploadCommand and passes
 * it to one UploadManager, which is created when the service is created. UploadAction maps each
 * command to an intent action string and back. UploadRequest carries the S3 credentials and the
 * directory path across a Parcel: it writes the five credential strings and then the path, and
 * reads them back in that same order. The service does not support binding. It returns
 * START_NOT_STICKY, so Android does not recreate it with its intent after killing it.
 */
package com.duolingo.testcenter.upload2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.duolingo.testcenter.models.session.S3UploadCredentials;

import java.io.File;

/**
 * The service that UploadCommand intents drive: it hands each command to its UploadManager, which
 * runs the uploads and keeps them across launches.
 */
public class UploadServiceAdapter extends Service {

    public enum UploadAction {
        START_UPLOAD, CANCEL_UPLOAD, GET_ACTIVE_UPLOADS;

        /** The intent action naming this command. */
        public final String action = "com.duolingo.testcenter.upload2." + name();

        /** The command an intent action names, or null for any other action. */
        public static UploadAction fromName(String name) {
            // Scans the three values in turn. A null name also gives null, because
            // action.equals(null) is false.
            for (UploadAction value : values()) {
                if (value.action.equals(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * What an upload needs: the S3 credentials from the cert server and the folder to send.
     */
    public static class UploadRequest implements Parcelable {
        public final S3UploadCredentials credentials;
        public final String directory;

        public UploadRequest(S3UploadCredentials credentials, File directory) {
            this.credentials = credentials;
            // Only the path string is kept, so the request can be written to a Parcel as plain
            // strings. A null directory throws here.
            this.directory = directory.getPath();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in CREATOR exactly: access key id, secret key,
            // session token, bucket, key prefix, then directory. Changing one side alone mixes up
            // the fields.
            dest.writeString(credentials.getAccessKeyId());
            dest.writeString(credentials.getSecretAccessKey());
            dest.writeString(credentials.getSessionToken());
            dest.writeString(credentials.getBucketName());
            dest.writeString(credentials.getKeyPrefix());
            dest.writeString(directory);
        }

        public static final Creator<UploadRequest> CREATOR = new Creator<UploadRequest>() {
            @Override
            public UploadRequest createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the five reads fill the constructor
                // parameters in the order they were written.
                S3UploadCredentials credentials = new S3UploadCredentials(source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString());
                return new UploadRequest(credentials, new File(source.readString()));
            }

            @Override
            public UploadRequest[] newArray(int size) {
                return new UploadRequest[size];
            }
        };
    }

    private UploadManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before any onStartCommand, so manager is always set when commands
        // arrive.
        manager = new UploadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadCommand command = UploadCommand.fromIntent(intent);
        // An intent that does not parse, or that has no action, is dropped silently. The service
        // still counts as started.
        if (command != null && command.action != null) {
            manager.onCommand(command);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
