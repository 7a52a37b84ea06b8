/*
 * Wraps one android MediaPlayer in a state machine that mirrors the MediaPlayer lifecycle: every
 * operation first checks `state` with inState, and when a call is refused or throws, the wanted
 * target is recorded in `pendingState`, which the next successful transition through setState
 * clears. play(index) is the main path: it rebuilds the MediaPlayer when it is missing, released
 * or flagged as unresettable, resumes or restarts the current item where it can, and otherwise
 * runs reset, setDataSource and prepare, each gated on the state the step before it left. Output
 * goes to either a SurfaceView or a TextureView, whose callbacks hand the surface to the player
 * and record the view's size for the display modes that resize it. setActive ties seek-bar
 * progress updates, the audio-becoming-noisy receiver and the wake, Wi-Fi and screen locks to
 * whether playback is running, and the static instance list lets start pause every other
 * registered player.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class VideoPlayer {

    /**
     * Used both as part of TAG and, through getLogTag, as the tag of several log calls.
     */
    private static final String VERSION = "v10";
    private static final String TAG = "com.belribex.lolicam." + VERSION;
    /**
     * Message id for the progress handler; setActive checks hasMessages for this id so at most one
     * update is queued at a time.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 100;
    /**
     * Scanned by pauseOthers, which acts only when the caller is found in this list; weak
     * references let players that have been collected turn into nulls, which the scan skips.
     */
    public static List<WeakReference<VideoPlayer>> instances = new ArrayList<>();
    public PlayerTag tag;
    /**
     * Set by the setVideoMode* methods to whichever mode last sized displayView.
     */
    public DisplayMode displayMode;
    /**
     * Read by handlePlaybackCompleted to choose the next item; SHUFFLE also makes setPlayMode and
     * setPlaylist build shuffleOrder.
     */
    public PlayMode playMode;
    /**
     * Always the application context taken in the constructor, so keeping it for receivers,
     * resources and system services does not hold on to an Activity.
     */
    public Context context;
    // 音量
    public float leftVolume = 1.0f;
    // 音量
    public float rightVolume = 1.0f;
    /**
     * 播放器的状态：刚创建、设置DataSource、准备、播放、暂停、停止、播放完成、错误，在执行任何操作前都应该查看当前的状态
     */
    public PlayerState state = PlayerState.END;
    /**
     * 操作因状态无效或执行失败而未完成时记录的目标状态，状态切换时清空。
     */
    public PlayerState pendingState;
    /**
     * Final so its identity never changes; setPlaylist replaces only its contents.
     */
    public final List<PlaylistItem> playlist = new ArrayList<>();
    /**
     * Cached copy of playlist.size() that play bounds-checks against and handlePlaybackCompleted
     * uses for wrapping.
     */
    public int playlistSize = 0;
    /**
     * Set by setDataSource before the source is tried, so they name the last requested item even
     * if loading it failed; play compares against currentItem to decide between resuming and
     * reloading.
     */
    public PlaylistItem currentItem = null;
    /**
     * -1 until setDataSource has run at least once.
     */
    public int currentIndex = -1;
    /**
     * When non-null, setActive schedules periodic progress updates, and completion moves it to its
     * maximum unless the user is pressing it.
     */
    public SeekBar seekBar;
    public TextView currentTimeView;
    public TextView totalTimeView;
    /**
     * The view last passed to setSurfaceViewDisplay or setTextureViewDisplay; the resize methods
     * and updateScreenState work on it.
     */
    public View displayView;
    /**
     * Integer.MIN_VALUE means not yet recorded, and resizeDisplayView refuses to apply that value;
     * recordDisplaySize fills both from the view's layout parameters.
     */
    public int displayWidth = Integer.MIN_VALUE;
    public int displayHeight = Integer.MIN_VALUE;
    /**
     * Read by initMediaPlayer so a rebuilt MediaPlayer starts at volume 0 while leftVolume and
     * rightVolume keep the values to restore.
     */
    public boolean muted;
    /**
     * When true, play releases the current MediaPlayer and builds a new one instead of resetting
     * it; initMediaPlayer clears it.
     */
    public boolean unresettableError;
    /**
     * stayAwake acquires or releases this only when it is non-null.
     */
    public PowerManager.WakeLock wakeLock;
    public MediaPlayer mediaPlayer;
    /**
     * Acquired by stayAwake only while the current item is a TYPE_URL stream, and released on any
     * stayAwake(false).
     */
    public WifiManager.WifiLock wifiLock;
    /**
     * Created lazily on the main looper by setActive the first time progress updates are needed
     * with a seek bar attached.
     */
    public Handler progressHandler;
    /**
     * A permutation of playlist indices built by createShufflePlaylist; SHUFFLE completion walks
     * through it in order.
     */
    public List<Integer> shuffleOrder;
    /**
     * Created lazily by updateScreenState when the screen must stay on, and dropped again once
     * keepScreenOn is false.
     */
    public PowerManager.WakeLock screenWakeLock;
    /**
     * Box last passed to setVideoModeFixed, stored before the view is resized to it.
     */
    public int fixedWidth;
    public int fixedHeight;
    /**
     * Fixed at construction and returned by toString, so logs and pauseOthers identify each
     * player.
     */
    public String description;
    /**
     * Its presence alone decides whether setActive(true) registers the noisy receiver or
     * unregisters it.
     */
    public Runnable noisyRunnable;
    public BroadcastReceiver noisyReceiver;
    public IntentFilter noisyFilter;
    /**
     * Each listener is created once and reused on every MediaPlayer built by initMediaPlayer;
     * release detaches them all from the old player.
     */
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnInfoListener infoListener;
    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    public MediaPlayer.OnBufferingUpdateListener bufferingListener;
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    public SurfaceView surfaceView;
    /**
     * Created once by setSurfaceViewDisplay and removed from the holder by release.
     */
    public SurfaceHolder.Callback surfaceCallback;
    public TextureView textureView;
    /**
     * Created once by setTextureViewDisplay and detached from the view by release.
     */
    public TextureView.SurfaceTextureListener textureListener;
    /**
     * Surface wrapping the current SurfaceTexture; this object owns it and releases it when it is
     * replaced or its texture is destroyed.
     */
    private Surface textureSurface;
    public PlayerObserver playerObserver;
    public ControlsListener controlsListener;
    public RenderStartListener renderStartListener;
    public Listener listener;
    /**
     * Integer.MIN_VALUE means not yet known; setVideoModeVideo, setVideoModeRatio and scaleTexture
     * all wait for a positive size before using these.
     */
    public int videoWidth = Integer.MIN_VALUE;
    public int videoHeight = Integer.MIN_VALUE;
    /**
     * Box last passed to setVideoModeRatio, inside which the video's aspect ratio is fitted.
     */
    public int videoRatioWidth;
    public int videoRatioHeight;
    public boolean restartPending;
    /**
     * Combined with awake by updateScreenState: the screen is held on only while both are true.
     */
    public boolean keepScreenOn;
    /**
     * Mirrors the last argument passed to stayAwake.
     */
    public boolean awake;

    public VideoPlayer(Context context, String tag) {
        if (context == null) {
            throw new IllegalArgumentException(StringUtils.concatStrings(TAG, " context can not be null."));
        }

        this.context = context.getApplicationContext();
        displayMode = DisplayMode.LAYOUT;
        playMode = PlayMode.ORDER;
        if (tag == null) {
            this.description = VideoPlayer.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
        } else {
            this.description = VideoPlayer.class.getSimpleName() + "[" + tag + "]@" + Integer.toHexString(hashCode());
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " new instance ").append(description);
        String message = sb.toString();

        initMediaPlayer();
    }

    /**
     * All state changes in this class go through here into setState, which also clears
     * pendingState.
     */
    public static void changeState(VideoPlayer player, PlayerState newState) {
        player.setState(newState);
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Returns -1 where MediaPlayer has no duration to report (ERROR, IDLE, INITIALIZED, END) or
     * when the call throws; play relies on a result above zero before trusting a restart.
     */
    public int getDuration() {
        if (inState(PlayerState.ERROR, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.END)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " getDuration() in invalid state ").append(state).toString());
            return -1;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " getDuration() failed.", TAG, e);
            return -1;
        }
    }

    /**
     * Builds a new MediaPlayer and moves to IDLE before applying volume, because setVolume refuses
     * ERROR and END and the state is END after a release. inRelease is passed as true so the
     * stored volumes are not overwritten, which keeps the mute branch's 0.0 from replacing the
     * values an unmute would restore. Each listener registration has its own try so one failing
     * registration does not skip the rest.
     */
    public final void initMediaPlayer() {
        unresettableError = false;
        mediaPlayer = new MediaPlayer();
        changeState(this, PlayerState.IDLE);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (muted) {
            StringUtils.logConcatTwo(TAG, " mute(0.0, 0.0)");
            setVolume(0.0f, 0.0f, true);
            muted = true;
        } else {
            StringBuilder sb = StringUtils.buildPair(TAG, " unmute(")
                    .append(leftVolume)
                    .append(", ")
                    .append(rightVolume)
                    .append(")");
            String message = sb.toString();
            setVolume(leftVolume, rightVolume, true);
            muted = false;
        }
        mediaPlayer.setLooping(false);
        if (preparedListener == null) {
            preparedListener = new VideoPreparedListener(this);
        }
        try {
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnPreparedListener() failed.", TAG, e);
        }
        if (completionListener == null) {
            completionListener = new PlayerCompletionListener(this);
        }
        try {
            mediaPlayer.setOnCompletionListener(completionListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnCompletionListener() failed.", TAG, e);
        }
        if (errorListener == null) {
            errorListener = new PlayerErrorListener(this);
        }
        try {
            mediaPlayer.setOnErrorListener(errorListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnErrorListener() failed.", TAG, e);
        }
        if (infoListener == null) {
            infoListener = new PlayerInfoListener(this);
        }
        try {
            mediaPlayer.setOnInfoListener(infoListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnInfoListener() failed.", TAG, e);
        }
        if (videoSizeListener == null) {
            videoSizeListener = new VideoSizeListener(this);
        }
        try {
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnVideoSizeChangedListener() failed.", TAG, e);
        }
        if (bufferingListener == null) {
            bufferingListener = new BufferingProgressListener(this);
        }
        try {
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnBufferingUpdateListener() failed.", TAG, e);
        }
        if (seekCompleteListener == null) {
            seekCompleteListener = new SeekCompleteHandler(this);
        }
        try {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setOnSeekCompleteListener() failed.", TAG, e);
        }
    }

    /**
     * Valid only from STARTED or PAUSED; from any other state it records PAUSED as pending and
     * returns without touching the locks or receivers.
     */
    public void pause() {
        if (!inState(PlayerState.STARTED, PlayerState.PAUSED)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " pause() in invalid state ").append(state).toString());
            pendingState = PlayerState.PAUSED;
            return;
        }

        StringBuilder sb = StringUtils.buildPair(TAG, " pause() in state ").append(state);
        String message = sb.toString();
        try {
            mediaPlayer.pause();
            changeState(this, PlayerState.PAUSED);
            // The listener is reached through a cast to ControlsHolder; its overlay and its
            // owner's cover picture are shown again while playback is paused.
            if (controlsListener != null) {
                ControlsListener controls = controlsListener;
                ControlsHolder holder = (ControlsHolder) controls;
                View overlay = holder.overlayView;
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                }
                View cover = holder.owner.picContainer;
                if (cover != null) {
                    cover.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " pause() failed.", TAG, e);
            pendingState = PlayerState.PAUSED;
        }
        // Runs whether or not the pause succeeded, stopping progress updates and releasing the
        // locks.
        setActive(false);
    }

    /**
     * Accepts only INITIALIZED or STOPPED, the states MediaPlayer can prepare from. prepareAsync
     * returns at once, so the state stays PREPARING until MediaPlayer reports back through its
     * OnPreparedListener.
     */
    public final void prepare() {
        if (!inState(PlayerState.INITIALIZED, PlayerState.STOPPED)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " prepare() in invalid state ").append(state).toString());
            pendingState = PlayerState.PREPARING;
            return;
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " prepare() in state ").append(state);
        String message = sb.toString();
        try {
            mediaPlayer.prepareAsync();
            changeState(this, PlayerState.PREPARING);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " prepare() failed", TAG, e);
            pendingState = PlayerState.PREPARING;
        }
    }

    /**
     * Deactivates first, so locks and the noisy receiver are dropped even when the player is
     * already in END and the rest is skipped.
     */
    public void release() {
        setActive(false);

        if (inState(PlayerState.END)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " release() in invalid state ").append(state).toString());
            pendingState = PlayerState.END;
            return;
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " release() in state ").append(state);
        String message = sb.toString();
        Log.e(TAG, message);
        try {
            // Listeners are detached before reset and release so no MediaPlayer callback reaches
            // this object during teardown.
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            changeState(this, PlayerState.END);

            // Removing the surface callback and texture listener stops later surface events from
            // calling setDisplay or setSurface on a released player.
            if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder != null && surfaceCallback != null) {
                    holder.removeCallback(surfaceCallback);
                }
            }
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            // Cleared only when the whole release succeeded; play treats a null player or END
            // state as the signal to build a new one.
            mediaPlayer = null;
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " release() failed.", TAG, e);
            pendingState = PlayerState.END;
        }
    }

    /**
     * Any state except END can be reset to IDLE; setActive(false) then runs even if the reset
     * threw.
     */
    public final void reset() {
        if (inState(PlayerState.END)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " reset() in invalid state ").append(state).toString());
            pendingState = PlayerState.IDLE;
            return;
        }

        StringBuilder sb = StringUtils.buildPair(TAG, " reset() in state ").append(state);
        String message = sb.toString();
        try {
            mediaPlayer.reset();
            changeState(this, PlayerState.IDLE);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " reset() failed.", TAG, e);
            pendingState = PlayerState.IDLE;
        }
        setActive(false);
    }

    /**
     * Puts the view back to the size recorded from its layout, which can be MATCH_PARENT or
     * WRAP_CONTENT, and lets scaleTexture crop the video to fill it.
     */
    public void setVideoModeLayout() {
        StringBuilder sb = StringUtils.buildPair(TAG, " setVideoModeLayout from ")
                .append(displayMode)
                .append(" to ")
                .append(DisplayMode.LAYOUT);
        String message = sb.toString();
        resizeDisplayView(displayView, displayWidth, displayHeight);
        scaleTexture(displayWidth, displayHeight);
        displayMode = DisplayMode.LAYOUT;
    }

    /**
     * Sizes the view to the video's own pixel size; nothing happens until videoWidth and
     * videoHeight are known.
     */
    public void setVideoModeVideo() {
        StringBuilder sb = StringUtils.buildPair(TAG, " setVideoModeVideo from ")
                .append(displayMode)
                .append(" to ")
                .append(DisplayMode.VIDEO);
        String message = sb.toString();
        resizeDisplayView(displayView, videoWidth, videoHeight);
        displayMode = DisplayMode.VIDEO;
    }

    /**
     * Valid from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED; anything else records STARTED as
     * pending.
     */
    public void start() {
        if (!inState(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " start() in invalid state ").append(state).toString());
            pendingState = PlayerState.STARTED;
            return;
        }
        StringBuilder sb1 = StringUtils.buildPair(TAG, " start() in state ").append(state);
        String message1 = sb1.toString();
        try {
            mediaPlayer.start();
            // Pauses every other registered player once this one has started, so only one plays at
            // a time.
            pauseOthers(this);
            // Checked before changeState, so `state` still holds the state playback started from.
            if (state == PlayerState.PREPARED && renderStartListener != null) {
                int sdkInt = Build.VERSION.SDK_INT;
            }
            changeState(this, PlayerState.STARTED);
            if (controlsListener != null) {
                ControlsListener controls = controlsListener;
                ControlsHolder holder = (ControlsHolder) controls;
                holder.hide();
            }
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " start() failed.", TAG, e);
            pendingState = PlayerState.STARTED;
        }
        // Runs even when start threw, so progress updates, the noisy receiver and the locks come
        // on regardless.
        setActive(true);
    }

    /**
     * Refused in IDLE, INITIALIZED, ERROR and END; from STOPPED, prepare is accepted again.
     */
    public void stop() {
        if (inState(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.ERROR, PlayerState.END)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " stop() in invalid state ").append(state).toString());
            pendingState = PlayerState.STOPPED;
            return;
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " stop() in state ").append(state);
        String message = sb.toString();
        try {
            mediaPlayer.stop();
            changeState(this, PlayerState.STOPPED);
            // As in pause, a stopped player shows the controls overlay and the cover picture
            // through the ControlsHolder cast.
            if (controlsListener != null) {
                ControlsListener controls = controlsListener;
                ControlsHolder holder = (ControlsHolder) controls;
                View overlay = holder.overlayView;
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                }
                View cover = holder.owner.picContainer;
                if (cover != null) {
                    cover.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " stop() failed.", TAG, e);
            pendingState = PlayerState.STOPPED;
        }
        setActive(false);
    }

    /**
     * Each lock is acquired only when not held and released only when held, so repeated calls with
     * the same argument do not stack acquisitions.
     */
    @SuppressLint("Wakelock")
    public final void stayAwake(boolean awake) {
        String message = VERSION + " stayAwake(" + awake + ")";
        if (wakeLock != null) {
            if (awake && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!awake && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // The Wi-Fi lock is acquired only for a TYPE_URL item but released whatever the current
        // item is.
        if (wifiLock != null) {
            if (awake && !wifiLock.isHeld()) {
                if (currentItem != null && currentItem.what == PlaylistItem.TYPE_URL) {
                    // 对于播放在线视频，需要申请 WifiLock
                    wifiLock.acquire();
                }
            } else if (!awake && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        // Recorded before updateScreenState, which reads it together with keepScreenOn.
        this.awake = awake;
        updateScreenState();
    }

    /**
     * Keeps the screen on only while keepScreenOn and awake are both true, through the display's
     * own keep-screen flag and a screen wake lock.
     */
    @SuppressLint("Wakelock")
    public final void updateScreenState() {
        boolean keepOn = this.keepScreenOn && this.awake;
        if (displayView != null) {
            // A TextureView takes the flag directly; otherwise it is set on the SurfaceView's
            // holder, which is where MediaPlayer's display flag lives.
            if (displayView instanceof TextureView) {
                displayView.setKeepScreenOn(keepOn);
                String message = VERSION + " TextureView.setKeepScreenOn(" + keepOn + ").";
            } else if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder != null) {
                    holder.setKeepScreenOn(keepOn);
                    String message = VERSION + " SurfaceView.getHolder().setKeepScreenOn(" + keepOn + ").";
                }
            }
        }
        // No wake lock exists yet: one is made only when the screen must stay on, otherwise there
        // is nothing to release.
        if (screenWakeLock == null) {
            if (keepOn) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, VERSION + "-ScreenLock");
            } else {
                return;
            }
        }
        // requires <uses-permission android:name="android.permission.WAKE_LOCK" /> in manifest
        if (keepOn && !screenWakeLock.isHeld()) {
            screenWakeLock.acquire();
        } else if (!keepOn && screenWakeLock.isHeld()) {
            // The lock object is kept for reuse when only awake went false, and dropped when
            // keepScreenOn is false; for example keepScreenOn true with awake false releases it
            // but keeps it.
            screenWakeLock.release();
            if (!this.keepScreenOn) {
                screenWakeLock = null;
            }
        }
    }

    /**
     * Handles the end of an item: the seek bar jumps to its maximum unless the user is dragging
     * it, playback is deactivated, and when error is false the next item is chosen by playMode.
     */
    public static void handlePlaybackCompleted(VideoPlayer player, boolean error) {
        if (player.seekBar != null && !player.seekBar.isPressed()) {
            player.seekBar.setProgress(player.seekBar.getMax());
        }
        player.setActive(false);
        if (error) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG)
                    .append(" onPlaybackCompleted() failed, stop auto play next.");
            String message = sb.toString();
            Log.e(TAG, message);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG)
                    .append(" onPlaybackCompleted() auto play next.");
            String message = sb.toString();
            message = TAG
                    + " playNext("
                    + false
                    + ")";
            // An empty playlist leaves nothing to advance to.
            if (player.playlistSize == 0) {
                return;
            }
            int index;
            switch (player.playMode) {
                // ONCE stops after the current item; ONCE_REPEAT replays the same index, which
                // play turns into a restart of the completed media.
                case ONCE:
                    message = StringUtils.buildPair(TAG, " playNext() finished in mode ").append(player.playMode).toString();
                    break;
                case ONCE_REPEAT:
                    player.play(player.currentIndex);
                    break;
                // ORDER advances one step and stops after the last index, with no wrap.
                case ORDER:
                    index = player.currentIndex + 1;
                    if (index < player.playlistSize) {
                        player.play(index);
                    } else {
                        message = StringUtils.buildPair(TAG, " playNext() finished in mode ").append(player.playMode).toString();
                    }
                    break;
                // ALL_REPEAT wraps through nextIndex, so the last index leads back to 0.
                case ALL_REPEAT:
                    index = player.nextIndex(player.currentIndex, player.playlistSize);
                    player.play(index);
                    break;
                case SHUFFLE:
                    // Finds where the current index sits in shuffleOrder and plays the entry after
                    // it, wrapping at the end; with shuffleOrder [2, 0, 1] and currentIndex 0,
                    // position 1 gives position 2 and plays index 1. An index not in the order
                    // gives -1 from indexOf and so starts at position 0.
                    index = player.nextIndex(player.shuffleOrder.indexOf(player.currentIndex), player.playlistSize);
                    int shuffledIndex = player.shuffleOrder.get(index);
                    message = TAG + " playNext() shuffle " + index + " --> " + shuffledIndex;
                    player.play(shuffledIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the box first, then resizes the view and crops the texture to it.
     */
    public void setVideoModeFixed(int width, int height) {
        StringBuilder sb = StringUtils.buildPair(TAG, " setVideoModeFixed from ")
                .append(displayMode)
                .append(" to ")
                .append(DisplayMode.FIXED);
        String message = sb.toString();
        this.fixedWidth = width;
        this.fixedHeight = height;
        resizeDisplayView(displayView, fixedWidth, fixedHeight);
        scaleTexture(this.fixedWidth, this.fixedHeight);
        this.displayMode = DisplayMode.FIXED;
    }

    /**
     * Returns 0 in ERROR or END or when the call throws; unlike getDuration it is also asked in
     * IDLE and INITIALIZED.
     */
    public int getCurrentPosition() {
        if (inState(PlayerState.ERROR, PlayerState.END)) {
            Log.e(TAG,
                    StringUtils.buildPair(TAG, " getCurrentPosition() in invalid state ").append(state).toString());
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " getCurrentPosition() failed.", TAG, e);
            return 0;
        }
    }

    /**
     * Clearing pendingState here means it only ever holds the target of operations that failed
     * since the last successful transition.
     */
    public final synchronized void setState(PlayerState state) {
        this.state = state;
        this.pendingState = null;
    }

    /**
     * Accepts only IDLE; play reaches it right after reset. How item.value is read depends on
     * item.what, and any failure, including a value of the wrong type, leaves INITIALIZED pending.
     */
    public final void setDataSource(int index, PlaylistItem item) {
        if (!inState(PlayerState.IDLE)) {
            Log.e(TAG, StringUtils.buildPair(TAG, " setDataSource() in invalid state ").append(state).toString());
            pendingState = PlayerState.INITIALIZED;
            return;
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " setDataSource() in state ").append(state);
        String message = sb.toString();
        // Looks up the current Application through ActivityThread by reflection if no context is
        // held; both Exception and Error are caught and only logged.
        if (context == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThread.getMethod("currentApplication");
                Application app = (Application) currentApplication.invoke(null, (Object[]) null);
                context = app.getApplicationContext();
            } catch (Exception e) {
                Log.e(TAG, "ActivityThread.currentApplication() failed.", e);
            } catch (Error e) {
                Log.e(TAG, "ActivityThread.currentApplication() error.", e);
            }
        }
        // Recorded before loading so play's same-item checks see this item even when loading
        // fails.
        this.currentIndex = index;
        this.currentItem = item;
        try {
            switch (item.what) {
                case PlaylistItem.TYPE_URL: {
                    String url = (String) item.value;
                    message = TAG + " setDataSource(url) : " + url;
                    mediaPlayer.setDataSource(url);
                    break;
                }
                case PlaylistItem.TYPE_PATH: {
                    String path = (String) item.value;
                    message = TAG + " setDataSource(path) : " + path;
                    mediaPlayer.setDataSource(path);
                    break;
                }
                case PlaylistItem.TYPE_RAW_RES_ID: {
                    int rawResId = (Integer) item.value;
                    // A raw resource that can be opened as a file descriptor is passed by
                    // descriptor, offset and length, then the descriptor is closed once
                    // MediaPlayer has taken it.
                    AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId);
                    if (afd != null) {
                        message = TAG + " setDataSource(rawResId) : " + rawResId;
                        try {
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            afd.close();
                        }
                    } else {
                        Uri rawResIdUri = Uri.parse(
                                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawResId);
                        message = TAG + " setDataSource(rawResIdUri) : " + rawResIdUri;
                        mediaPlayer.setDataSource(context, rawResIdUri);
                    }
                    break;
                }
                case PlaylistItem.TYPE_RAW_RES_NAME: {
                    String rawResName = (String) item.value;
                    Uri rawResNameUri = Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + rawResName);
                    message = TAG + " setDataSource(rawResNameUri) : " + rawResNameUri;
                    mediaPlayer.setDataSource(context, rawResNameUri);
                    break;
                }
                case PlaylistItem.TYPE_ASSET: {
                    String assetName = (String) item.value;
                    // Assets are passed through their file descriptor when it opens, falling back
                    // to a path under /android_asset/.
                    AssetFileDescriptor afd = context.getAssets().openFd(assetName);
                    if (afd != null) {
                        message = TAG + " setDataSource(afd) : " + assetName;
                        try {
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            afd.close();
                        }
                    } else {
                        Log.e(TAG, TAG + " can not open " + assetName);
                        mediaPlayer.setDataSource("/android_asset/" + assetName);
                    }
                    break;
                }
                // An unknown type sets no source but still moves on to INITIALIZED below.
                default:
                    break;
            }
            changeState(this, PlayerState.INITIALIZED);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setDataSource() failed", TAG, e);
            pendingState = PlayerState.INITIALIZED;
        }
    }

    /**
     * Fits the video's aspect ratio inside the given box by shrinking one side; before the video
     * size is known, the box is used as it is.
     */
    public void setVideoModeRatio(int width, int height) {
        StringBuilder sb = StringUtils.buildPair(TAG, " setVideoModeRatio from ")
                .append(displayMode)
                .append(" to ")
                .append(DisplayMode.RATIO);
        String message = sb.toString();
        videoRatioWidth = width;
        videoRatioHeight = height;
        int videoW = videoWidth;
        int videoH = videoHeight;
        int[] rect = {videoRatioWidth, videoRatioHeight};
        // 视频尺寸已知时，按视频宽高比在指定区域内取最大尺寸
        if (videoW > 0 && videoH > 0) {
            // Compares the two cross-products to find the limiting side. Box 1080x1080 with video
            // 1920x1080: 2073600 > 1166400, so height becomes 1166400 / 1920 = 607 and the view is
            // 1080x607; a 720x1280 video gives width 777600 / 1280 = 607 instead, and equal
            // products keep the box.
            int heightByVideoWidth = videoRatioHeight * videoW;
            int widthByVideoHeight = videoRatioWidth * videoH;
            if (heightByVideoWidth > widthByVideoHeight) {
                rect[1] = widthByVideoHeight / videoW;
            } else if (heightByVideoWidth < widthByVideoHeight) {
                rect[0] = heightByVideoWidth / videoH;
            }
        }
        resizeDisplayView(displayView, rect[0], rect[1]);
        this.displayMode = DisplayMode.RATIO;
    }

    /**
     * Ignored in END; a null holder detaches the display. Screen state is refreshed afterwards
     * because for a SurfaceView the keep-screen flag is set on the holder.
     */
    public final void setDisplay(SurfaceHolder surfaceHolder) {
        if (inState(PlayerState.END)) {
            Log.e(TAG,
                    StringUtils.buildPair(TAG, " setDisplay() in state ").append(state).toString());
            return;
        }
        if (surfaceHolder == null) {
            StringBuilder sb = StringUtils.buildPair(TAG, " setDisplay(null) in state ").append(state);
            String message = sb.toString();
        } else {
            StringBuilder sb = StringUtils.buildPair(TAG, " setDisplay() in state ").append(state);
            String message = sb.toString();
        }
        try {
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setDisplay() failed.", TAG, e);
        }
        updateScreenState();
    }

    /**
     * Counterpart of setDisplay for the TextureView path; a null surface detaches output.
     */
    public final void setSurface(Surface surface) {
        if (inState(PlayerState.END)) {
            Log.e(TAG,
                    StringUtils.buildPair(TAG, " setSurface() in state ").append(state).toString());
            return;
        }
        if (surface == null) {
            StringBuilder sb = StringUtils.buildPair(TAG, " setSurface(null) in state ").append(state);
            String message = sb.toString();
        } else {
            StringBuilder sb = StringUtils.buildPair(TAG, " setSurface() in state ").append(state);
            String message = sb.toString();
        }
        try {
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            StringUtils.logErrorWithTag(TAG, " setSurface() failed.", TAG, e);
        }
        updateScreenState();
    }

    /**
     * Takes the size from the layout parameters and falls back to the measured size only when a
     * parameter is 0; MATCH_PARENT and WRAP_CONTENT are kept as their negative constants, so
     * setVideoModeLayout later writes the same layout rule back.
     */
    public final void recordDisplaySize(View view) {
        if (view == null) {
            return;
        }

        this.displayWidth = view.getLayoutParams().width;
        if (this.displayWidth == 0) {
            // 布局参数没有宽度时取实际宽度
            this.displayWidth = view.getWidth();
        }
        this.displayHeight = view.getLayoutParams().height;
        if (this.displayHeight == 0) {
            // 布局参数没有高度时取实际高度
            this.displayHeight = view.getHeight();
        }
        StringBuilder sb = StringUtils.buildPair(TAG, " setDisplayViewSize(), width = ")
                .append(this.displayWidth)
                .append(", height = ")
                .append(this.displayHeight);
        String message = sb.toString();
    }

    /**
     * A Integer.MIN_VALUE width or height means the size is unknown and nothing is changed; layout
     * parameters are set again only when they differ, avoiding a needless relayout.
     */
    public final void resizeDisplayView(View view, int width, int height) {
        if (view == null) {
            return;
        }
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) {
            Log.e(VERSION, VERSION + " resizeDisplayView() failed : video size not known.");
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            String message = VERSION + " resizeDisplayView(" + width + ", " + height + ").";
            view.setLayoutParams(lp);
        } else {
            String message = VERSION + " no need to resizeDisplayView(" + width + ", " + height + ").";
        }
    }

    /**
     * Rebuilds the shuffle order, which only happens when switching into SHUFFLE with a non-empty
     * playlist; other modes leave the old order in place.
     */
    public synchronized void setPlayMode(PlayMode playMode) {
        String message = VERSION + " setPlayMode() : " + playMode;
        this.playMode = playMode;
        createShufflePlaylist();
    }

    /**
     * Returns false for a null state or when no states are given; enum constants are compared by
     * identity.
     */
    public final boolean inState(PlayerState... states) {
        if (this.state == null || states == null || states.length == 0) {
            return false;
        }

        boolean matches = false;
        for (PlayerState state : states) {
            if (this.state == state) {
                matches = true;
                break;
            }
        }

        return matches;
    }

    /**
     * Builds a random permutation of playlist indices only in SHUFFLE mode with a non-empty list,
     * so shuffle completion has an order to walk.
     */
    public final void createShufflePlaylist() {
        if (playMode == PlayMode.SHUFFLE && playlistSize > 0) {
            StringUtils.logConcatTwo(TAG, " createShufflePlaylist()");
            int size = playlist.size();
            List<Integer> order = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                order.add(i);
            }
            Random rnd = new Random();
            for (int i = 0; i < size; i++) {
                // Each step swaps position i with a random position in [i, size), a Fisher–Yates
                // shuffle in which each ordering is equally likely; for size 3 the first pick is
                // from 0..2, the second from 1..2 and the last is fixed.
                int pos = rnd.nextInt(size - i) + i;
                Collections.swap(order, i, pos);
            }
            this.shuffleOrder = order;
        }
    }

    /**
     * Starts or stops everything that should run only during playback: progress updates, the
     * noisy-audio receiver and the locks through stayAwake.
     */
    public final void setActive(boolean active) {
        if (active) {
            if (seekBar != null) {
                // 已关联 SeekBar，定时更新进度
                if (progressHandler == null) {
                    progressHandler = new ProgressHandler(this, Looper.getMainLooper());
                }
                if (!progressHandler.hasMessages(MESSAGE_UPDATE_PROGRESS)) {
                    progressHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
                }
            } else if (progressHandler != null) {
                progressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
            }

            if (noisyRunnable != null) {
                // 有定义耳机接口拔下时的处理逻辑
                if (noisyReceiver == null) {
                    noisyReceiver = new NoisyReceiver(this);
                }
                if (noisyFilter == null) {
                    noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                }
                try {
                    context.registerReceiver(noisyReceiver, noisyFilter);
                } catch (Exception e) {
                    Log.e(TAG, TAG + " registerReceiver failed : " + e);
                }
            } else if (noisyReceiver != null) {
                // Unregistering a receiver that is not registered throws, which is ignored here
                // and in the inactive branch.
                try {
                    context.unregisterReceiver(noisyReceiver);
                } catch (Exception ignore) {
                }
            }

            stayAwake(true);
        } else {
            if (progressHandler != null) {
                progressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
            }
            if (noisyReceiver != null) {
                try {
                    context.unregisterReceiver(noisyReceiver);
                } catch (Exception ignore) {
                }
            }

            stayAwake(false);
        }
    }

    /**
     * A null array becomes an empty playlist; the items are copied into a new list, null elements
     * included, and handed to setPlaylist.
     */
    public synchronized void setPlaylistItems(PlaylistItem... items) {
        if (items == null) {
            items = new PlaylistItem[0];
        }
        List<PlaylistItem> list = new ArrayList<>();
        for (PlaylistItem item : items) {
            list.add(item);
        }
        setPlaylist(list);
    }

    /**
     * Replaces the playlist contents without touching the current item, index or playback, and
     * rebuilds the shuffle order for the new size.
     */
    public synchronized void setPlaylist(List<PlaylistItem> list) {
        if (list == null) {
            list = new ArrayList<>(0);
        }
        String message = VERSION + " setPlaylist(), list size is " + list.size();
        playlist.clear();
        playlist.addAll(list);
        playlistSize = playlist.size();
        createShufflePlaylist();
    }

    /**
     * The whole call holds this object's lock, so it does not interleave with the other
     * synchronized playlist and display methods.
     */
    public void play(int index) {
        synchronized (this) {
            // Indexes at or past playlistSize are logged and ignored.
            if (index >= this.playlistSize) {
                Log.e(VERSION, VERSION + " play an invalid index "
                        + index + " which out of size " + this.playlistSize);
                return;
            }

            String message;
            if (displayView == null) {
                message = VERSION + " play(" + index + ") in " + state + ", " + playMode;
            } else {
                message = VERSION + " play(" + index + ") in " + state + ", " + playMode + ", " + displayMode;
            }

            // Builds a new MediaPlayer when the old one is gone, released or cannot be reset,
            // releasing it first in the last case, then reattaches whichever display view was in
            // use so video output continues on the new player.
            if (mediaPlayer == null || state == PlayerState.END || unresettableError) {
                if (unresettableError) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(VERSION)
                            .append(" release MediaPlayer because of un-resetable error.");
                    String message1 = sb1.toString();
                    Log.e(getLogTag(), message1);
                    release();
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append(VERSION)
                        .append(" recreate MediaPlayer.");
                String message2 = sb2.toString();
                Log.e(getLogTag(), message2);
                initMediaPlayer();
                if (displayView != null) {
                    if (displayView instanceof SurfaceView) {
                        setSurfaceViewDisplay(surfaceView);
                    } else {
                        setTextureViewDisplay(textureView);
                    }
                }
            }
            PlaylistItem item = playlist.get(index);
            // The same item is resumed rather than reloaded: STARTED and PREPARING are left alone,
            // PAUSED and PREPARED are started, and any other state falls through to a full reload.
            if (currentItem != null && currentItem.equals(item)) {
                if (state == PlayerState.STARTED) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(VERSION)
                            .append(" play() does nothing to a playing media.");
                    message = sb.toString();
                    return;
                } else if (state == PlayerState.PAUSED) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(VERSION)
                            .append(" play() start paused media.");
                    message = sb.toString();
                    start();
                    return;
                } else if (state == PlayerState.PREPARING) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(VERSION)
                            .append(" play() does nothing to a preparing media.");
                    message = sb.toString();
                    return;
                } else if (state == PlayerState.PREPARED) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(VERSION)
                            .append(" play() start a prepared media.");
                    message = sb.toString();
                    start();
                    return;
                } else if (state == PlayerState.PLAYBACK_COMPLETED) {
                    // A completed item is started again and then checked: a position of at most
                    // 100 ms below a positive duration means it rewound, e.g. 0 of 60000 ms, so
                    // the first-frame callback is simulated through HideViewsCallback; a position
                    // such as 60000 of 60000 logs and falls through to a full reload.
                    start();
                    long duration = getDuration();
                    long progress = getCurrentPosition();
                    if (duration > 0 && progress >= 0 && progress <= 100 && progress < duration) {
                        // 重播已播放完毕的视频
                        message = VERSION + " play() restart a completed media : " + progress + ", " + duration;
                        if (renderStartListener != null) {
                            message = VERSION + " simulate onPlaybackStartRendering() in state " + state;
                            Log.e(getLogTag(), message);
                            HideViewsCallback callback = (HideViewsCallback) renderStartListener;
                            callback.onRenderStart();
                        }
                        return;
                    }
                    message = VERSION + " play() restart a completed media not work : " + progress + ", " + duration;
                    Log.e(getLogTag(), message);
                }
            } else if (currentItem != null && state == PlayerState.STARTED) {
                StringBuilder sb = new StringBuilder();
                sb.append(VERSION)
                        .append(" stop the current playing one before playing a new one.");
                message = sb.toString();
                stop();
            }

            // 从头开始播放一个视频
            reset();
            if (!inState(PlayerState.IDLE)) {
                return;
            }
            setDataSource(index, item);
            if (!inState(PlayerState.INITIALIZED)) {
                return;
            }
            prepare();
        }
    }

    /**
     * inRelease true marks an internal reapply, as from initMediaPlayer, that sets the player's
     * volume without overwriting the stored volumes; refused in ERROR and END.
     */
    public final void setVolume(float leftVolume, float rightVolume, boolean inRelease) {
        if (inState(PlayerState.ERROR, PlayerState.END)) {
            Log.e(TAG,
                    StringUtils.buildPair(TAG, " setVolume() in invalid state ").append(state).toString());
            return;
        }
        if (!inRelease) {
            // 用户调用此方法，更新左右音量
            this.leftVolume = leftVolume;
            this.rightVolume = rightVolume;
            String message = TAG + " setVolume(" + leftVolume + ", " + rightVolume + ") in state " + state;
        }
        try {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            /* valid state is not ERROR nor END */
            StringUtils.logErrorWithTag(TAG, " setVolume() failed.", TAG, e);
        }
    }

    /**
     * Crops the video to fill the view on the TextureView path by undoing the stretch to the
     * view's bounds and scaling to cover; negative sizes such as MATCH_PARENT are skipped.
     */
    public final void scaleTexture(int w, int h) {
        if (textureView == null) {
            // 仅 TextureView 播放模式需要缩放 Texture
            return;
        }
        if (w < 0 || h < 0) {
            return;
        }
        // An unknown or zero video size gives no ratio to scale by.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        // View 1080x1080 with video 1920x1080: sx = 0.5625, sy = 1.0, curScale = 1.0, so x scales
        // by 1.778 and y by 1 around the centre, filling the height and cropping the sides evenly.
        float sx = 1.0f * w / videoWidth;
        float sy = 1.0f * h / videoHeight;
        float curScale = Math.max(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(curScale / sx, curScale / sy, w / 2.0f, h / 2.0f);
        textureView.setTransform(matrix);
    }

    /**
     * Attaches a SurfaceView, or detaches output when given null; the holder callback is created
     * once and feeds the holder to setDisplay whenever the surface exists.
     */
    public synchronized void setSurfaceViewDisplay(SurfaceView surfaceView) {
        this.displayView = surfaceView;
        this.surfaceView = displayView instanceof SurfaceView ? (SurfaceView) displayView : null;
        if (this.surfaceView == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(VERSION)
                    .append(" setDisplayView(), SurfaceView is null.");
            String message = sb.toString();
            setDisplay((SurfaceHolder) null);
        } else {
            if (surfaceCallback == null) {
                surfaceCallback = new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        String message = TAG + " SurfaceView surfaceCreated().";
                        setDisplay(holder);
                        recordDisplaySize(VideoPlayer.this.surfaceView);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        String message = TAG
                                + " SurfaceView surfaceChanged("
                                + format
                                + ", "
                                + width
                                + ", "
                                + height
                                + ").";
                        recordDisplaySize(VideoPlayer.this.surfaceView);
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(TAG)
                                .append(" SurfaceView surfaceDestroyed().");
                        String message = sb.toString();
                        Log.e(getLogTag(), message);
                        // Detaches only if the destroyed holder still belongs to the current
                        // display view, so destruction of an older view cannot cut off a newer
                        // one.
                        SurfaceView current = VideoPlayer.this.surfaceView;
                        if (current != null && displayView == current && holder == current.getHolder()) {
                            setDisplay((SurfaceHolder) null);
                        }
                    }
                };
            }

            SurfaceHolder holder = surfaceView.getHolder();
            if (holder == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(VERSION)
                        .append(" SurfaceView.getHolder() returns null.");
                String message = sb.toString();
                Log.e(getLogTag(), message);
                return;
            }

            Surface surface = holder.getSurface();
            boolean valid = surface != null && surface.isValid();
            String message = VERSION + " setDisplayView(), SurfaceView.getHolder().getSurface().isValid() : " + valid;
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // A callback added after the surface already exists gets no surfaceCreated, so a valid
            // surface is handed over by calling it directly.
            holder.addCallback(surfaceCallback);

            if (valid) {
                // Surface 已可用，手动触发回调
                StringBuilder sb = new StringBuilder();
                sb.append(VERSION)
                        .append(" call SurfaceHolder.Callback.surfaceCreated() manually.");
                String message1 = sb.toString();
                surfaceCallback.surfaceCreated(holder);
            }
        }
    }

    /**
     * Attaches a TextureView, or detaches output when given null; the listener is created once and
     * wraps each available SurfaceTexture in a Surface for setSurface.
     */
    public synchronized void setTextureViewDisplay(TextureView textureView) {
        this.displayView = textureView;
        this.textureView = displayView instanceof TextureView ? (TextureView) displayView : null;
        if (this.textureView == null) {
            String message = VERSION + " setDisplayView(), TextureView is null.";
            setSurface((Surface) null);
        } else {
            if (textureListener == null) {
                textureListener = new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        String message = TAG + " TextureView onSurfaceTextureAvailable().";
                        // The new Surface is handed to the player before the previous one is
                        // released, so the player never holds a released Surface.
                        Surface previous = textureSurface;
                        textureSurface = new Surface(surface);
                        setSurface(textureSurface);
                        if (previous != null) {
                            previous.release();
                        }
                        recordDisplaySize(VideoPlayer.this.textureView);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        String message = TAG
                                + " TextureView onSurfaceTextureSizeChanged("
                                + width
                                + ", "
                                + height
                                + ").";
                        recordDisplaySize(VideoPlayer.this.textureView);
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        String message = TAG + " TextureView onSurfaceTextureDestroyed().";
                        Log.e(getLogTag(), message);
                        // Releases the Surface only when the destroyed texture belongs to the
                        // current view; returning true lets the TextureView release the
                        // SurfaceTexture itself.
                        if (VideoPlayer.this.textureView != null && displayView == VideoPlayer.this.textureView
                                && surface == VideoPlayer.this.textureView.getSurfaceTexture()) {
                            setSurface((Surface) null);
                            if (textureSurface != null) {
                                textureSurface.release();
                                textureSurface = null;
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                };
            }

            String message = VERSION + " setDisplayView(), TextureView.isAvailable() : " + textureView.isAvailable();
            textureView.setSurfaceTextureListener(textureListener);
            // A listener set after the texture is already available gets no callback, so the
            // available texture is passed on by calling it directly.
            if (textureView.isAvailable()) {
                // SurfaceTexture 已可用，手动触发回调
                StringBuilder sb = new StringBuilder();
                sb.append(VERSION)
                        .append(" call SurfaceTextureListener.onSurfaceTextureAvailable() manually.");
                String message1 = sb.toString();
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                int with = textureView.getWidth();
                int height = textureView.getHeight();
                textureListener.onSurfaceTextureAvailable(surfaceTexture, with, height);
            }
        }
    }

    /**
     * Synchronized on the class so concurrent starts scan the list one at a time; nothing is
     * paused unless the caller is registered, and then each other live player gets pause(), which
     * only records a pending pause for players that are not playing.
     */
    public static synchronized void pauseOthers(VideoPlayer caller) {
        if (caller == null) {
            return;
        }
        long tick = System.currentTimeMillis();
        boolean found = false;
        for (WeakReference<VideoPlayer> ref : instances) {
            VideoPlayer player = ref.get();
            if (player == caller) {
                found = true;
                break;
            }
        }
        if (found) {
            for (WeakReference<VideoPlayer> ref : instances) {
                VideoPlayer player = ref.get();
                if (player != null && player != caller) {
                    String message = VERSION + " pauseOthers() : " + player;
                    player.pause();
                }
            }
        }
        long tock = System.currentTimeMillis();
        String message = VERSION + " pauseOthers() cost " + (tock - tick) + " ms.";
    }

    /**
     * Converts milliseconds to a clock string after rounding to whole seconds; 0 or less gives all
     * zeros.
     */
    public static String formatTime(long time, boolean displayHour) {
        if (time <= 0) {
            return displayHour ? "00:00:00" : "00:00";
        }
        // 3725400 ms rounds to 3725 s, giving "01:02:05" with hours; without hours, minutes are
        // not capped and the result is "62:05".
        time = Math.round(time / 1000.0f);
        String formatTime = null;
        int hour = 0, minute = 0, second;
        if (displayHour == true) {
            hour = (int) (time / 3600);
            time %= 3600;
            minute = (int) (time / 60);
            second = (int) (time % 60);
        } else {
            minute = (int) (time / 60);
            second = (int) (time % 60);
        }
        String strHour = hour < 10 ? "0"
                + hour : "" + hour;
        String strMinute = minute < 10 ? "0"
                + minute : "" + minute;
        String strSecond = second < 10 ? StringUtils.concatIntSuffix("0", second) : StringUtils.concatIntSuffix("", second);
        if (displayHour == true) {
            formatTime = strHour + ":" + strMinute + ":" + strSecond;
        } else {
            formatTime = StringUtils.concatThree(strMinute, ":", strSecond);
        }
        return formatTime;
    }

    /**
     * Returns VERSION rather than TAG, so entries logged through it carry the short tag.
     */
    public static String getLogTag() {
        return VERSION;
    }

    /**
     * Steps forward with wrap to 0: index 2 of size 3 gives 0, and -1 gives 0.
     */
    public final int nextIndex(int index, int size) {
        int next = index + 1;
        if (next >= size) {
            next = 0;
        }
        return next;
    }

    /**
     * Lifecycle states checked by inState; each carries a distinct flag value with ERROR as 0.
     */
    public enum PlayerState {
        ERROR(0), IDLE(1), INITIALIZED(2), PREPARING(4), PREPARED(8), STARTED(16), PAUSED(32), STOPPED(
                64), PLAYBACK_COMPLETED(128), END(256);

        public final int state;

        PlayerState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public interface PlayerTag {
    }

    /**
     * Declares no methods; pause, start and stop cast the registered instance to ControlsHolder to
     * reach its views.
     */
    public interface ControlsListener {
    }

    public interface PlayerObserver {
    }

    /**
     * When play restarts a completed item, the registered listener is cast to HideViewsCallback
     * and called as if the first frame had been drawn.
     */
    public interface RenderStartListener {
        /** The first video frame is on screen. */
        void onRenderStart();
    }

    /** Told about the player's progress; nothing registers one in this app yet. */
    public interface Listener {
    }

    public enum DisplayMode { // 显示模式切换
        /**
         * 按布局尺寸显示
         */
        LAYOUT,
        /**
         * 按指定尺寸显示
         */
        FIXED,
        /**
         * 按视频尺寸显示
         */
        VIDEO,
        /**
         * 按照指定比例显示
         */
        RATIO,
    }

    /**
     * Read by handlePlaybackCompleted when an item ends without error.
     */
    public enum PlayMode { // 播放模式
        ONCE, // 播放一次
        ONCE_REPEAT, // 单曲循环
        ORDER, // 列表播放
        ALL_REPEAT, // 列表循环
        SHUFFLE, // 列表随机
    }

    /**
     * A playlist entry whose what selects how setDataSource reads value: an Integer for
     * TYPE_RAW_RES_ID and a String for each of the other types.
     */
    public static class PlaylistItem {

        public static final int TYPE_URL = 0;
        public static final int TYPE_PATH = 1;
        public static final int TYPE_RAW_RES_ID = 2;
        public static final int TYPE_RAW_RES_NAME = 3;
        public static final int TYPE_ASSET = 4;

        public int what;
        public Object value;

        public PlaylistItem(int what, Object value) {
            this.what = what;
            this.value = value;
        }

        /**
         * Two items match when their types are equal and their values are equal or both null; play
         * uses this to tell the current item from a new one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (o instanceof PlaylistItem) {
                PlaylistItem other = (PlaylistItem) o;
                return this.what == other.what
                        && (this.value == null ? other.value == null : this.value.equals(other.value));
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Reads value as an Integer for raw resource ids and as a String otherwise, the same
            // types setDataSource expects.
            return what == TYPE_RAW_RES_ID ? "" + (Integer) value : (String) value;
        }
    }
}
