import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet whose worker thread runs the game loop; the static flags below are set from other screens
 * to ask that loop to change the displayed screen.
 */
public final class SuDoKu3D
        extends MIDlet
        implements Runnable, CommandListener {


	public static volatile boolean showSplash = false;
	public static volatile boolean bestTimeEntry = false;
	/**
	 * Starts true so the first pass of the loop puts a screen on the display.
	 */
	public static volatile boolean screenChanged = true;
	public static volatile int screenId=0;

    public volatile boolean running = false;
    public Display display=null;
	public MenuCanvas menuScreen = null;
	public IntroCanvas introScreen = null;
	public SudokuCanvas boardScreen = null;
    public GameBoard sprites;
    public static Board board;
	public static GameStore gameStore;

	private MenuCanvas2 titleScreen = null;

	public static Command okCommand;
	private String playerName;
	private String timeText;
	private TextField nameField;
	public static MidiPlayer midiPlayer;
	public boolean hasRestored;
	private boolean newGame = false;
    private Thread thread;
	private SplashCanvas splashCanvas;
	// The screen the loop made current last; see switchScreen.
	private Displayable shownScreen;
	private boolean nameEntered;

	public static Random random;


	 ImageItem logo = new ImageItem("" , null , 0, "");

    public SuDoKu3D() {

		display = Display.getDisplay(this);

		random = new Random();
		board = new Board();


        sprites  = new GameBoard();

		midiPlayer = new MidiPlayer();
		introScreen = new IntroCanvas();

		splashCanvas = new SplashCanvas();
       titleScreen = new MenuCanvas2();
        screenId=0;	
    }

	public void startApp() {

		try {
			int i = AppSupport.check(this);

			// a non-zero result means the application may not run
			if (i!=0) {
				destroyApp(true);
			    notifyDestroyed();
				return;
			}

			// startApp can be called again after a pause, so the loop thread is created only once.
			if (thread == null) {
				thread = new Thread (this);
				thread.start();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	} 

	boolean pendingSave = false;
	public void run() {

		try {
			System.gc();
			display.setCurrent(shownScreen = introScreen);
			running = true;
			gameStore = new GameStore(this);
			gameStore.loadRecords();
			menuScreen = new MenuCanvas(this);
			gameStore.startSession();
			
			// Ends when destroyApp clears running; the loop then runs cleanup and notifyDestroyed
			// itself. A pass that meets the fields destroyApp has just cleared ends in the catch.
			while (running) {
				
				
					// Splash takes priority over the name form, which takes priority over screenId; the
					// flag is cleared only after a screen has been set.
					if (screenChanged) {

						if (showSplash) {
							display.setCurrent(shownScreen = splashCanvas);
							screenChanged = false;
						} else if (bestTimeEntry) {
							showHighScoreEntry(boardScreen.completionSeconds);
							screenChanged = false;
						}
						else {
							switchScreen(screenId);
							screenChanged = false;
						}
					}

				    switch (screenId) {
					case 0:
						introScreen.tick();
						break;
					case 1:
						menuScreen.update();
						break;
					case 2:
						titleScreen.playIntro();
						break;
					case 3:
						boardScreen.advanceState();
					break;

					case 4:
					break;
				}
				
				try {
					// A short sleep lets the event thread handle input and painting between ticks.
					Thread.sleep(2);
				}

				catch (InterruptedException ie){
					System.out.println("exception"+ie);
				}

				// Set by commandAction on the event thread; the score is reported here so that
				// callback returns without waiting on it.
				if(pendingSave==true) {
					try{
						AppSupport.reportScore(100,0,1,timeText);
					}catch (Exception sav) {
						sav.printStackTrace();
					}
					pendingSave=false;
				}
         }
		}
		catch (Exception e) {
		}
		try {
			AppSupport.cleanup();
			notifyDestroyed();
		}
		catch (Exception e){
			e.printStackTrace();
	}
 }

	 void switchScreen(int id) {
				// Only a change of screen is passed on: each screen's showNotify makes the loop ask for it again,
				// and setting the current screen again hides it, which the screens take for an interruption.
				// The loop's own record is used: getCurrent changes only once the new screen has been shown.
				switch(id) {
					case 0:
					if (shownScreen != introScreen) display.setCurrent(shownScreen = introScreen);
					break;
					case 1:
					// The intro canvas is dropped once the menu is reached, so its heap is freed before
					// the menu shows.
					introScreen=null;
					System.gc();
					if (shownScreen != menuScreen) display.setCurrent(shownScreen = menuScreen);
					break;
					case 2:
					if (shownScreen != titleScreen) display.setCurrent(shownScreen = titleScreen);
					break;
					case 3:
					if (shownScreen != boardScreen) display.setCurrent(shownScreen = boardScreen);
					break;
					case 4:
					break;
				}
	}

    public void pauseApp() {
       
    }
 
    /**
     * The statics are reset as well as the fields, so any later start in the same VM begins from
     * the first screen with no stale objects.
     */
    public void destroyApp(boolean unconditional) {

	   showSplash=false; bestTimeEntry = false;
	   screenChanged=true;
	   screenId=0;
	   okCommand =null;
       midiPlayer=null;	   
	   display=null;
       menuScreen=null;
       introScreen=null;
	   boardScreen=null;
	   sprites=null;
	   board=null;
	   gameStore=null;
	   titleScreen=null;
       splashCanvas=null;		 
	   random=null;
	   running=false;
	   thread = null;
	}


	public void exit() {
		destroyApp(true);
	}


	
	/**
	 * Always ends with a fresh demo-mode SudokuCanvas; its intro plays only when arriving from
	 * a new game.
	 */
	void recreateBoardScreen() {


		if (boardScreen == null) {
			boardScreen  = new SudokuCanvas(this);
 boardScreen.demoMode  = true;
			if (newGame) {
				boardScreen.introDone= false;
			}
			else {
			boardScreen.introDone= true;
			}
		}
		else {
			// The old canvas is disposed and collected before the new one is built, so both are
			// never held at once.
			boardScreen.dispose();
			System.gc();
	        boardScreen=null;
			boardScreen  = new SudokuCanvas(this);
			boardScreen.demoMode  = true;
			if (newGame) {
				boardScreen.introDone= false;
			}
			else {
			boardScreen.introDone= true;
			}
		}	
	}

	void startNewGame() {
		newGame = true;
        if (gameStore.savedCount > 0) gameStore.reset();
		board.emptyCount = 0;
		board.reset();
		sprites.loadValueAppearances(menuScreen.useLetters);
		
		if (MidiPlayer.soundEnabled == true) midiPlayer.closeBackground();
		recreateBoardScreen();
	}

	void resumeSavedGame() {
		newGame = false;
		if (SuDoKu3D.gameStore.savedCount > 0) {
			hasRestored = true;
			sprites.loadValueAppearances(gameStore.savedLetters);
			// Zeroed so a saved game is restored only once.
			gameStore.savedCount = 0;
			System.arraycopy(GameStore.savedDigits, 0, board.values, 0, 9);
            board.restoreState();	
			recreateBoardScreen();
		}
		
		if (MidiPlayer.soundEnabled == true) midiPlayer.closeBackground();
	}




	/**
	 * Formats seconds as mm:ss, e.g. 754 gives "12:34"; minutes are padded only below 10, so 6000
	 * gives "100:00".
	 */
	void showHighScoreEntry(int totalSeconds) {
		Form hsForm = new Form("HighScores");



		StringBuffer sb = new StringBuffer("");
	
		int mins = totalSeconds / 60;
		int seconds = totalSeconds % 60;

		if (mins < 10) {
			sb.append("0"+mins+":");
		}
		else {
			sb.append(mins+":");
		}

		if (seconds > 59) {
			seconds 		= seconds%60;

		}
		if (seconds < 10) {
			sb.append("0"+seconds);
		}
		else {
			sb.append(seconds);
		}

		timeText = sb.toString();
		// Six characters at most, matching the "------" used for an empty name.
		nameField = new TextField("ENTER YOUR NAME", "", 6, TextField.ANY);
		okCommand = new Command("OK", Command.SCREEN, 1);

		hsForm.append(nameField);
		hsForm.addCommand(okCommand);

		hsForm.setCommandListener(this);
		display.setCurrent(shownScreen = hsForm);
		gameStore.reset();
		menuScreen.setupMenuWithoutResume();
		showSplash = false;
	}

	public void commandAction(Command command, Displayable displayable) {

		// Any command stops the music; only OK saves the score.
		if (MidiPlayer.soundEnabled == true) midiPlayer.closeCongrats();	
		
		if (command == okCommand) {
			playerName = nameField.getString();

			if (playerName.length() == 0) {
				playerName = "------";
			}
			nameEntered = true;
			gameStore.saveScore(timeText, playerName);
			gameStore.savedCount = 0;
			menuScreen.setupMenuWithoutResume();
			bestTimeEntry = false;
			// Sends the loop back to the menu on its next pass; screenId is set before the
			// flag, so the loop never takes the flag with the old screen.
			screenId=1;
			screenChanged=true;
			showSplash = false;
			if (MidiPlayer.soundEnabled == true) midiPlayer.playBackground();
			pendingSave=true;
		}

	}


}
