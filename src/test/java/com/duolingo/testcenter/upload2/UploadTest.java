/*
 * Exercises the upload pipeline: UploadManager sends intents, deliverNext hands them to an
 * UploadServiceAdapter, whose UploadJob copies an exam folder into the local folder named by the
 * testcenter.s3.dir property, and results come back on the application's event bus as
 * UploadProgressResult and UploadStatusResult, which Collector puts in a queue. Tests cover
 * completion and the server's completion response, failure and restart, cancellation leaving no
 * partial file, a job ending exactly once, uploads cut off by a relaunch, and status polling
 * stopping at a final state. RxJavaHooks is reset after each test because one test replaces the
 * periodic timer.
 */
package com.duolingo.testcenter.upload2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.duolingo.testcenter.DuoApplication;
import com.duolingo.testcenter.models.session.S3UploadCredentials;
import com.duolingo.testcenter.networking.DuolingoCertService;
import com.duolingo.testcenter.results.upload.UploadProgressResult;
import com.duolingo.testcenter.results.upload.UploadStatusResult;
import com.duolingo.testcenter.upload2.UploadManager.UploadInfo;
import com.duolingo.testcenter.upload2.UploadManager.UploadStatus;
import com.duolingo.testcenter.uploading.UploadJob;
import com.duolingo.testcenter.uploading.UploadJobListener;
import com.duolingo.testcenter.uploading.UploadJobListener.UploadJobResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.internal.operators.OnSubscribeTimerPeriodically;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by bus callbacks on other threads and drained by the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private UploadServiceAdapter service;
    private File s3;
    private File exam;

    public class Collector {
        public void onEvent(UploadProgressResult result) {
            results.add(result);
        }

        public void onEvent(UploadStatusResult result) {
            results.add(result);
        }
    }

    /** Cancels upload e3 from its first progress report after the start. */
    public class Canceller {
        public void onEvent(UploadProgressResult result) throws InterruptedException {
            // A null jobResult marks an in-progress report and progress above 0 means bytes have
            // moved, so the cancel lands mid-copy.
            if (result.jobResult == null && result.progress > 0) {
                UploadManager.cancelUpload(app, "e3");
                // The cancel is only an intent until it is handed to the service here.
                deliverNext();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        s3 = folder.newFolder("s3");
        System.setProperty("testcenter.s3.dir", s3.getPath());
        exam = folder.newFolder("exam");
        // 200,000 and 3 bytes, the lengths expected on arrival.
        Files.write(new File(exam, "screen.ivf").toPath(), new byte[200_000]);
        Files.write(new File(exam, "selfie.jpg").toPath(), new byte[]{1, 2, 3});
        DuoApplication.getInstance().getEventBus().register(new Collector());
        // Built without an intent; every command reaches it through deliverNext.
        service = Robolectric.buildService(UploadServiceAdapter.class).create().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("testcenter.s3.dir");
        RxJavaHooks.reset();
    }

    /** Hands the service the next intent a screen call sent it. */
    private void deliverNext() throws InterruptedException {
        // Up to 400 checks 25 ms apart, about 10 s.
        for (int i = 0; i < 400; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Called on the same service instance each time, so a command sees the state
                // earlier commands left.
                service.onStartCommand(intent, 0, 1);
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no command sent");
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        Object result;
        do {
            // Waits up to 10 s per result and skips results of other types; a null means nothing
            // arrived in time.
            result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), result);
        } while (!type.isInstance(result));
        return type.cast(result);
    }

    private UploadProgressResult upload(String examId) throws InterruptedException {
        UploadManager.startUpload(app, examId, exam);
        deliverNext();
        UploadProgressResult result;
        do {
            result = next(UploadProgressResult.class);
        } while (result.jobResult == null);
        return result;
    }

    @Test
    public void folderArrivesInS3WithProgressAndServerIsTold() throws Exception {
        UploadProgressResult end = upload("e1");

        assertEquals(UploadJobResult.COMPLETED, end.jobResult);
        // The review hours and sharing URL come from the server's response once the upload
        // completes.
        assertEquals(48, end.completeResponse.getReviewHours());
        assertTrue(end.completeResponse.getFacebookSharing().url.endsWith("/results/e1"));
        File sent = new File(s3, "testcenter-recordings/exams/e1");
        assertEquals(200_000, new File(sent, "screen.ivf").length());
        assertEquals(3, new File(sent, "selfie.jpg").length());
        // The server also records the upload as completed.
        assertEquals(UploadStatus.State.Completed,
                DuoApplication.getInstance().getNetworkClient().getUploadStatus("e1").state);
    }

    @Test
    public void failedUploadsReportAndCanStartAgain() throws Exception {
        File recording = exam;
        // The folder does not exist, so the first attempt fails before any bytes move and reports
        // progress 0.
        exam = new File(folder.getRoot(), "missing");
        UploadProgressResult end = upload("e2");
        assertEquals(UploadJobResult.FAILED, end.jobResult);
        assertEquals(0.0, end.progress, 0);

        exam = recording;
        // A plain file as the destination root makes the second attempt fail too.
        System.setProperty("testcenter.s3.dir", folder.newFile("not-a-folder").getPath());
        assertEquals(UploadJobResult.FAILED, upload("e2").jobResult);

        System.setProperty("testcenter.s3.dir", s3.getPath());
        // With the folder restored the same exam id completes, so earlier failures leave nothing
        // that blocks a new start.
        assertEquals(UploadJobResult.COMPLETED, upload("e2").jobResult);
    }

    @Test
    public void cancelledUploadReportsAndLeavesNoPart() throws Exception {
        // A large (sparse) recording, so that the copy is still running when the job's listener
        // is added after the upload starts.
        try (RandomAccessFile screen = new RandomAccessFile(new File(exam, "screen.ivf"), "rw")) {
            // A 1 GiB sparse file uses little disk but takes long enough to copy for the cancel to
            // land mid-way.
            screen.setLength(1L << 30);
        }
        DuoApplication.getInstance().getEventBus().register(new Canceller());
        UploadProgressResult end = upload("e3");

        assertEquals(UploadJobResult.CANCELED, end.jobResult);
        File sent = new File(s3, "testcenter-recordings/exams/e3");
        // Neither the final file nor its .part copy may remain.
        assertFalse(new File(sent, "screen.ivf").exists() || new File(sent, "screen.ivf.part").exists());
    }

    @Test
    public void jobEndsOnceAndGetReturnsAFailedStart() throws Exception {
        S3UploadCredentials credentials = DuoApplication.getInstance().getNetworkClient()
                .getCertService().getUploadCredentials("e7").toBlocking().first();
        UploadJob failing = new UploadJob(credentials, new File(folder.getRoot(), "missing"));
        // get runs on another thread with a 10 s limit, so a get that blocked would fail the test
        // instead of hanging it; for the missing folder it must return FAILED.
        assertEquals(UploadJobResult.FAILED, Executors.newSingleThreadExecutor().submit(() -> failing.get())
                .get(10, TimeUnit.SECONDS));

        try (RandomAccessFile screen = new RandomAccessFile(new File(exam, "screen.ivf"), "rw")) {
            screen.setLength(1L << 30);
        }
        UploadJob job = new UploadJob(credentials, exam);
        BlockingQueue<UploadJobResult> ends = new LinkedBlockingQueue<>();
        BlockingQueue<Double> progress = new LinkedBlockingQueue<>();
        job.addListener(new UploadJobListener() {
            @Override
            public void onUploadJobProgress(double percent) {
                progress.add(percent);
            }

            @Override
            public void onUploadJobResult(UploadJobResult result) {
                ends.add(result);
            }
        }, Runnable::run);
        job.run();
        // Cancelled once bytes flow (the first report, 0, comes from addListener).
        while (progress.poll(10, TimeUnit.SECONDS) == 0) {
            assertTrue(ends.isEmpty());
        }
        // cancel(true) must return true because the job has not ended yet.
        assertTrue(job.cancel(true));
        // The transfer itself ends Canceled after the cancel, and the .part file goes.
        File part = new File(s3, "testcenter-recordings/exams/e7/screen.ivf.part");
        for (int i = 0; i < 200 && part.exists(); i++) {
            Thread.sleep(20);
        }
        // The extra wait gives a second end callback time to arrive, so the list would show it.
        Thread.sleep(100);
        assertEquals(Arrays.asList(UploadJobResult.CANCELED), new ArrayList<>(ends));
    }

    @Test
    public void uploadInterruptedByRelaunchIsFoundFailed() throws Exception {
        UploadInfoStore store = new UploadInfoStore(app);
        // e4 is saved as mid-upload at 40 of 100 and e5 as completed.
        store.saveUploadInfo(new UploadInfo("e4", new UploadStatus("e4", 40, 100, UploadStatus.State.Uploading, null)));
        store.saveUploadInfo(new UploadInfo("e5", new UploadStatus("e5", 100, 100, UploadStatus.State.Completed, null)));

        // A new service instance plays the part of a relaunch and finds the saved infos.
        service = Robolectric.buildService(UploadServiceAdapter.class).create().get();
        UploadManager.requestActiveUploads(app);
        deliverNext();
        // Idling lets results posted to the main thread reach the bus.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, UploadStatus> found = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            UploadStatusResult result = next(UploadStatusResult.class);
            found.put(result.uploadId, result.status);
        }
        // An upload saved as Uploading cannot still be running after the relaunch, so it is
        // reported Failed at its saved progress of 40, while the completed one stays Completed.
        assertEquals(UploadStatus.State.Failed, found.get("e4").state);
        assertEquals(40, found.get("e4").progress, 0);
        assertEquals(UploadStatus.State.Completed, found.get("e5").state);
    }

    @Test
    public void statusPollingStopsAtFinalState() throws Exception {
        // Poll every 50 ms instead of every 10 minutes, from 1 s on (once the poll is set up, so
        // that each poll runs on the timer's thread).
        RxJavaHooks.setOnObservableCreate(onSubscribe -> onSubscribe instanceof OnSubscribeTimerPeriodically
                ? new OnSubscribeTimerPeriodically(1000, 50, TimeUnit.MILLISECONDS, Schedulers.computation())
                : onSubscribe);
        DuolingoCertService cert = DuoApplication.getInstance().getNetworkClient().getCertService();
        cert.getUploadCredentials("e6").toBlocking().first();
        UploadStatus uploading = new UploadStatus("e6", 0, 100, UploadStatus.State.Uploading, null);

        Subscription poll = new UploadPoller(DuoApplication.getInstance().getNetworkClient())
                .pollUploadStatus("e6", Observable.just(uploading).repeat());
        // Until the server hears of completion, the polled state is Uploading and the poll stays
        // subscribed.
        assertEquals(UploadStatus.State.Uploading, next(UploadStatusResult.class).status.state);
        assertFalse(poll.isUnsubscribed());

        // Telling the server the upload is complete is what moves the polled status to Completed.
        cert.uploadComplete("e6", "exams/e6").toBlocking().first();
        UploadStatusResult result;
        do {
            result = next(UploadStatusResult.class);
        } while (result.status.state != UploadStatus.State.Completed);
        // The unsubscribe happens on the timer's thread and may come just after the Completed
        // result.
        for (int i = 0; i < 100 && !poll.isUnsubscribed(); i++) {
            Thread.sleep(20);
        }
        assertTrue(poll.isUnsubscribed());
        // After clearing, 100 ms spans two polling periods, so an empty queue shows the polling
        // has stopped.
        results.clear();
        Thread.sleep(100);
        assertTrue(results.isEmpty());
    }
}
