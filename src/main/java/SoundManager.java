import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one MIDI file a track, /sound/<track>.mid.
 * Track 0 is the menu and city music, 1 the field music; -1 stops.
 */
public final class SoundManager {
    static int volume = 100;
    // the last music track asked for (kept while stopped, so the menus can turn it on again)
    static byte currentTrack = 0;
    static Player player = null;

    // loops: -1 = again and again, otherwise once
    public final void play(byte track, int loops) {
        // Always stops the current player first, so two tracks never play together.
        stopPlayer();
        if (track == -1) {
            return;
        }
        // Only tracks of 0 or more are remembered; other negative tracks still try their file.
        if (track >= 0) {
            currentTrack = track;
        }
        // a phone without sound (or without the file) plays nothing and goes on
        try {
            InputStream in = getClass().getResourceAsStream("/sound/" + track + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // Any loops value other than -1 plays once.
            if (loops == -1) {
                player.setLoopCount(-1);
            }
            player.start();
            // Applied after start, with the level saved by the last setVolume.
            setVolume(volume);
        } catch (Exception e) {
            stopPlayer();
        }
    }

    // the map loader's call: a map of the same kind keeps the music that plays
    public final void playMusic(byte track, int loops) {
        // The same track with a live player keeps playing; after a stop (player null) it starts
        // again.
        if (player != null && track == currentTrack) {
            return;
        }
        play(track, loops);
    }

    public static void setVolume(int level) {
        volume = level;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    private static void stopPlayer() {
        if (player != null) {
            try {
                // A failing stop is ignored, so close still runs and the player is dropped.
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }
}
