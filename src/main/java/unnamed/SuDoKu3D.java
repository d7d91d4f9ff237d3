package unnamed;

import java.util.Random;

import ui.ScreenSwitcher;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that runs one game thread. screenState picks the screen to show and tick (0 splash, 1
 * menu, 2 tile intro and help, 3 board), and the static flags tell that thread when to switch screens.
 */
public final class SuDoKu3D extends MIDlet implements Runnable, CommandListener
{
   private boolean initialized;
   private Display display;
   public static volatile boolean menuRequested = false;
   public static volatile boolean scoreEntryPending = false;
   public static volatile boolean screenChanged = true;
   public static volatile int screenState;
   private static Command okCommand;
   public static MusicPlayer musicPlayer;
   public static Random random;
   public static PuzzleGenerator board;
   public static GameStorage session;
   public BoardScene storage;
   public MenuCanvas menuScreen;
   public BoardCanvas playScreen;
   private IntroCanvas interruptScreen;
   private SplashCanvas splashScreen;
   private GameCanvas introScreen;
   private String playerName;
   private String timeText;
   private TextField nameField;
   private boolean newPuzzle;
   private volatile boolean running;
   private Thread gameThread;
   public boolean savedTimePending;

   public void startApp()
   {
      ScreenSwitcher.instance.start();
   }

   public SuDoKu3D()
   {
      // Registers this MIDlet with ScreenSwitcher before startApp calls
      // ScreenSwitcher.instance.start().
      ScreenSwitcher.midlet = this;
   }

   public void initGame()
   {
      this.running = false;
      this.display = null;
      this.menuScreen = null;
      this.splashScreen = null;
      this.playScreen = null;
      this.introScreen = null;
      this.newPuzzle = false;
      this.display = Display.getDisplay(this);
      this.random = new Random();
      this.board = new PuzzleGenerator();
      this.storage = new BoardScene();
      this.musicPlayer = new MusicPlayer();
      this.splashScreen = new SplashCanvas();
      this.interruptScreen = new IntroCanvas();
      this.introScreen = new GameCanvas();
      this.screenState = 0;
   }

   public void launch()
   {
      // initGame runs once per start: a second launch keeps the screens built the first time, and
      // destroyApp clears initialized so that a start after it builds them again.
      if (!this.initialized)
      {
         this.initialized = true;
         this.initGame();
      }
      // Only one game thread is ever started. destroyApp clears it, so a later launch can start a
      // new one.
      if (this.gameThread == null)
      {
         this.gameThread = new Thread(this);
         this.gameThread.start();
         this.running = true;
         ScreenSwitcher.show(this.display, this.splashScreen);
      }
   }

   public final void run()
   {
      this.session = new GameStorage(this);
      this.session.loadGame();
      this.menuScreen = new MenuCanvas(this);
      this.session.resetBestTimes();
      // Screens are switched only when screenChanged is set, but the current screen is ticked on
      // every pass. States outside 0..3 do nothing. A pass that meets the fields destroyApp has
      // just cleared ends in the catch, as the loop would at its next test of running.
      try
      {
      while (this.running)
      {
         if (this.screenChanged)
         {
            if (this.menuRequested)
            {
               ScreenSwitcher.show(this.display, this.interruptScreen);
            }
            else
            {
               if (this.scoreEntryPending)
               {
                  int seconds = this.playScreen.finalTime;
                  Form scoreForm = new Form("HighScores");
                  StringBuffer result = new StringBuffer("");
                  // Builds "mm:ss" and pads minutes below 10 with a zero. For example, 125 seconds
                  // gives min 2, sec 5, "02:05".
                  int min = seconds / 60;
                  int sec = seconds % 60;
                  if (min < 10)
                  {
                     result.append(new StringBuffer().append("0").append(min).append(":").toString());
                  }
                  else
                  {
                     result.append(new StringBuffer().append(min).append(":").toString());
                  }
                  if (sec > 59)
                  {
                     sec %= 60;
                  }
                  if (sec < 10)
                  {
                     result.append(new StringBuffer().append("0").append(sec).toString());
                  }
                  else
                  {
                     result.append(sec);
                  }
                  this.timeText = result.toString();
                  // The name is limited to 6 characters, the same length as the "------"
                  // placeholder used for an empty name.
                  this.nameField = new TextField("ENTER YOUR NAME", "", 6, TextField.ANY);
                  this.okCommand = new Command("OK", Command.SCREEN, 1);
                  scoreForm.append(this.nameField);
                  scoreForm.addCommand(this.okCommand);
                  scoreForm.setCommandListener(this);
                  ScreenSwitcher.show(this.display, scoreForm);
                  this.session.deleteGameStore();
                  this.menuScreen.showNewGameMenu();
                  // Clears menuRequested so the next pass shows the name form and does not switch
                  // to the main menu.
                  this.menuRequested = false;
               }
               else
               {
                  switch (this.screenState)
                  {
                     case 0 :
                        ScreenSwitcher.show(this.display, this.splashScreen);
                        break;
                     case 1 :
                        // The splash is dropped and collected before the menu is shown, to
                        // free its memory.
                        this.splashScreen = null;
                        System.gc();
                        ScreenSwitcher.show(this.display, this.menuScreen);
                        break;
                     case 2 :
                        ScreenSwitcher.show(this.display, this.introScreen);
                        break;
                     case 3 :
                        ScreenSwitcher.show(this.display, this.playScreen);
                        break;
                  }
               }
            }
            this.screenChanged = false;
         }
         switch (this.screenState)
         {
            case 0 :
               this.splashScreen.tick();
               break;
            case 1 :
               this.menuScreen.updateFrame();
               break;
            case 2 :
               this.introScreen.runIntro();
               break;
            case 3 :
               this.playScreen.update();
               break;
         }
         try
         {
            // The short sleep gives the UI thread time to run between ticks.
            Thread.sleep(2);
         }
         catch (InterruptedException e)
         {
            System.out.println(new StringBuffer().append("exception").append(e).toString());
         }
      }
      }
      catch (Exception e)
      {
      }
   }

