/*
 * Downloads a URL to a file as an RxJava chain. The first step opens the HTTP response and buffers
 * its body in memory on the supplied callback executor. The second step writes those bytes to disk
 * on one static single-threaded IO executor, so writes from every instance run one at a time. Each
 * write goes to a temporary file that is then moved into place, and failures reach subscribers
 * through onError.
 */
package com.duolingo.testcenter.networking;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class DownloadManager {

    private static final Executor IO_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Scheduler IO_SCHEDULER = Schedulers.from(IO_EXECUTOR);

    private OkHttpClient httpClient;
    private Executor callbackExecutor;
    private Scheduler observeScheduler;
    private Map<String, Observable<File>> downloads;

    public DownloadManager(OkHttpClient httpClient, Executor callbackExecutor) {
        this.httpClient = httpClient;
        this.callbackExecutor = callbackExecutor;
        this.observeScheduler = Schedulers.from(this.callbackExecutor);
        this.downloads = new HashMap<>();
    }

    /**
     * Download a file from the specified url.
     *
     * @param downloadUrl the url to download the file from
     * @param destination the destination file of the download
     * @return an observable for the destination file download
     */
    public synchronized Observable<File> download(final String downloadUrl, final File destination) {
        // The returned Observable is cold: nothing is fetched until subscription, and each new
        // subscriber repeats both the download and the write. synchronized guards only the
        // building of the chain, not its execution.
        return Observable
                .create(new Observable.OnSubscribe<InputStream>() {
                    @Override
                    public void call(Subscriber<? super InputStream> subscriber) {
                        Timber.d("Starting download: %s -> %s", downloadUrl, destination);

                        InputStream stream = null;
                        Throwable error = null;
                        try {
                            stream = openStream(downloadUrl);
                        } catch (Throwable e) {
                            error = e;
                        }
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        if (stream == null) {
                            // openStream logs and swallows its own IOExceptions and returns null,
                            // so error is usually null here and subscribers get a bare
                            // IOException. error is set only when something escapes openStream,
                            // such as a runtime exception.
                            subscriber.onError(error == null ? new IOException() : error);
                        } else {
                            subscriber.onNext(stream);
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(observeScheduler)
                .observeOn(IO_SCHEDULER)
                .map(new Func1<InputStream, File>() {
                    @Override
                    public File call(InputStream stream) {
                        Timber.d("Starting save: %s -> %s", downloadUrl, destination);

                        // The IO thread is renamed around the write so thread dumps show whether
                        // it is busy. writeToFile returns null rather than throwing on IO failure,
                        // so the idle name is restored on both paths.
                        Thread.currentThread().setName("FILE IO - writing");
                        File result = writeToFile(stream, destination);
                        Thread.currentThread().setName("FILE IO - idle");

                        if (result == null) {
                            throw new IllegalStateException("Failed to write stream to disk");
                        }

                        return result;
                    }
                });
    }

    /**
     * Returns a stream over the whole response body, or null for a malformed URL, a status outside
     * 2xx or any IO failure. toBufferedInputStream reads the full body into memory, which is why
     * the raw stream and the response body can be closed in finally while the returned stream
     * stays readable.
     */
    final InputStream openStream(String url) {
        URL endpoint;
        try {
            endpoint = new URL(url);
        } catch (MalformedURLException e) {
            Timber.e(e, "Cannot download from url: %s", url);
            return null;
        }

        Response response = null;
        InputStream is = null;
        InputStream result = null;
        try {
            Request request = new Request.Builder()
                    .url(endpoint)
                    .build();
            response = httpClient
                    .newCall(request)
                    .execute();
            if (!response.isSuccessful()) {
                // For example, a 404 becomes IOException "Response status: 404", which is logged
                // and turns into a null result.
                throw new IOException("Response status: "+ response.code());
            }
            is = response.body().byteStream();
            result = IOUtils.toBufferedInputStream(is);
        } catch (IOException e) {
            Timber.e(e, "Failed to download from url: %s", url);
            IOUtils.closeQuietly(result);
        } finally {
            IOUtils.closeQuietly(is);
            if (response != null) {
                IOUtils.closeQuietly(response.body());
            }
        }
        return result;
    }

    /**
     * Write a stream to a file. If writing fails, the target file will not exist and the return
     * value will be null.
     *
     * @param stream the stream to write
     * @param file the file to write to
     * @return the target file object if the write was successful, null otherwise
     */
    private File writeToFile(InputStream stream, File file) {
        // Writing to a sibling file named like dest.zip.<millis>.temp keeps a partial download
        // from appearing at the destination path.
        File temp = new File(file.getPath() + "." + System.currentTimeMillis() + ".temp");
        try {
            FileUtils.copyInputStreamToFile(stream, temp);
        } catch (IOException e) {
            Timber.e(e, "Failed to write temp file: %s", temp);
            FileUtils.deleteQuietly(temp);
            return null;
        }
        try {
            // commons-io moveFile fails if the destination already exists. On any move failure,
            // both the temp copy and whatever is at the destination are deleted, leaving the
            // destination absent.
            FileUtils.moveFile(temp, file);
        } catch (IOException e) {
            Timber.e(e, "Failed to move file: %s -> %s", temp, file);
            FileUtils.deleteQuietly(temp);
            FileUtils.deleteQuietly(file);
            return null;
        }
        return file;
    }

}
