/*
 * Exercises AudioPlayer's playback streams against a local ExamServer and Robolectric's
 * MediaPlayer shadow. A URL is expected to be downloaded once into its AudioFileCache file, played
 * with transient audio focus and reported as PlayerProgress events, falling back to an asset named
 * by the URL when the download times out or the cached file cannot be played. Every MediaPlayer
 * created is recorded through the shadow's create listener, so each test can count players and
 * require that all end released. The run helper subscribes and steps the main looper until a
 * terminal event, an error or the DONE marker, arrives.
 */
package com.duolingo.testcenter.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.duolingo.testcenter.audio.MediaPlayerException;
import com.duolingo.testcenter.audio.PlayerProgress;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import examserver.ExamServer;
import rx.Observable;

/** support.AudioPlayer as the listen screen calls it; the MediaPlayer shadow is the device. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * Added by onCompleted, so completion can be told apart from errors and progress in one event
     * list.
     */
    private static final String DONE = "done";
    /**
     * The bytes the server serves at /audio/listen_1.ogg, used to check the cached copy.
     */
    private static final File CLIP = new File(ExamServer.DATA_DIR, "audio/listen_1.ogg");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because players may be created off the test thread.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    private ExamServer server;

    @Before
    public void setUp() throws IOException {
        server = new ExamServer(ExamServer.DATA_DIR);
        // Each created player is added to players, which tests count and check for release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Media info for the file a URL is cached in, as the device would read it. */
    private File cacheWithInfo(String url, MediaInfo info) {
        // The media info is registered under the exact path AudioFileCache assigns to the URL, so
        // the shadow has info for the file the player will open.
        File file = AudioFileCache.getCachedFile(context, url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file;
    }

    /** Subscribes, then runs the main looper (playback and deliveries) until the stream ends. */
    private List<Object> run(Observable<PlayerProgress> playback) throws InterruptedException {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        playback.subscribe(events::add, events::add, () -> events.add(DONE));
        // Up to 500 rounds; the real 10 ms sleep lets the download thread work, and the 10 ms of
        // looper time advances the shadow's playback clock.
        for (int i = 0; i < 500 && (events.isEmpty()
                || events.get(events.size() - 1) instanceof PlayerProgress); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return events;
    }

    /** The fallback opened the asset named by the URL; none is shipped, so it ends the stream. */
    private static void assertEndedOnTheAssetNamed(String url, List<Object> events) {
        Object end = events.get(events.size() - 1);
        assertTrue(end instanceof FileNotFoundException);
        // Matching the message to the URL ties the end to the fallback lookup, not to the
        // download.
        assertEquals(url, ((Throwable) end).getMessage());
    }

    /** Every player ends released; a release begun on another thread may end just after. */
    private void assertAllReleased() throws InterruptedException {
        // Up to 100 rounds of 10 ms, idling the looper each time so a release posted to it can
        // run.
        for (int i = 0; i < 100 && !allReleased(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (MediaPlayer player : players) {
            // The index in the message tells which player was left unreleased.
            assertEquals("player " + players.indexOf(player), ShadowMediaPlayer.State.END,
                    shadowOf(player).getState());
        }
    }

    private boolean allReleased() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void downloadsOncePlaysWithFocusAndCompletes() throws Exception {
        String url = server.getUrl() + "/audio/listen_1.ogg";
        // MediaInfo(400, 0) describes a 400 ms clip with no preparation delay, the duration the
        // first progress event must carry.
        File cached = cacheWithInfo(url, new MediaInfo(400, 0));

        List<Object> events = run(AudioPlayer.playAudio(context, url));

        // The cache file must hold exactly the bytes the server sent.
        assertTrue(FileUtils.contentEquals(CLIP, cached));
        assertEquals(DONE, events.get(events.size() - 1));
        assertTrue(events.get(0) instanceof PlayerProgress);
        assertEquals(400, ((PlayerProgress) events.get(0)).duration);
        ShadowAudioManager audio =
                shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
        // Focus is requested as transient with ducking, and the listener abandoned at the end is
        // the same one that requested it.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, focus.durationHint);
        assertEquals(focus.listener, audio.getLastAbandonedAudioFocusListener());
        // One download and one play make exactly one player.
        assertEquals(1, players.size());
        assertAllReleased();
    }

    @Test
    public void secondPlayUsesTheCachedFile() throws Exception {
        String url = server.getUrl() + "/audio/listen_2.ogg";
        File cached = cacheWithInfo(url, new MediaInfo(100, 0));
        run(AudioPlayer.playAudio(context, url));
        // Stamps the cached file with a known time; an unchanged time after the second play shows
        // the file was not downloaded again.
        assertTrue(cached.setLastModified(1000));

        List<Object> events = run(AudioPlayer.playAudio(context, url));

        assertEquals(DONE, events.get(events.size() - 1));
        assertEquals(1000, cached.lastModified());
    }

    @Test
    public void slowDownloadTimesOutToTheUrlFallback() throws Exception {
        // Bound but never accepted from: a connection waits in the backlog of 1 and no bytes ever
        // come, so only the 200 ms timeout can end the download.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://" + silent.getInetAddress().getHostAddress() + ":"
                    + silent.getLocalPort() + "/audio/listen_1.ogg";

            List<Object> events = run(AudioPlayer.playAudioWithTimeout(context, url, 200));

            assertEndedOnTheAssetNamed(url, events);
            // The timed-out download leaves no cache file behind.
            assertFalse(AudioFileCache.getCachedFile(context, url).exists());
            // This path creates two players, and both must end released.
            assertEquals(2, players.size());
            assertAllReleased();
        }
    }

    @Test
    public void unplayableFileFallsBackToTheAssetOfThatName() throws Exception {
        String url = server.getUrl() + "/audio/listen_1.ogg";
        File cached = AudioFileCache.getCachedFile(context, url);
        // The cached file already exists, so no download happens; the shadow throws when this path
        // is set as the data source, making the file unplayable.
        FileUtils.writeStringToFile(cached, "not audio", "UTF-8");
        ShadowMediaPlayer.addException(DataSource.toDataSource(cached.getPath()),
                new IOException("unplayable"));

        List<Object> events = run(AudioPlayer.playAudio(context, url));

        assertEndedOnTheAssetNamed(url, events);
        assertEquals(2, players.size());
        assertAllReleased();
    }

    @Test
    public void playerErrorEndsWithMediaPlayerExceptionAndReleases() throws Exception {
        File file = new File(context.getCacheDir(), "clip.ogg");
        MediaInfo info = new MediaInfo(400, 0);
        // An error with codes 1 and 2 at 100 ms into the 400 ms clip; the expected message "MP
        // Error (1,2)" carries those two codes.
        info.scheduleErrorAtOffset(100, 1, 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);

        // With a null third argument the stream is expected to end on the player error itself,
        // with a single player created.
        List<Object> events = run(AudioPlayer.playFileWithFallback(context, file, null));

        Object end = events.get(events.size() - 1);
        assertTrue(end instanceof MediaPlayerException);
        assertEquals("MP Error (1,2)", ((Throwable) end).getMessage());
        assertEquals(1, players.size());
        assertAllReleased();
    }
}
