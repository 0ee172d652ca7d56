/*
 * startUpload fetches credentials before it sends its command, and a failed fetch posts a FAILED
 * UploadProgressResult with progress 0 straight to the bus, without going through the service. On
 * the service side, onCommand dispatches each command, and start registers one job per exam, saves
 * the info, begins a status poll and runs the job. A JobListener then updates the shared
 * lastStatus and posts progress; on the result it asks the cert server to confirm completion
 * before end saves the final state and posts it. jobs, polls, the store and each info's lastStatus
 * are guarded by the manager's monitor.
 */
package com.duolingo.testcenter.upload2;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.networking.NetworkClient;
import com.duolingo.testcenter.results.upload.UploadProgressResult;
import com.duolingo.testcenter.results.upload.UploadStatusResult;
import com.duolingo.testcenter.uploading.UploadJob;
import com.duolingo.testcenter.uploading.UploadJobListener;
import com.duolingo.testcenter.uploading.UploadJobListener.UploadJobResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.google.gson.annotations.SerializedName;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import rx.Subscription;
import timber.log.Timber;
import de.greenrobot.event.EventBus;
import rx.Observable;

/**
 * Uploads an exam's recording folder to S3 and tells the cert server when it is complete.
 * Screens call the static methods; they send UploadCommand intents to UploadServiceAdapter, whose
 * UploadManager runs the UploadJobs. Progress and ends go out on the app EventBus as
 * UploadProgressResult, upload statuses as UploadStatusResult.
 */
public class UploadManager {

    /**
     * Where an upload stands: progress of total done (percent of 100 while uploading), and its
     * state.
     */
    public static class UploadStatus {
        /**
         * isFinal is true for every state but Uploading.
         */
        public enum State {
            Uploading, Completed, Failed, Canceled
        }

        public final String uploadId;
        /**
         * Gson reads and writes these two fields under the annotated keys, so the keys must stay
         * as they are for saved infos to read back.
         */
        @SerializedName("a")
        public final double progress;
        @SerializedName("b")
        public final double total;
        public final State state;
        /** The server's answer once told the upload is complete, else null. */
        public final ExamUploadCompleteResponse completeResponse;

        public UploadStatus(String uploadId, double progress, double total, State state,
                            ExamUploadCompleteResponse completeResponse) {
            this.uploadId = uploadId;
            this.progress = progress;
            this.total = total;
            this.state = state;
            this.completeResponse = completeResponse;
        }

        /** Whether the state is final: nothing runs for this upload any more. */
        public boolean isFinal() {
            return state == State.Completed || state == State.Failed || state == State.Canceled;
        }
    }

    /**
     * One exam's upload as kept across launches.
     */
    public static class UploadInfo {
        private static final Gson GSON = NetworkClient.createGson();

        public final String examId;
        public UploadStatus lastStatus;

        public UploadInfo(String examId, UploadStatus lastStatus) {
            this.examId = examId;
            this.lastStatus = lastStatus;
        }

        public String serialize() {
            // Writes examId and lastStatus, including any nested completeResponse.
            return GSON.toJson(this);
        }

        /** The object the JSON holds, or null when there is none or it does not parse. */
        public static <T> T deserialize(String json, Class<T> type) {
            // Gson gives null for null or empty input; malformed JSON is logged and also gives
            // null.
            try {
                return GSON.fromJson(json, type);
            } catch (JsonParseException e) {
                Timber.e(e, "Failed to read %s", type.getSimpleName());
                return null;
            }
        }
    }

    /** Starts uploading an exam's folder: fetches S3 credentials, then hands the upload to the service. */
    public static void startUpload(final Context context, final String examId, final File directory) {
        // Nothing here picks threads, so both callbacks run wherever the credentials call
        // delivers.
        DuoApplication.getInstance().getNetworkClient().getCertService().getUploadCredentials(examId)
                .subscribe(credentials -> send(context, new UploadCommand(UploadServiceAdapter.UploadAction.START_UPLOAD,
                                examId, new UploadServiceAdapter.UploadRequest(credentials, directory))),
                        error -> post(DuoApplication.getInstance().getEventBus(), 0, UploadJobResult.FAILED, null, error));
    }

    public static void cancelUpload(Context context, String examId) {
        send(context, new UploadCommand(UploadServiceAdapter.UploadAction.CANCEL_UPLOAD, examId));
    }

    /**
     * Asks the service for the uploads it keeps; each is posted as an UploadStatusResult. Call on
     * a thread with a Looper (the answer arrives there).
     */
    public static void requestActiveUploads(Context context) {
        final EventBus eventBus = DuoApplication.getInstance().getEventBus();
        Messenger messenger = new Messenger(new ActiveUploadsHandler() {
            @Override
            void onActiveUploads(List<UploadInfo> uploads) {
                for (UploadInfo upload : uploads) {
                    eventBus.post(new UploadStatusResult(upload.examId, upload.lastStatus));
                }
            }
        });
        // There is no exam id, since the reply covers every stored upload; the messenger carries
        // the list back to the handler.
        send(context, new UploadCommand(UploadServiceAdapter.UploadAction.GET_ACTIVE_UPLOADS, null, messenger));
    }

    private static void send(Context context, UploadCommand command) {
        // Each command is a fresh startService call, which starts the service if it is not
        // running.
        context.startService(command.fillIntent(new Intent(context, UploadServiceAdapter.class)));
    }

    private static void post(EventBus eventBus, double progress, UploadJobResult jobResult,
                             ExamUploadCompleteResponse response, Throwable error) {
        UploadProgressResult result = new UploadProgressResult(progress, jobResult, response);
        result.error = error;
        eventBus.post(result);
    }

    /** Job callbacks run on the thread that reports them. */
    private static final Executor DIRECT = Runnable::run;

