/*
 * Loads a list of named sound clips from the app assets and tracks the current one in the static
 * currentIndex. playIndex stops whatever is current before making the new clip current. stopClip
 * pauses a clip and records the previously current index in lastIndex, which resumeLast later uses
 * to restart certain tracks in a loop. stopAll pauses every clip while clearing that record, and
 * release frees each clip and drops the array.
 */
import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.AppBase;
import com.jalrorel.sdk.android.GameCanvas;
import com.jalrorel.sdk.android.UiTask;

public final class SoundPlayer {
    public static int STATE_IDLE = 0;
    public static int STATE_LOADED = 1;
    public static int STATE_PLAYING = 2;
    public static int STATE_PAUSED = 3;
    public static int STATE_STOPPED = 4;
    private static String[] soundExtensions = {".wav", ".mid", ".ogg", ".mp3"};
    public static boolean enabled = false;
    private static Vibrator vibrator = null;
    /**
     * Static, so the current clip index is shared by every SoundPlayer; -1 means none.
     */
    public static int currentIndex = -1;
    public static boolean muted = false;
    public static boolean paused = false;
    public static boolean looping = false;
    public static boolean rewound = false;
    public static boolean ended = false;
    public static boolean sfxEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean vibrateEnabled = false;
    public static int volume = 0;
    public static boolean stopping = false;
    public static boolean halted = false;
    static long fadeDelay = 500;
    static int threadDelay = 0;
    static final int syncType = 1, directType = 2;
    static boolean pendingStop, pendingStart, resumeWithRestart, patchTwoMode, markOnSuspend, pauseOnSuspend, playing, interrupted, threadOff, checkDeviceState;
    static boolean busy = false;
    static boolean released = false;
    static String pendingPath = "";
    public LoopingPlayer[] clips;
    /**
     * Per instance: set by stopClip to the index that was current, or to -1 while stopAll runs.
     */
    private int lastIndex = -1;
    String[] clipNames;
    private boolean suspended = false;

    public boolean isClipPlaying(int index) {
        return this.clips[index].isPlaying();
    }

    public void onName(String name) {
    }

    public void stopClip(int index) {
        if(clips[index] != null) {
            int n;
            // During stopAll, lastIndex becomes -1, so resumeLast restarts nothing afterward. A
            // single stop keeps the old current index instead, whichever index was passed in.
            if(suspended) {
                n = -1;
            } else {
                n = currentIndex;
            }
            lastIndex = n;
            currentIndex = -1;
            clips[index].stopped = true;
            if(clips[index].isPlaying()) {
                clips[index].pause();
            }

            // Only single stops wait 10 ms after pausing; stopAll skips the wait for each clip.
            if(!suspended) {
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
            }
        }

    }

    public SoundPlayer(String[] names, int mode) {
        this((AppBase)null, (GameCanvas)null, names, mode, false);
    }

    /**
     * Each name gets one slot. A name with no matching asset leaves its slot null, which
     * isValidIndex and playIndex check for.
     */
    public SoundPlayer(AppBase app, GameCanvas screen, String[] names, int mode, boolean flag) {
        this.clips = new LoopingPlayer[names.length];

        for(int i = 0; i < names.length; ++i) {
            this.clips[i] = this.loadClip(names[i]);
        }

        // The vibrator is static, so the most recently constructed player sets it for all of them.
        vibrator = (Vibrator)AppCtrl.context.getSystemService("vibrator");
        this.clipNames = names;
    }

    // Tries each known extension in turn and returns the first clip found in the assets.
    public LoopingPlayer loadClip(String name) {
        // Extensions are tried in the order .wav, .mid, .ogg, .mp3. An open that throws or returns
        // null moves on to the next one, and null is returned when none match.
        for(int i = 0; i < soundExtensions.length; ++i) {
            LoopingPlayer player = null;

            try {
                AssetFileDescriptor descriptor = UiTask.openAssetFd(name + soundExtensions[i]);
                if (descriptor != null) {
                    player = new LoopingPlayer(this, descriptor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                player = null;
            }

            if(player != null) {
                return player;
            }
        }

        return null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < this.clips.length && this.clips[index] != null;
    }

    public boolean isPlaying() {
        // A negative currentIndex means nothing is current, so no clip is queried.
        return currentIndex < 0?false:this.isClipPlaying(currentIndex);
    }

    public void stopCurrent() {
        if(currentIndex != -1) {
            this.stopClip(currentIndex);
        }

    }

    public int currentIndex() {
        return currentIndex;
    }

    public void stopAll() {
        this.suspended = true;

        for(int i = 0; i < this.clips.length; ++i) {
            this.stopClip(i);
        }

        this.suspended = false;
    }

    public void resumeLast() {
        if(!this.isPlaying()) {
            // After a single stopClip, lastIndex holds the clip that was current then. If that
            // slot is empty, it is reloaded from its name before playing.
            if(this.getLastIndex() > -1) {
                if(!this.isValidIndex(this.getLastIndex())) {
                    this.clips[this.getLastIndex()] = this.loadClip(this.clipNames[this.getLastIndex()]);
                }

                // Only indexes 8, 9, 10, 12 and 14 are restarted, with loop count -1; any other
                // last index stays stopped.
                switch(this.getLastIndex()) {
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                        this.playIndex(this.getLastIndex(), -1);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    public int playIndex(int index, int loopCount) {
        if(this.clips[index] != null && enabled) {
            // Stopping the previous clip also records it in lastIndex. For example, playing 3
            // while 5 is current stops 5, sets lastIndex to 5 and currentIndex to 3, and returns
            // 3.
            if(currentIndex != -1) {
                this.stopClip(currentIndex);
            }
            currentIndex = index;

            try {
                this.clips[index].setLoopCount(loopCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null slot, or enabled being false, returns -1 and leaves currentIndex unchanged.
            index = -1;
        }

        return index;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Each clip is released before its slot is cleared, and then the array itself is dropped.
     */
    public void release() {
        vibrator = null;
        if(this.clips != null) {
            for(int i = 0; i < this.clips.length; ++i) {
                if(this.clips[i] != null) {
                    this.clips[i].release();
                    this.clips[i] = null;
                }
            }

            this.clips = null;
        }
    }

    public int getLastIndex() {
        return this.lastIndex;
    }
}