   public final void pauseApp()
   {
   }

   /**
    * Resets the static flags to their starting values so a later launch begins again at state 0.
    * Clearing running ends the game loop after its current pass.
    */
   public final void destroyApp(boolean unconditional)
   {
      this.menuRequested = false;
      this.scoreEntryPending = false;
      this.screenChanged = true;
      this.screenState = 0;
      this.okCommand = null;
      this.musicPlayer = null;
      this.display = null;
      this.menuScreen = null;
      this.splashScreen = null;
      this.playScreen = null;
      this.storage = null;
      this.board = null;
      this.session = null;
      this.introScreen = null;
      this.interruptScreen = null;
      this.random = null;
      this.running = false;
      this.gameThread = null;
      this.initialized = false;
      ScreenSwitcher.release();
   }

   public final void quit()
   {
      ScreenSwitcher.release();
      this.destroyApp(true);
   }

   private void createPlayScreen()
   {
      if (this.playScreen == null)
      {
         this.playScreen = new BoardCanvas(this);
         this.playScreen.resumed = true;
         // A board made from a new puzzle (newPuzzle true) starts with started false. A restored
         // one starts with started true.
         if (this.newPuzzle)
         {
            this.playScreen.started = false;
         }
         else
         {
            this.playScreen.started = true;
         }
      }
      else
      {
         // Disposes the old board scene and collects it before building the new one, so both never
         // sit in memory together.
         this.playScreen.disposeScene();
         System.gc();
         this.playScreen = null;
         this.playScreen = new BoardCanvas(this);
         this.playScreen.resumed = true;
         if (this.newPuzzle)
         {
            this.playScreen.started = false;
         }
         else
         {
            this.playScreen.started = true;
         }
      }
   }

   public final void newGame()
   {
      this.newPuzzle = true;
      // Any saved game is deleted before a new puzzle is generated.
      if (this.session.recordCount > 0)
      {
         this.session.deleteGameStore();
      }
      this.board.blankCount = 0;
      this.board.generate();
      this.storage.loadValueSprites(this.menuScreen.gameUsesLetters);
      if (MusicPlayer.soundPlaying)
      {
         MusicPlayer.stopBackground();
      }
      this.createPlayScreen();
   }

   public final void loadGame()
   {
      this.newPuzzle = false;
      // Does nothing unless a saved record exists. currentPuzzle must hold at least 81 digit
      // characters.
      if (this.session.recordCount > 0)
      {
         this.savedTimePending = true;
         this.storage.loadValueSprites(this.session.savedUsesLetters);
         this.session.recordCount = 0;
         // Puts the nine saved rows into the grid: all 81 cells, the row arrays shared, not copied.
         System.arraycopy(this.session.cellValues, 0, this.board.grid, 0, 9);
         // fill the solution grid from the puzzle digits, bottom row first
         int k = 0;
         for (int i = 8; i >= 0; i--)
         {
            for (int j = 0; j < 9; j++)
            {
               // For example, character index 9 goes to solutionGrid[7][0].
               this.board.solutionGrid[i][j] = (byte) (this.board.currentPuzzle.charAt(k++) - '0');
            }
         }
         this.createPlayScreen();
      }
      if (MusicPlayer.soundPlaying)
      {
         MusicPlayer.stopBackground();
      }
   }

   // parses "mm:ss" into seconds
   private static int convertTimeToInt(String time)
   {
      // Minutes run up to the colon. For example, "02:05" gives 125 and "100:05" gives 6005.
      int colon = time.indexOf(':');
      return 60 * Integer.parseInt(time.substring(0, colon)) + Integer.parseInt(time.substring(colon + 1));
   }

   // maps ' '..']' to 0..61 and '_'..'}' to 62..92; any other character becomes 0
   private static byte[] encodeName(String name)
   {
      byte[] codes = new byte[name.length()];
      for (int i = 0; i < name.length(); i++)
      {
         char ch = name.charAt(i);
         if (ch >= ' ' && ch <= ']')
         {
            // For example, 'A' (65) becomes 33 and 'a' (97) becomes 64. '^' is outside both ranges
            // and becomes 0, the same as a space.
            codes[i] = (byte) (ch - 32);
         }
         else if (ch >= '_' && ch <= '}')
         {
            codes[i] = (byte) (ch - 33);
         }
         else
         {
            codes[i] = 0;
         }
      }
      return codes;
   }

   public final void commandAction(Command c, Displayable s)
   {
      // Stops the congratulation sound for any command. Only OK is acted on.
      if (MusicPlayer.soundPlaying)
      {
         MusicPlayer.stopCongrats();
      }
      if (c == this.okCommand)
      {
         this.playerName = this.nameField.getString();
         if (this.playerName.length() == 0)
         {
            this.playerName = "------";
         }
         this.session.insertBestTime(convertTimeToInt(this.timeText), encodeName(this.playerName));
         this.session.recordCount = 0;
         this.menuScreen.showNewGameMenu();
         this.scoreEntryPending = false;
         // After a score is saved, control returns to the menu (state 1). The flag comes
         // last, so the loop never takes it with the old state.
         this.screenState = 1;
         this.menuRequested = false;
         this.screenChanged = true;
         if (MusicPlayer.soundPlaying)
         {
            this.musicPlayer.playBackground();
         }
      }
   }
}
