/*
 * Wraps one MMAPI Player. load creates it from a class-path MIDI resource and prefetches it, and
 * play, stop and setLoop then act on that player. Before load, or after a load that failed, player
 * is null; the NullPointerException each call then raises is printed like any other error.
 */
package sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI sound over MMAPI. Every call prints and swallows its exceptions, so a phone without
 * sound plays on silently.
 */
public class SoundPlayer {

    private Player player;

    public void load(String path) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the beginning.
     */
    public void play() {
        try {
            // Stopping and rewinding first lets play restart a sound that is still playing instead
            // of carrying on from where it was.
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 plays forever.
     */
    public void setLoop(int count) {
        try {
            player.setLoopCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