    private final UploadInfoStore store;
    private final NetworkClient networkClient;
    private final EventBus eventBus;
    private final UploadPoller poller;
    /**
     * Running jobs by exam id. An entry lives from start until its job reports a result, and while
     * it exists a second start for that exam is refused.
     */
    private final Map<String, UploadJob> jobs = new HashMap<>();
    /**
     * Poll subscriptions by exam id; completed uploads keep theirs, and every other end
     * unsubscribes.
     */
    private final Map<String, Subscription> polls = new HashMap<>();

    // Lock order: a job's monitor, then this manager's; never the other way round.
    UploadManager(Context context) {
        store = new UploadInfoStore(context);
        networkClient = DuoApplication.getInstance().getNetworkClient();
        eventBus = DuoApplication.getInstance().getEventBus();
        poller = new UploadPoller(networkClient);
    }

    void onCommand(UploadCommand command) {
        switch (command.action) {
            case START_UPLOAD:
                start(command.examId, command.request);
                break;
            case CANCEL_UPLOAD:
                UploadJob job;
                synchronized (this) {
                    // The job is fetched under the manager's lock but cancelled outside it,
                    // keeping the job-then-manager lock order.
                    job = jobs.get(command.examId);
                }
                if (job != null) {
                    job.cancel(true);
                }
                break;
            case GET_ACTIVE_UPLOADS:
                List<UploadInfo> uploads;
                synchronized (this) {
                    // The list is copied under the lock, then sent outside it, so a slow reply
                    // never holds up job callbacks.
                    uploads = new ArrayList<>(store.getAllUploadInfos().values());
                }
                ActiveUploadsHandler.sendActiveUploads(uploads, command.messenger);
                break;
        }
    }

    private void start(String examId, UploadServiceAdapter.UploadRequest request) {
        // The job and info are built before the lock is taken; if the exam already has a job they
        // are simply dropped.
        UploadJob job = new UploadJob(request.credentials, new File(request.directory));
        UploadInfo info = new UploadInfo(examId, new UploadStatus(examId, 0, 100, UploadStatus.State.Uploading, null));
        synchronized (this) {
            // One job per exam at a time.
            if (jobs.containsKey(examId)) {
                return;
            }
            jobs.put(examId, job);
            store.saveUploadInfo(info);
            // An earlier poll may still run for this exam, since completed uploads keep polling,
            // so it is stopped before the new one starts.
            stopPolling(examId);
            // just(...).repeat() emits the starting status over and over without end.
            polls.put(examId, poller.pollUploadStatus(examId, Observable.just(info.lastStatus).repeat()));
        }
        // The listener is attached before run, so no report is missed; DIRECT runs its callbacks
        // on the reporting thread.
        job.addListener(new JobListener(info, request.credentials.getKeyPrefix()), DIRECT);
        job.run();
    }

    private void stopPolling(String examId) {
        Subscription poll = polls.remove(examId);
        if (poll != null) {
            poll.unsubscribe();
        }
    }

    private void end(UploadInfo info, UploadJobResult result, ExamUploadCompleteResponse response, Throwable error) {
        // COMPLETED and CANCELED map to their states; anything else, null included, becomes
        // Failed.
        UploadStatus.State state = result == UploadJobResult.COMPLETED ? UploadStatus.State.Completed
                : result == UploadJobResult.CANCELED ? UploadStatus.State.Canceled : UploadStatus.State.Failed;
        double progress;
        synchronized (this) {
            // The last reported progress is kept: 100 once the job reported COMPLETED, otherwise
            // wherever the job stopped.
            progress = info.lastStatus.progress;
            info.lastStatus = new UploadStatus(info.examId, progress, 100, state, response);
            store.saveUploadInfo(info);
            if (state != UploadStatus.State.Completed) {
                stopPolling(info.examId);
            }
        }
        // The result is posted after leaving the lock, so subscribers never run while holding it.
        post(eventBus, progress, result, response, error);
    }

    private class JobListener implements UploadJobListener {
        private final UploadInfo info;
        private final String keyPrefix;
        /**
         * Read and written only under the manager's monitor; once it is set, later progress
         * reports are ignored.
         */
        private boolean ended;

        JobListener(UploadInfo info, String keyPrefix) {
            this.info = info;
            this.keyPrefix = keyPrefix;
        }

        @Override
        public void onUploadJobProgress(double progress) {
            synchronized (UploadManager.this) {
                // The job still reports 100 after it completes.
                if (ended) {
                    return;
                }
                // Total is always 100, so progress reads as a percentage.
                info.lastStatus = new UploadStatus(info.examId, progress, 100, UploadStatus.State.Uploading, null);
            }
            // A null job result marks a progress update rather than an end.
            post(eventBus, progress, null, null, null);
        }

        @Override
        public void onUploadJobResult(UploadJobResult result) {
            // The job reports its result once.
            synchronized (UploadManager.this) {
                ended = true;
                jobs.remove(info.examId);
                if (result == UploadJobResult.COMPLETED) {
                    // Progress is set to 100 but the state stays Uploading until the server
                    // answers; end then sets Completed or Failed.
                    info.lastStatus = new UploadStatus(info.examId, 100, 100, UploadStatus.State.Uploading, null);
                }
            }
            if (result == UploadJobResult.COMPLETED) {
                // If the server call fails, the upload ends FAILED with that error even though the
                // job completed. The job is already gone from jobs, so a new start is allowed.
                networkClient.getCertService().uploadComplete(info.examId, keyPrefix).subscribe(
                        response -> end(info, UploadJobResult.COMPLETED, response, null),
                        error -> end(info, UploadJobResult.FAILED, null, error));
            } else {
                // Failed and canceled jobs go straight to end with no server call.
                end(info, result, null, null);
            }
        }
    }
}
