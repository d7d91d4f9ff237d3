/*
 * Builds MIDI players from bundled resources on first use and releases them on request.
 * playBackground and playWrong create, realize and prefetch their player only when it is null,
 * then start it on every call; the background player loops without end. Each stop method closes
 * its static player and sets it to null, so the next play call builds a new one. Several players
 * are public static fields, so other code can create or stop them outside these methods.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

    private static Player backgroundPlayer = null;
    public static Player rotationPlayer = null;
    public static Player rightPlayer = null;
    public static Player congratsPlayer = null;
    public static Player cubefallPlayer = null;
    private static Player wrongPlayer = null;
    public static boolean soundPlaying;

    public final void playBackground() {
        try {
            if (backgroundPlayer == null) {
                InputStream is = getClass().getResourceAsStream("/7s_Bgd.mid");
                backgroundPlayer = Manager.createPlayer(is, "audio/midi");
                backgroundPlayer.realize();
                backgroundPlayer.prefetch();
                // A loop count of -1 repeats the music until the player is stopped or closed.
                backgroundPlayer.setLoopCount(-1);
            }
        } catch (Exception ex) {
            System.out.println("Back ground Not loaded");
        }
        // Start is tried even if creation failed; then the null player throws, and the error is
        // only logged.
        try {
            backgroundPlayer.start();
        } catch (Exception ex) {
            System.out.println("background start" + ex);
        }
    }
    public final void playWrong() {
        try {
            if (wrongPlayer == null) {
                InputStream is = getClass().getResourceAsStream("/7s_Wrong.mid");
                wrongPlayer = Manager.createPlayer(is, "audio/midi");
                wrongPlayer.realize();
                wrongPlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("THE wrong");
        }
        try {
            wrongPlayer.start();
        } catch (Exception ex) {
            System.out.println("wrong start" + ex);
        }
    }

    /**
     * The field is set to null only if close does not throw; after a failed close it still refers
     * to the old player.
     */
    public static void stopCubefall() {
        try {
            if (cubefallPlayer != null) cubefallPlayer.close();
            cubefallPlayer = null;
        } catch (Exception e) {
            System.out.println("cubefall close" + e);
        }
    }
    public static void stopRight() {
        try {
            if (rightPlayer != null) rightPlayer.close();
            rightPlayer = null;
        } catch (Exception e) {
            System.err.println("right close" + e);
        }
    }
    public static void stopBackground() {
        try {
            if (backgroundPlayer != null) backgroundPlayer.close();
            backgroundPlayer = null;
        } catch (Exception e) {
            System.err.println("Backgrs Close");
        }
    }
    public static void stopWrong() {
        try {
            if (wrongPlayer != null) wrongPlayer.close();
            wrongPlayer = null;
        } catch (Exception e) {
            System.err.println("wrong close" + e);
        }
    }
    public static void stopCongrats() {
        try {
            if (congratsPlayer != null) congratsPlayer.close();
            congratsPlayer = null;
        } catch (Exception ex) {
            System.out.println("congrats close" + ex);
        }
    }
    /**
     * Here the null assignment sits inside the check, with the same effect: the field is cleared
     * only after a successful close.
     */
    public static void stopRotation() {
        try {
            if (rotationPlayer != null) {
                rotationPlayer.close();
                rotationPlayer = null;
            }
        } catch (Exception e) {
            System.out.println("rotation close" + e);
        }
    }
}
