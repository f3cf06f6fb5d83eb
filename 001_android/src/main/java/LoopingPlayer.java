/*
 * MediaPlayer that plays one asset region a set number of times. The constructor sets the source
 * and listeners and prepares synchronously. Playback begins when setLoopCount seeks to 0: each
 * finished seek starts playback, and each completion seeks back while loops remain. A loopCount of
 * -1 repeats until stopped is set.
 */
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

class LoopingPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    public int loopCount = 1;
    final SoundPlayer owner;
    public boolean prepared = false;
    public boolean stopped = false;

    public LoopingPlayer(SoundPlayer owner, AssetFileDescriptor fd) throws IOException {
        super();
        this.owner = owner;
        setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        setOnSeekCompleteListener(this);
        setOnCompletionListener(this);
        setOnPreparedListener(this);
        prepare();
    }

    public void setLoopCount(int count) {
        // Ignored until the player is prepared, and cleared again by release.
        if (prepared) {
            loopCount = count;
            stopped = false;
            seekTo(0);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        // With loopCount 3, the first two completions count down to 2 and then 1, and the third
        // ends playback. Setting stopped also ends it.
        if ((loopCount > 1 || loopCount == -1) && !stopped) {
            if (loopCount > 1) {
                loopCount--;
            }
            mp.seekTo(0);
        } else {
            if (loopCount == 1) {
                // SoundPlayer.currentIndex is cleared only when the count ran out, not when
                // playback ended through stopped with loops still left.
                SoundPlayer.currentIndex = -1;
            }
        }
    }

    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    public void onSeekComplete(MediaPlayer mp) {
        if (!stopped) {
            try {
                // Waits 10 ms after the seek before starting again.
                Thread.sleep(10L);
            } catch (Exception e) {
            }
            mp.start();
        }
    }

    public void release() {
        prepared = false;

        super.release();
    }

}
