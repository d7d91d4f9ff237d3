/*
 * Keeps one static MIDI Player per game sound, so every MidiPlayer instance shares the same
 * players. Each load method builds its player from a bundled resource only while the field is
 * null, then realizes and prefetches it so a later start() has less to do. Each play method calls
 * its load method first and then start(), and each close method releases the player and clears the
 * field so the next play builds a new one. Every exception is printed and swallowed. If a load
 * fails and leaves the field null, the following start() throws a NullPointerException, which the
 * same catch prints.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {

    public static Player backgroundPlayer = null;
    public static Player rotatePlayer = null;
    public static Player rightPlayer = null;
    public static Player congratsPlayer = null;
    public static Player cubefallPlayer = null;
    public static Player wrongPlayer = null;
    /**
     * Package-private and false by default; nothing in this class reads it. The intro screen's key
     * handler sets it, and the intro checks it before starting the background music.
     */
    static boolean soundEnabled;

   
    public void loadBackground() {
        try {
            // The null check makes repeated loads cheap, so each play method can call its load
            // method every time without building the player again.
            if (backgroundPlayer == null) {
                backgroundPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Bgd.mid"), "audio/midi");
                backgroundPlayer.realize();
                // prefetch() takes the player through realize and acquires the device resources
                // before any start(), which keeps the delay down when the sound is first
                // triggered.
                backgroundPlayer.prefetch();
                // A count of -1 loops the track without end, so the music keeps playing until
                // closeBackground(). This is set only when the player is created, while it is
                // still stopped.
                backgroundPlayer.setLoopCount(-1);
            }
        } catch (Exception ex) {
            System.out.println("Back ground Not loaded");
        }
    }

   
    public void loadRight() {
        try {
            if (rightPlayer == null) {
                rightPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Right.mid"), "audio/midi");
                rightPlayer.realize();
                rightPlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("THE right");
        }
    }

   
    public void loadWrong() {
        try {
            if (wrongPlayer == null) {
                wrongPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Wrong.mid"), "audio/midi");
                wrongPlayer.realize();
                wrongPlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("THE wrong");
        }
    }

    public void loadCubefall() {
        try {
            if (cubefallPlayer == null) {
                cubefallPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Cubefall.mid"), "audio/midi");
                cubefallPlayer.realize();
                cubefallPlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("cubefall");
        }
    }

    public void playCongrats() {
        // Loading first lets this method be called with no earlier setup, including after
        // closeCongrats() has cleared the field.
        loadCongrats();
        try {
            congratsPlayer.start();
        } catch (Exception ex) {
            System.out.println("game over" + ex);
        }
    }

    public void closeCongrats() {
        try {
            if (congratsPlayer != null) {
                congratsPlayer.close();
            }
            // Clearing the field even when it was already null leaves the player in the state that
            // makes the next loadCongrats() build a fresh one.
            congratsPlayer = null;
        } catch (Exception ex) {
            System.out.println("congrats close" + ex);
        }
    }

    public void loadCongrats() {
        try {
            if (congratsPlayer == null) {
                congratsPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Congrats.mid"), "audio/midi");
                congratsPlayer.realize();
                congratsPlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("congrats sound" + ex);
        }
    }

    public void loadRotate() {
        try {
            if (rotatePlayer == null) {
                rotatePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/7s_Rotate.mid"), "audio/midi");
                rotatePlayer.realize();
                rotatePlayer.prefetch();
            }
        } catch (Exception ex) {
            System.out.println("Rotation sound Init " + ex);
        }
    }

    //Start the rotation sound.
    public void playRotate() {
        loadRotate();
        try {
            rotatePlayer.start();
        } catch (Exception ex) {
            System.out.println("rotation start" + ex);
        }
    }

    public void closeRotate() {
        try {
            if (rotatePlayer != null) {
                rotatePlayer.close();
                // Unlike the other close methods, the field is cleared only inside the null check;
                // the result is the same, since a null field stays null.
                rotatePlayer = null;
            }
        } catch (Exception ex) {
            System.out.println("rotation close" + ex);
        }
    }

    public void playBackground() {
        loadBackground();
        try {
            // Under JSR-135, start() on a player that is already started returns at once, so a
            // second playBackground() does not restart the loop.
            backgroundPlayer.start();
        } catch (Exception ex) {
            System.out.println("background start" + ex);
        }
    }

    public void playCubefall() {
        loadCubefall();
        try {
            cubefallPlayer.start();
        } catch (Exception ex) {
            System.out.println("cubefall start" + ex);
        }
    }

    public void closeCubefall() {
        try {
            if (cubefallPlayer != null) {
                cubefallPlayer.close();
            }
            cubefallPlayer = null;
        } catch (Exception ex) {
            System.out.println("cubefall close" + ex);
        }
    }

    public void playRight() {
        loadRight();
        try {
            rightPlayer.start();
        } catch (Exception ex) {
            System.out.println("right start" + ex);
        }
    }

    public void closeRight() {
        try {
            if (rightPlayer != null) {
                rightPlayer.close();
            }
            rightPlayer = null;
        } catch (Exception ex) {
            // This close method and the next two print to standard error, while the rest of the
            // class prints to standard output.
            System.err.println("right close" + ex);
        }
    }

    public void playWrong() {
        loadWrong();
        try {
            wrongPlayer.start();
        } catch (Exception ex) {
            System.out.println("wrong start" + ex);
        }
    }

    public void closeWrong() {
        try {
            if (wrongPlayer != null) {
                wrongPlayer.close();
            }
            wrongPlayer = null;
        } catch (Exception ex) {
            System.err.println("wrong close" + ex);
        }
    }

    public void closeBackground() {
        try {
            if (backgroundPlayer != null) {
                backgroundPlayer.close();
            }
            backgroundPlayer = null;
        } catch (Exception ex) {
            System.err.println("Backgrs Close");
        }
    }

}
