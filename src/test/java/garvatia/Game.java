package garvatia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts JPMQZMIDlet on MicroEmulator's headless device, stops its loop, and then drives the
 * canvas the way the loop and the phone's keys do: one frame a step, painted on an offscreen image.
 */
class Game {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   static Image screen;
   StoryCanvas canvas;

   /**
    * The first call starts the MIDlet and stops the loop of its canvas. Each call then gives the
    * MIDlet a new canvas, with the statics back at their values of a fresh launch.
    */
   static Game launch() throws InterruptedException {
      if (JPMQZMIDlet.instance == null) {
         Headless.main(new String[]{"--appclassloader", "system", "garvatia.JPMQZMIDlet"});
         screen = Image.createImage(128, 128);
         while(JPMQZMIDlet.instance.canvas.gameThread == null) {
            Thread.sleep(10L);
         }

         Thread loop = JPMQZMIDlet.instance.canvas.gameThread;
         JPMQZMIDlet.instance.canvas.gameThread = null;
         loop.join();
      }

      StoryCanvas.day = StoryCanvas.encounters = StoryCanvas.examStage = StoryCanvas.lastTile = StoryCanvas.dialogChoice = 0;
      StoryCanvas.character = StoryCanvas.affection = 50;
      StoryCanvas.literary = StoryCanvas.martialSkill = 40;
      StoryCanvas.money = 3000;
      StoryCanvas.stamina = 99;
      StoryCanvas.screenState = -100;
      StoryCanvas.gamePhase = 1;
      StoryCanvas.npcId = -4;
      for(int item = 0; item < StoryCanvas.itemTable.length; ++item) {
         StoryCanvas.itemTable[item][1] = 0;
      }

      StoryCanvas.mapDataCache = null;
      Game game = new Game();
      game.canvas = JPMQZMIDlet.instance.canvas = new StoryCanvas(JPMQZMIDlet.instance);
      return game;
   }

   /**
    * A new game in the state of a fresh launch, walking the town at the start of day 1.
    */
   static Game dayOne() throws InterruptedException {
      Game game = launch();
      StoryCanvas.screenState = 10;
      StoryCanvas.day = 1;
      StoryCanvas.npcId = 0;
      StoryCanvas.gamePhase = 6;
      game.canvas.firstVisit = false;
      game.canvas.setGamePhase(3);
      return game;
   }

   /**
    * One pass of the loop: the state step, the stat clamp and a paint.
    */
   void frame() {
      switch(StoryCanvas.screenState) {
      case -100:
         this.canvas.changeScreen(-2);
         break;
      case -2:
         this.canvas.changeScreen(-1);
         break;
      case -1:
         this.canvas.changeScreen(0);
         break;
      case 10:
         this.canvas.updatePhase();
      }

      this.canvas.clampStats();
      Graphics g = screen.getGraphics();
      this.canvas.paint(g);
   }

   void frames(int count) {
      for(int frame = 0; frame < count; ++frame) {
         this.frame();
      }
   }

   void press(int... keys) {
      for(int key : keys) {
         this.canvas.keyPressed(key);
         this.canvas.keyReleased(key);
      }
   }

   /**
    * Selects a main menu entry.
    */
   void choose(int entry) {
      StoryCanvas.screenState = 1;
      this.canvas.menuIndex = entry;
      this.press(SELECT);
   }

   /**
    * Holds a direction for the given number of frames.
    */
   void walk(int key, int steps) {
      this.canvas.keyPressed(key);
      this.frames(steps);
      this.canvas.keyReleased(key);
   }

   /**
    * Shows the scene and presses the left soft key for each line until the scene is over.
    */
   void talk() {
      for(int press = 0; press < 100; ++press) {
         this.frame();
         if (StoryCanvas.gamePhase != 4) {
            break;
         }

         this.press(LEFT_SOFT);
      }
   }

   /**
    * Each key pressed and followed by a frame, as on the phone between two presses.
    */
   void play(int... keys) {
      for(int key : keys) {
         this.press(key);
         this.frame();
      }
   }

   /**
    * Presses the left soft key until a choice line shows.
    */
   void toChoice() {
      for(int press = 0; press < 30 && !this.canvas.textPending; ++press) {
         this.play(LEFT_SOFT);
      }
   }

   /**
    * Puts the player on a walkable cell beside the first cell holding the tile, steps onto it and
    * shows the scene's loading frames.
    */
   void visit(int tile) {
      int[][] grid = this.canvas.mapGrid;
      // From the neighbour: column step, row step, key.
      int[][] steps = new int[][]{{0, 1, DOWN}, {0, -1, UP}, {1, 0, RIGHT}, {-1, 0, LEFT}};
      for(int row = 1; row < 18; ++row) {
         for(int col = 1; col < 21; ++col) {
            for(int[] step : steps) {
               if (grid[row][col] == tile && grid[row - step[1]][col - step[0]] != 0) {
                  int x = (col - step[0]) * 16 + (step[0] > 0 ? 8 : 0);
                  int y = (row - step[1]) * 16 + (step[1] > 0 ? 8 : 0);
                  this.canvas.cameraX = Math.max(-224, Math.min(0, 64 - x));
                  this.canvas.cameraY = Math.max(-176, Math.min(0, 48 - y));
                  this.canvas.playerX = x + this.canvas.cameraX;
                  this.canvas.playerY = y + 16 + this.canvas.cameraY;
                  StoryCanvas.lastTile = 1;
                  this.walk(step[2], 1);
                  this.frames(11);
                  return;
               }
            }
         }
      }

      throw new AssertionError("no tile " + tile);
   }

   int tile() {
      return this.canvas.mapGrid[(this.canvas.playerY - this.canvas.cameraY - 16) / 16][(this.canvas.playerX - this.canvas.cameraX) / 16];
   }
}
