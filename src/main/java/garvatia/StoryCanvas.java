/*
 * Runs a 30-day story game on a 128×128 FullCanvas, with one game thread and the UI thread's paint
 * and key callbacks. The thread's frame loop in run() steps screenState through the splash
 * screens, the main menu, help, the network notice and the game itself. Inside the game it steps
 * gamePhase through intro text, map walking, scenes, day change and the ending. Shared statics
 * hold the stats, day, exam stage and the current scene id, npcId, which is taken from the map
 * tile the player steps on. getDialogLines and getDialogSpeakers pick each scene's lines from that
 * state, and keyPressed turns key presses into choices, purchases and stat changes. Progress is
 * written to a RecordStore when each new day begins.
 */
package garvatia;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Both threads touch the same fields without locking: run() advances phases and repaints, while
 * paint and keyPressed read and change the same state.
 */
public class StoryCanvas extends FullCanvas implements Runnable {
   /**
    * Used only to reach the static exitGame call on screen 5.
    */
   JPMQZMIDlet midlet;
   Thread gameThread;
   Random random;
   /**
    * Each entry is row * 100 + col for a map cell whose value is 1 in rows 0 to 14. placeItems
    * picks the peddler's cell (-11) from these each day.
    */
   Vector openCells;
   /**
    * Columns of map row 15 whose value is 1. placeItems picks the gang tile (-12) column from
    * these.
    */
   Vector openSlots;
   boolean paused = false;
   static final Font font;
   private RecordStore recordStore = null;
   int fontHeight;
   final int walkSpeedA;
   final int walkSpeedB;
   final int walkSpeedC;
   /**
    * Incremented each time phase 6 is entered. While it is 29 or less, days are ordinary; reaching
    * 30 starts the exam sequence in drawDayChange.
    */
   static int day;
   /**
    * Counts scenes finished since the last day change. drawScene ends the day once it exceeds 2,
    * so three counted scenes make a day.
    */
   static int encounters;
   static int character;
   static int literary;
   static int martialSkill;
   static int money;
   static int affection;
   static int stamina;
   /**
    * Literary gained over the last seven days, worked out on entering phase 6 on a day divisible
    * by 7 and paid out as money when a scene ends.
    */
   int knowledgeGain;
   /**
    * Literary value at the last weekly check. It starts at 40, the starting literary, so the first
    * week measures only what was learned.
    */
   int prevLiterary;
   /**
    * -100 is the start state, -2, -1 and 0 are the three splash screens, 1 the main menu, 4 help,
    * 5 exit, 6 the network notice and 10 the game.
    */
   static int screenState;
   int prevScreenState;
   /**
    * 1 starts the intro, 2 shows the intro text, 3 is walking on the map, 4 a scene, 5 a hint
    * pause, 6 the day change and 7 the ending.
    */
   static int gamePhase;
   int prevGamePhase;
   /**
    * The scene id: a negative map tile value once the player steps onto one, -20 for the in-game
    * menu opened with the left soft key, or 0 for none.
    */
   static int npcId;
   /**
    * Toggled 0/1 on every phase-4 frame. drawSpeechLines shifts the arrow image by blink * 9
    * pixels inside a 9-pixel clip, so the arrow alternates between two frames.
    */
   int blink;
   int endingIndex;
   /**
    * 0 before the exam. Stages 1 to 4 follow the exam day; each stage limits which tile can start
    * a scene, and stage 4 leads to the ending.
    */
   static int examStage;
   /**
    * The peddler's cell, encoded as row * 100 + col like openCells.
    */
   static int itemCell;
   /**
    * The column in map row 15 where the gang tile was placed.
    */
   static int itemCol;
   /**
    * Row index into personFrameMap: 0 up, 1 right, 2 down, 3 left, as set in updateMovement.
    */
   int facing;
   int walkFrame;
   int[][] personFrameMap;
   /**
    * Screen-space pixel position. The map position is playerX - cameraX and playerY - cameraY.
    */
   int playerX;
   int playerY;
   /**
    * Camera offset saved before each step. drawScene restores it when a scene ends.
    */
   int savedX;
   int savedY;
   /**
    * Tile value under the player after the last step. A scene starts only when the tile value
    * changes, so standing still on a door does not start it again.
    */
   static int lastTile;
   boolean moving;
   boolean actionDone;
   static int tickCount;
   /**
    * Set on each key press. updateMovement and the dialog handlers read it on later frames, so it
    * lasts until the next press.
    */
   static int gameAction;
   Image splashImage;
   Image logoImage;
   Image gameLogoImage;
   Image[] groundTiles;
   Image[] gateTiles;
   Image[] lanternFrames;
   Image[] flagFrames;
   Image[] personFrames;
   Image[] birdFrames;
   /**
    * Four tile sheets of 26 tiles each. An overlay value v draws sheet (v - 1) / 26, tile (v - 1)
    * % 26; for example, 30 is sheet 1, tile 3.
    */
   Image[][] cityImages = new Image[4][];
   Image scratchImage;
   Image bufferImage;
   Image overlayImage;
   Image backdropImage;
   Image iconImage;
   Image markerImage;
   Image dotImage;
   Image hintImage;
   Image panelImage;
   Image endImage;
   Image screenImage;
   Image arrowImage;
   Image selectorArrow;
   /**
    * Zero or negative pixel offsets of the map. -cameraX / 16 is the first visible tile column;
    * updateMovement keeps cameraX between -224 and 0 and cameraY between -176 and 0.
    */
   int cameraX;
   int cameraY;
   /**
    * Walk map indexed [row][col]. 0 blocks, 1 is open ground, other positive values are ground
    * tile numbers plus one, and negative values are scene tiles. Row 15 holds the gang-tile slots.
    */
   int[][] mapGrid;
   /**
    * Building tile map for rows 0 to 14, decoded through cityImages.
    */
   int[][] overlayGrid;
   /**
    * City gate tiles for map rows 14 to 17, stored from index 0.
    */
   int[][] gateGrid;
   /**
    * Set with knowledgeGain at the weekly check. It selects the father's weekly lines, and the
    * next scene end pays the allowance and clears it.
    */
   boolean knowledgePending;
   /**
    * Item names indexed the same as itemTable rows. The inventory list and the item-use code use
    * one index for both arrays.
    */
   static final String[] itemNames = new String[]{
      "烧饼",
      "小还丹",
      "大还丹",
      "大补丸",
      "十全大补丸",
      "千年人参",
      "万灵丹",
      "九转还魂丹",
      "五石散",
      "胭脂",
      "香包",
      "头钗",
      "碧玉镯",
      "朝阳五凤钗",
      "夜明珠",
      "粗布衣服",
      "藏宝图",
      "诗集",
      "唐诗全集",
      "武术入门",
      "武术精要",
      "劝善书",
      "黑道守则",
      "惩善罚恶令",
      "厚黑大全",
      "中庸",
      "金瓶梅"
   };
   // per item: price, count owned, effect value
   static int[][] itemTable = new int[][]{{100, 0, 20}, {200, 0, 30}, {400, 0, 40}, {600, 0, 60}, {800, 0, 80},
         {1000, 0, 99}, {300, 0, 50}, {600, 0, 99}, {100, 0, -99}, {200, 0, 2}, {400, 0, 3}, {800, 0, 4},
         {2000, 0, 6}, {5000, 0, 10}, {10000, 0, 20}, {100, 0, -10}, {500, 0}, {1000, 0, 5}, {3000, 0, 10},
         {1000, 0, 5}, {3000, 0, 10}, {1000, 0, 5}, {1000, 0, -5}, {50000, 0, 80}, {50000, 0, -80}, {50000, 0},
         {99999, 0}};
   /**
    * Target frame length in milliseconds. run() sleeps out the rest of each frame, and the phase
    * and screen changes set it.
    */
   long frameDelay;
   long frameStart;
   String[] menuItems;
   int menuIndex;
   final int maxMenuRows = 7;
   final int menuPadding = 2;
   /**
    * Number of 7-character pages in the current plain dialog line, rounded up.
    */
   int textPageCount;
   /**
    * First page shown. Two pages fit on screen, so a left soft press moves it on by 2.
    */
   int textPage;
   /**
    * Frame counter for the fade and timed steps of the day change and the ending.
    */
   int fadeStep;
   /**
    * Counts frames while a message box shows. Past 16 the box closes.
    */
   int effectTimer;
   int pendingChoice;
   int speakerId;
   int jokeIndex;
   int verseIndex;
   int lineIndex;
   /**
    * When set, the next left soft press adds 100 to lineIndex, which moves it past any line array
    * and ends the scene.
    */
   boolean chatEnded;
   String message;
   String lineTop;
   String lineBottom;
   /**
    * True while a two-option line shows. The select key then runs the scene's choice handler
    * instead of doing nothing.
    */
   boolean textPending;
   /**
    * 0 for the upper option of a choice line, 1 for the lower.
    */
   static int dialogChoice;
   String hintTop;
   String hintBottom;
   /**
    * Letter chain flags. letterGiven and letterReplied mark each handover as started, and
    * letterPending is true while a letter is being carried.
    */
   boolean letterGiven;
   boolean letterReplied;
   boolean letterPending;
   boolean reunionPending;
   /**
    * Day of the last letter handover. The next step of the chain waits until seven days after it.
    */
   int lastEventDay;
   boolean joinedGang;
   boolean becameBoss;
   static int dice1;
   static int dice2;
   static int dice3;
   /**
    * Stake chosen from the dice list (100 to 10000). The result line and the payout of twice the
    * stake both read it.
    */
   static int betAmount;
   boolean betWon;
   /**
    * Set once a dialog frame has been drawn. The left soft key moves to the next line only after
    * that, so a line cannot be skipped before it appears.
    */
   boolean lineAdvanced;
   /**
    * True until the father's first talk at home (-9) ends. While set, most tiles start no scene
    * and the status bar is hidden.
    */
   boolean firstVisit;
   boolean passedExam;
   /**
    * True until the first visit to the training hall ends, making that one lesson free.
    */
   boolean trainingFree;
   /**
    * True while a shop, gift, bet or inventory list is open. Up and down then move its cursor
    * instead of the choice arrow.
    */
   boolean inSubmenu;
   /**
    * True while a message box shows. The shops will not buy again until it closes.
    */
   boolean messageShown;
   boolean showStats;
   int itemCursor;
   int itemScroll;
   int inventoryCursor;
   int inventoryScroll;
   /**
    * Morning menu cursor: 0 study, 1 training, 2 items.
    */
   int roomChoice;
   String[] shopItems;
   int[][] shopTable;
   int reservedY;
   int frameCounter;
   /**
    * Vertical offset of the ending's scrolling credits, moved up 5 pixels a frame and stopped at
    * -370.
    */
   int scrollY;
   /**
    * Scroll offset for the help text, changed by 20 pixels per key and clamped in drawWrappedText.
    */
   int textScroll;
   /**
    * Counts loading frames before a scene or a day change. Ten frames of the loading screen play
    * before the real content.
    */
   int introTimer;
   HttpConnection httpConn;
   InputStream inStream;
   OutputStream outStream;
   NetTextReader textReader;
   String netText;
   /**
    * Lazily created by loadMapData and shared by every use in this class.
    */
   static MapData mapDataCache;

   /**
    * Sets the per-instance defaults and loads the pointer images. It then builds the two lists of
    * free cells that placeItems draws from each day.
    */
   public StoryCanvas(JPMQZMIDlet midlet) {
      this.walkSpeedA = 6;
      this.walkSpeedB = 7;
      this.walkSpeedC = 5;
      this.knowledgeGain = 0;
      this.prevLiterary = 40;
      this.prevScreenState = -100;
      this.prevGamePhase = 0;
      this.blink = 0;
      this.endingIndex = 0;
      this.facing = 0;
      this.walkFrame = 0;
      this.playerX = 32;
      this.playerY = 48;
      this.savedX = 0;
      this.savedY = 0;
      this.moving = false;
      this.actionDone = false;
      this.cameraX = 0;
      this.cameraY = 0;
      this.knowledgePending = false;
      this.menuItems = new String[]{"开始游戏", "读取进度", "游戏帮助", "更多精彩", "退出游戏"};
      this.textPage = 0;
      this.fadeStep = 0;
      this.effectTimer = 0;
      this.pendingChoice = 0;
      this.lineIndex = 0;
      this.chatEnded = false;
      this.textPending = false;
      this.letterGiven = false;
      this.letterReplied = false;
      this.letterPending = false;
      this.reunionPending = false;
      this.lastEventDay = 0;
      this.joinedGang = false;
      this.becameBoss = false;
      this.betWon = false;
      this.lineAdvanced = false;
      this.firstVisit = true;
      this.passedExam = false;
      this.trainingFree = true;
      this.inSubmenu = false;
      this.messageShown = false;
      this.showStats = false;
      this.itemCursor = 0;
      this.itemScroll = 0;
      this.inventoryCursor = 0;
      this.inventoryScroll = 0;
      this.roomChoice = 0;
      this.frameCounter = 0;
      this.scrollY = 114;
      this.textScroll = 0;
      this.introTimer = 0;
      this.midlet = midlet;
      this.random = new Random();
      this.openCells = new Vector();
      this.openSlots = new Vector();
      this.fontHeight = Font.getDefaultFont().getHeight();
      this.arrowImage = this.loadPointerImage();
      this.selectorArrow = this.loadSelectorImage();
      // loadMapData builds the MapData once and returns the cached object, so these four calls
      // read one instance.
      this.mapGrid = loadMapData().mapGrid;
      this.overlayGrid = loadMapData().overlayGrid;
      this.gateGrid = loadMapData().gateGrid;
      this.personFrameMap = loadMapData().personFrameMap;

      // Encodes each open cell as row * 100 + col. For example, row 3, column 12 becomes 312.
      // Columns stay under 100, so / 100 and % 100 recover the cell.
      for(int row = 0; row < 15; ++row) {
         for(int col = 0; col < 22; ++col) {
            if (this.mapGrid[row][col] == 1) {
               this.openCells.addElement(new Integer(row * 100 + col));
            }
         }
      }

      // Row 15 is scanned apart from rows 0 to 14 because the gang tile may only go there.
      for(int col = 0; col < 22; ++col) {
         if (this.mapGrid[15][col] == 1) {
            this.openSlots.addElement(new Integer(col));
         }
      }

   }

   /**
    * The game thread is started only on the first show. Later shows only clear the pause, which
    * the loop checks every 100 ms.
    */
   protected void showNotify() {
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

      // moving is cleared so a key held when the canvas hid does not keep walking.
      this.moving = false;
      this.paused = false;
      this.repaint();
   }

   protected void hideNotify() {
      // run() then waits in its 100 ms sleep loop until showNotify clears this.
      this.paused = true;
      this.moving = false;
   }

   /**
    * Draws only the current screenState. Screens with no case here, such as -100 and 5, draw
    * nothing.
    */
   protected void paint(Graphics g) {
      try {
         // Prints the heap in use on every paint.
         System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
         switch(screenState) {
         // The first three splash states clear to white and centre one image. Each image is loaded
         // by changeScreen before the state is set.
         case -2:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            this.drawFirstSplash(g);
            return;
         case -1:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            this.drawLogoSplash(g);
            return;
         case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
            this.drawGameLogo(g);
            return;
         case 1:
            this.drawMainMenu(g);
            return;
         // The help text uses '_' as a forced line break.
         case 4:
            this.drawWrappedText(g, "  \u6e38\u620f\u65f6\u95f4\u4e3a 30 \u5929\u3002\u5728\u8fd930\u5929\u91cc\u5c11\u5e74\u897f\u95e8\u5e86\u60f3\u53d6\u5f97\u4f73\u4eba\u7684\u9752\u7750\uff0c\u5c31\u9700\u8981\u5e72\u51fa\u4e00\u756a\u540d\u5802\uff1a\u53ef\u4ee5\u8d70\u6b63\u9053\u53bb\u53d6\u5f97\u529f\u540d\uff0c\u4e5f\u53ef\u4ee5\u8d70\u90aa\u9053\u53bb\u884c\u8d3f\u4e70\u53d6\u529f\u540d\u6216\u8005\u6210\u4e3a\u9ed1\u9053\u4eba\u7269\u5f3a\u53d6\u8c6a\u593a\u3002\u66f4\u91cd\u8981\u7684\u662f\u8981\u83b7\u5f97\u4f73\u4eba\u7684\u82b3\u5fc3\u3002\u77ed\u77ed\u7684 30 \u5929\uff0c\u4f60\u8981\u600e\u6837\u57f9\u517b\u81ea\u5df1\u7684\u80fd\u529b\uff0c\u8fbe\u5230\u8d22\u8272\u517c\u6536\u7684\u6548\u679c\uff0c\u5c31\u8981\u770b\u4f60\u4e86\u3002\u4e0b\u9762\u8ba9\u6211\u4eec\u4e00\u8d77\u8fdb\u5165\u5c11\u5e74\u897f\u95e8\u5e86\u4e0e\u5c11\u5973\u6f58\u91d1\u83b2\u4e4b\u95f4\u7684\u90a3\u4e00\u6bb5\u9752\u6da9\u7684\u5fc3\u8df3\u56de\u5fc6\u4e2d\u5427\u2026\u2026_      \u6e38\u620f\u4e2d\u6709\u5584\u6076\u503c\u7684\u8bbe\u5b9a\uff0c\u5bf9\u5e94\u5584\u6076\u503c\u3001\u5973\u4e3b\u89d2\u7684\u597d\u611f\u5ea6\u3001\u4e3b\u89d2\u7684\u6587\u624d\u3001\u6b66\u529b\u4f1a\u6709\u4e0d\u540c\u7684\u7ed3\u5c40\u3002_      \u6e38\u620f\u5728\u65b0\u7684\u4e00\u5929\u5f00\u59cb\u65f6\u81ea\u52a8\u4fdd\u5b58\u8fdb\u5ea6\u3002__\u6309\u952e\u8bf4\u660e\uff1a_\u5de6\u8f6f\u952e\uff1a\u663e\u793a\u4e0b\u4e00\u6761\u5bf9\u8bdd_\u53f3\u8f6f\u952e\uff1a\u9000\u51fa\u7269\u54c1\u9009\u62e9_\u6570\u5b575\u952e\uff1a\u9009\u62e9__\u5ba2\u670d\u7535\u8bdd\uff1a_(010)55500000_Email\uff1a_service@shop.example__    \u60f3\u62e5\u6709\u66f4\u591a\u7cbe\u5f69\u5185\u5bb9\u8bf7\u4f9d\u6b21\u6267\u884c\u4ee5\u4e0b\u6b65\u9aa4\uff1a\u8fdb\u5165\u529f\u80fd\u9875\u9762->\u8bbf\u95ee\u7f51\u7edc->\u8f6c\u5230\u7f51\u5740\uff0c\u8f93\u5165wap.portal.example\u5373\u53ef\u8f7b\u677e\u4eab\u6709\u3002", 1, 1, 114, 126);
            return;
         case 6:
            // The notice is drawn from 14 pixels down, so the title drawn after it stays above the
            // text.
            this.drawWrappedText(g, this.netText, 14, 1, 114, 126);
            g.setFont(font);
            g.drawString("更多精彩", (128 - 4 * this.fontHeight) / 2, 1, Graphics.TOP | Graphics.HCENTER);
            return;
         case 10:
            this.drawGameScreen(g);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Any failure in opening or reading returns a fixed busy message instead of throwing, so the
    * notice screen always has text. One fetch at a time uses the connection fields.
    */
   public synchronized String fetchNotice() throws IOException {
      try {
         this.httpConn = (HttpConnection)Connector.open("http://wap.shop.example/common/connect.jsp?gameid=GAME_ID");
         this.inStream = this.httpConn.openInputStream();
         // Reads the whole response through NetTextReader using the UTF8 encoding name.
         this.textReader = new NetTextReader(this.inStream, "UTF8");
         String text = this.textReader.readText();
         this.inStream.close();
         this.httpConn.close();
         return text;
      } catch (Exception e) {
         e.printStackTrace();
         // A failed fetch closes what it opened. Close errors leave the busy message as it is.
         try {
            this.inStream.close();
         } catch (Exception closeError) {
         }

         try {
            this.httpConn.close();
         } catch (Exception closeError) {
         }

         return "网络忙，请稍候再试!";
      }
   }

   // draws scrolling text, '_' starts a new line
   public void drawWrappedText(Graphics g, String text, int top, int left, int height, int width) {
      // textScroll stays between 0 and minus the estimated height. That height is (text width /
      // line width + 8) lines of the default font. For example, a text 2280 pixels wide in a
      // 126-pixel area gives 18 + 8 = 26 lines, or -312 with a 12-pixel font.
      if (this.textScroll > 0) {
         this.textScroll = 0;
      }

      if (this.textScroll < -(g.getFont().substringWidth(text, 0, text.length()) / width + 8) * Font.getDefaultFont().getHeight()) {
         this.textScroll = -(g.getFont().substringWidth(text, 0, text.length()) / width + 8) * Font.getDefaultFont().getHeight();
      }

      // Clears the whole screen black, so callers draw their titles after this call.
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.setClip(left, top, 128 - left, height);
      g.setColor(255, 255, 255);
      // Five pixels of spacing are added to each line.
      int lineHeight = g.getFont().getHeight() + 5;
      int lineStart = 0;
      int lineLength = 0;
      int lineCount = 0;

      for(int pos = 0; pos < text.length(); ++pos) {
         ++lineLength;
         // A line is cut when the next character would overflow the width, at a '_', or at the
         // last character. On an overflow, the character at pos starts the next line.
         if (g.getFont().substringWidth(text, lineStart, lineLength) > width || text.substring(pos, pos + 1).equals("_") || pos >= text.length() - 1) {
            ++lineCount;
            int lineEnd;
            // At the end of the text, the last character belongs to this line, so the end moves
            // one past pos.
            if (pos >= text.length() - 1) {
               lineEnd = pos + 1;
            } else {
               lineEnd = pos;
            }

            g.setFont(font);
            // The clip set above hides lines scrolled outside the text area.
            g.drawString(text.substring(lineStart, lineEnd), left + 2, top + 2 + lineHeight * lineCount + this.textScroll, Graphics.BASELINE | Graphics.LEFT);
            // A '_' is skipped so it is never drawn, while an overflowing character is carried to
            // the next line.
            if (text.substring(pos, pos + 1).equals("_")) {
               lineStart = pos + 1;
            } else {
               lineStart = pos;
            }

            // Counts the characters from lineStart through pos: none after a '_', else the one at pos.
            lineLength = pos + 1 - lineStart;
         }
      }

      // The clip is reset before the label so it is not cut off.
      g.setClip(0, 0, 128, 128);
      g.setFont(font);
      g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Scenes -11, -1, -12 and -20 have no backdrop image, so the map stays drawn under their
    * dialog. For all other scenes, the map tiles are dropped in phases 4 and 6 to free memory and
    * reloaded when phases 3 and 5 need them.
    */
   public void drawGameScreen(Graphics g) {
      if (npcId != -11 && npcId != -1 && npcId != -12 && npcId != -20 || gamePhase == 6) {
         if ((gamePhase == 4 || gamePhase == 6) && this.groundTiles != null) {
            this.unloadImages();
         }

         if (gamePhase == 3 || gamePhase == 5) {
            if (this.groundTiles == null) {
               this.loadImages();
            }

            this.drawMap(g);
            this.drawPlayerSprite(g);
            this.drawOverlays(g);
            this.drawBirds(g);
         }
      } else {
         // Reached in phases other than 6 when npcId is one of the four scenes without a backdrop,
         // so the map is reloaded if a scene dropped it.
         if (this.groundTiles == null) {
            this.loadImages();
         }

         this.drawMap(g);
         this.drawPlayerSprite(g);
         this.drawOverlays(g);
         this.drawBirds(g);
      }

      switch(gamePhase) {
      // The intro uses scene -100's lines as plain rows of text, with no paging.
      case 2:
         g.setColor(216, 216, 216);
         g.fillRect(0, 0, 128, 128);
         g.setColor(143, 143, 143);
         g.drawRect(6, 19, 116, 90);
         g.setColor(0);
         g.setFont(font);

         for(int row = 0; row < this.getDialogLines(-100).length; ++row) {
            g.drawString(this.getDialogLines(-100)[row], 15, 30 + this.fontHeight * row, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 3:
         // The status bar shows only on ordinary days after the first visit.
         if (!this.firstVisit && examStage == 0) {
            g.setColor(0);
            g.setFont(font);
            g.drawString("金 " + money, 80, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString("体力 " + stamina, 38, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString("第" + day + "天", 0, 0, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 4:
         // Only -4 and -9 have first-visit scenes. Any other tile hit during the first visit falls
         // through to phase 5's hint.
         if (npcId < 0 && !this.firstVisit || npcId == -4 || npcId == -9) {
            this.drawScene(g, npcId);
         }
         break;
      case 5:
         // The hint box shows only during the first visit and not for its two story scenes.
         if (!this.firstVisit || npcId == -4 || npcId == -9) {
            break;
         }

         g.setColor(216, 216, 216);
         g.fillRect(15, 44, 98, 43);
         g.setColor(143, 143, 143);
         g.drawRect(15, 44, 98, 43);
         g.setColor(0);
         g.setFont(font);
         g.drawString(this.hintTop, 32, 49, Graphics.TOP | Graphics.LEFT);
         g.drawString(this.hintBottom, 20, 64, Graphics.TOP | Graphics.LEFT);
         break;
      case 6:
         this.drawDayChange(g);
         break;
      case 7:
         // Zero stamina means death, not the credits. The menu's first item is reset so it reads
         // as a new game again.
         if (stamina <= 0) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(255, 255, 255);
            g.setFont(font);
            g.drawString("西门庆终因体", 28, 44, Graphics.TOP | Graphics.LEFT);
            g.drawString("力不支病逝。", 28, 57, Graphics.TOP | Graphics.LEFT);
            g.drawString("回菜单", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
            this.menuItems[0] = "开始游戏";
            break;
         }

         this.drawCredits(g);
         break;
      default:
         break;
      }

   }

   /**
    * Centres the image on the 128×128 screen. splashImage must already be loaded by
    * changeScreen(-2).
    */
   public void drawFirstSplash(Graphics g) {
      g.drawImage(this.splashImage, (128 - this.splashImage.getWidth()) / 2, (128 - this.splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   public void drawLogoSplash(Graphics g) {
      g.drawImage(this.logoImage, (128 - this.logoImage.getWidth()) / 2, (128 - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   public void drawGameLogo(Graphics g) {
      g.drawImage(this.gameLogoImage, (128 - this.gameLogoImage.getWidth()) / 2, (128 - this.gameLogoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Item positions assume each CJK character is about fontHeight wide. Four of them are centred,
    * and the highlight box is six characters wide.
    */
   public void drawMainMenu(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.setColor(255, 255, 255);
      g.setFont(font);

      for(int row = 0; row < this.menuItems.length; ++row) {
         g.drawString(this.menuItems[row], (128 - 4 * this.fontHeight) / 2, (this.fontHeight + 2) * row + 10, Graphics.TOP | Graphics.LEFT);
      }

      g.setColor(255, 255, 0);
      g.drawRect((128 - 6 * this.fontHeight) / 2, (this.fontHeight + 2) * this.menuIndex + 7, 6 * this.fontHeight, this.fontHeight + 2);
      g.setColor(255, 255, 255);
      g.setFont(font);
      g.drawString("选择", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
      // With npcId -20, the menu was opened from inside a game, so the right soft key can return
      // to it.
      if (npcId == -20) {
         g.drawString("回游戏", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Draws an 8×8 grid of 16-pixel tiles from the first visible row and column, which fills the
    * 128-pixel screen. The camera offset is divided down to whole tiles here.
    */
   public void drawMap(Graphics g) {
      int startCol = -this.cameraX / 16;
      int startRow = -this.cameraY / 16;

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            // A positive value v draws groundTiles[v - 1].
            if (this.mapGrid[row + startRow][col + startCol] > 0) {
               g.drawImage(this.groundTiles[this.mapGrid[row + startRow][col + startCol] - 1], 16 * col, 16 * row, Graphics.TOP | Graphics.LEFT);
            } else if (this.mapGrid[row + startRow][col + startCol] == 0 || this.mapGrid[row + startRow][col + startCol] <= -11) {
               g.drawImage(this.groundTiles[0], 16 * col, 16 * row, Graphics.TOP | Graphics.LEFT);
            }

            // overlayGrid has only 15 rows, so rows past 14 are skipped before indexing it.
            if (row + startRow <= 14 && this.overlayGrid[row + startRow][col + startCol] > 0) {
               g.drawImage(this.cityImages[(this.overlayGrid[row + startRow][col + startCol] - 1) / 26][(this.overlayGrid[row + startRow][col + startCol] - 1) % 26], 16 * col, 16 * row, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      // The flag is pinned to map pixel (294, 118), so it scrolls with the map. It switches
      // between its two frames every 4 frames.
      g.drawImage(this.flagFrames[this.frameCounter / 4 % 2], -startCol * 16 + 352 - 64 + 6, -startRow * 16 + 112 + 6, Graphics.TOP | Graphics.LEFT);
   }

   public void drawPlayerSprite(Graphics g) {
      // playerY is the sprite's bottom edge, drawn 4 pixels higher.
      g.drawImage(this.personFrames[this.personFrameMap[this.facing][this.walkFrame]], this.playerX, this.playerY - 4, Graphics.BOTTOM | Graphics.LEFT);
   }

   public void drawOverlays(Graphics g) {
      int startCol = -this.cameraX / 16;
      int startRow = -this.cameraY / 16;
      // Only views starting at row 7 or lower can reach rows 14..17, which gateGrid covers.
      if (startRow > 6) {
         for(int row = 0; row < 8; ++row) {
            for(int col = 0; col < 8; ++col) {
               // gateGrid row 0 is map row 14.
               if (row + startRow >= 14 && row + startRow <= 17 && this.gateGrid[row + startRow - 14][col + startCol] > 0) {
                  g.drawImage(this.gateTiles[this.gateGrid[row + startRow - 14][col + startCol] - 1], 16 * col, 16 * row, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      }

      // The lantern is pinned to map pixel (140, 75) and cycles 3 frames, changing every 4 frames.
      g.drawImage(this.lanternFrames[this.frameCounter / 4 % 3], -startCol * 16 + 144 - 4, -startRow * 16 + 80 - 5, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * The bird starts at map pixel (64, 304) and moves 3 pixels right and 3 up per frame. It wraps
    * after 108 frames, when 3 * frameCounter reaches 324.
    */
   public void drawBirds(Graphics g) {
      int startCol = -this.cameraX / 16;
      int startRow = -this.cameraY / 16;
      g.drawImage(this.birdFrames[this.frameCounter / 6 % 2], -startCol * 16 + 64 + this.frameCounter * 3 % 324, -startRow * 16 + 304 - this.frameCounter * 3 % 324, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Runs a scene in three stages. First come ten loading frames, then the dialog while lineIndex
    * is inside the line array, and once lineIndex passes the end, the close-out that applies
    * results and picks the next phase.
    */
   public void drawScene(Graphics g, int scene) {
      System.out.println("tim = " + this.introTimer);
      if (this.introTimer < 10) {
         System.out.println("tim" + this.introTimer);
         // The map tiles are dropped on the first loading frame so the backdrop has room.
         if (this.introTimer == 0) {
            this.unloadImages();
         }

         // The backdrop is loaded on the last loading frame. The four map-based scenes have none.
         if (this.introTimer == 9 && scene != -11 && scene != -1 && scene != -12 && scene != -20) {
            System.out.println("come");
            this.screenImage = this.loadScreenImage(scene);
         }

         this.drawLoading(g);
         ++this.introTimer;
      } else if (this.lineIndex >= this.getDialogLines(scene).length) {
         if (this.knowledgePending) {
            // The weekly allowance is paid at whichever scene ends first after the weekly check. A
            // gain of 1 to 10 pays 1000 and more pays 3000; for example, literary from 40 to 52
            // gives 12 and pays 3000. A gain of 0 or less pays nothing.
            if (this.knowledgeGain > 0 && this.knowledgeGain <= 10) {
               money += 1000;
            } else if (this.knowledgeGain > 10) {
               money += 3000;
            }

            this.knowledgeGain = 0;
            this.knowledgePending = false;
         }

         // Letter chain, run as the scene ends, so that the scene's lines are chosen by the state
         // before it: from day 7, -7 hands over a letter, and -8 takes it (+100, +5 character) and
         // records the day. Seven days later -8 gives a reply, and -7 takes that (+100, +5) and sets
         // reunionPending. Seven more days later, -8 gives +10 character. A letter delivered on day
         // 8 makes the reply available from day 15.
         if (day >= 7 && npcId == -7 && !this.letterGiven && !this.letterPending) {
            this.letterGiven = true;
            this.letterPending = true;
         } else if (this.letterGiven && npcId == -8 && this.letterPending) {
            money += 100;
            character += 5;
            this.lastEventDay = day;
            this.letterPending = false;
         }

         if (this.lastEventDay != 0 && day - this.lastEventDay >= 7 && npcId == -8 && !this.letterReplied && !this.letterPending) {
            this.letterReplied = true;
            this.letterPending = true;
         } else if (this.letterReplied && npcId == -7 && this.letterPending) {
            money += 100;
            character += 5;
            this.reunionPending = true;
            this.lastEventDay = day;
            this.letterPending = false;
         }

         if (day - this.lastEventDay >= 7 && this.reunionPending && npcId == -8) {
            character += 10;
            this.reunionPending = false;
         }

         this.introTimer = 0;
         this.cameraX = this.savedX;
         this.cameraY = this.savedY;
         this.pendingChoice = 0;
         this.lineAdvanced = false;
         this.betWon = false;
         this.lineIndex = 0;
         this.itemCursor = 0;
         this.chatEnded = false;
         this.messageShown = false;
         this.textPending = false;
         this.message = null;
         this.fadeStep = 0;
         // The free lesson ends once the first training scene ends.
         if (scene == -5 && this.trainingFree) {
            this.trainingFree = false;
         }

         // The peddler and gang tiles go back to open ground after their scene. They appear again
         // only when placeItems runs at the next day change.
         if (scene == -11) {
            this.mapGrid[itemCell / 100][itemCell % 100] = 1;
         }

         if (scene == -12) {
            this.mapGrid[15][itemCol] = 1;
         }

         // On ordinary days, the walk (-1) and the tavern (-6) always count toward the day's three
         // scenes. Other scenes count unless the last choice was the lower option, which leaves a
         // visit uncounted, and none count during the first visit.
         if (examStage == 0) {
            if (scene != -1 && scene != -6 && !this.firstVisit && dialogChoice != 1) {
               ++encounters;
            } else if (scene == -6 || scene == -1) {
               ++encounters;
            }
         }

         dialogChoice = 0;
         // After the first visit's scene, phase 5 shows the hint. The first -9 talk at home clears
         // firstVisit on its way out, so phase 5 then starts day 1.
         if (this.firstVisit) {
            this.setGamePhase(5);
         } else if (examStage == 0 || examStage == 1) {
            // A third counted scene ends the day. On exam day, stage 1 becomes 2 here.
            // drawDayChange sets encounters to 5, so the father's exam scene alone ends the day.
            if (encounters > 2) {
               this.textPending = false;
               encounters = 0;
               if (examStage == 1) {
                  ++examStage;
               }

               this.setGamePhase(6);
               return;
            }

            this.setGamePhase(3);
         }

         // After the exam day, each scene end moves stages 2 and 3 on by one and returns to the
         // map. At stage 4, the next scene end, with Pan or the fight, leads to the ending.
         if (day > 29 && examStage > 0 && examStage < 4) {
            ++examStage;
            this.setGamePhase(3);
         } else if (examStage >= 4) {
            this.setGamePhase(7);
         }
      } else {
         // Draws the current line over the backdrop. When a list is open, its items are rebuilt
         // each frame from the scene id.
         this.drawDialogBox(g);
         if (this.inSubmenu) {
            if (scene != -2) {
               switch(scene) {
               case -11:
                  // The shop lists hold references to itemTable's rows, so buying through
                  // shopTable raises the counts the inventory shows.
                  this.shopItems = new String[]{itemNames[6], itemNames[7], itemNames[8], itemNames[13], itemNames[14], itemNames[15], itemNames[16], itemNames[17], itemNames[18], itemNames[19], itemNames[20], itemNames[21], itemNames[22], itemNames[23], itemNames[24], itemNames[25], itemNames[26]};
                  this.shopTable = new int[][]{itemTable[6], itemTable[7], itemTable[8], itemTable[13], itemTable[14], itemTable[15], itemTable[16], itemTable[17], itemTable[18], itemTable[19], itemTable[20], itemTable[21], itemTable[22], itemTable[23], itemTable[24], itemTable[25], itemTable[26]};
                  break;
               case -7:
                  this.shopItems = new String[]{itemNames[1], itemNames[2], itemNames[3], itemNames[4], itemNames[5]};
                  this.shopTable = new int[][]{itemTable[1], itemTable[2], itemTable[3], itemTable[4], itemTable[5]};
                  break;
               // Pan's gift list shows gift items 9 to 15 with the count owned, not the price (see
               // drawItemList).
               case -4:
                  this.shopItems = new String[]{itemNames[9], itemNames[10], itemNames[11], itemNames[12], itemNames[13], itemNames[14], itemNames[15]};
                  this.shopTable = new int[][]{itemTable[9], itemTable[10], itemTable[11], itemTable[12], itemTable[13], itemTable[14], itemTable[15]};
                  break;
               case -3:
                  this.shopItems = new String[]{itemNames[9], itemNames[10], itemNames[11], itemNames[12], itemNames[13]};
                  this.shopTable = new int[][]{itemTable[9], itemTable[10], itemTable[11], itemTable[12], itemTable[13]};
                  break;
               default:
                  break;
               }

               this.drawItemList(g);
            } else if (scene == -2) {
               this.shopItems = new String[]{"100", "500", "1000", "5000", "10000"};
               g.setColor(216, 216, 216);
               g.fillRect(19, 5, 90, 70);
               g.setColor(143, 143, 143);
               g.drawRect(19, 5, 90, 70);
               g.setColor(0);
               g.setFont(font);
               g.drawString("100", 34, 6, Graphics.TOP | Graphics.LEFT);
               g.drawString("500", 34, 20, Graphics.TOP | Graphics.LEFT);
               g.drawString("1000", 34, 34, Graphics.TOP | Graphics.LEFT);
               g.drawString("5000", 34, 48, Graphics.TOP | Graphics.LEFT);
               g.drawString("10000", 34, 62, Graphics.TOP | Graphics.LEFT);
               g.drawImage(this.selectorArrow, 25, 10 + this.itemCursor * 14, Graphics.TOP | Graphics.LEFT);
            }
         }

         this.drawSpeechLines(g);
         // A message stays up for 17 frames after being set, then closes by itself.
         if (this.messageShown) {
            ++this.effectTimer;
            if (this.effectTimer > 16) {
               this.effectTimer = 0;
               this.messageShown = false;
            }

            this.drawMessageBox(g);
         }

         if (this.showStats) {
            this.drawStats(g);
         }

         // Lets the next left soft press advance the line, now that it has been drawn.
         this.lineAdvanced = true;
      }
   }

   /**
    * The speaker is looked up by lineIndex in the scene's speaker array, so that array must have
    * an entry for every line shown.
    */
   public void drawDialogBox(Graphics g) {
      if (npcId != -11 && npcId != -1 && npcId != -12 && npcId != -20) {
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.drawImage(this.screenImage, (128 - this.screenImage.getWidth()) / 2, (84 - this.screenImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }

      this.drawBottomPanel(g);
      g.setClip(0, 0, 128, 128);
      this.speakerId = this.getDialogSpeakers(npcId)[this.lineIndex];
      g.setColor(0);
      g.setFont(font);
      g.drawString(this.getSpeakerName(this.speakerId), 2, 93, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Shows five rows from itemScroll. Each shop list has at least five items, so all five rows
    * exist.
    */
   public void drawItemList(Graphics g) {
      g.setColor(216, 216, 216);
      g.fillRect(10, 5, 112, 84);
      g.setColor(143, 143, 143);
      g.drawRect(10, 5, 112, 84);
      g.drawLine(10, 19, 112, 19);
      g.setColor(0);
      g.setFont(font);
      g.drawString("名称", 20, 6, Graphics.TOP | Graphics.LEFT);
      // Keeps the cursor inside the five-row window. For example, moving the cursor to 7 sets
      // itemScroll to 3, showing rows 3 to 7.
      if (this.itemCursor < this.itemScroll) {
         this.itemScroll = this.itemCursor;
      } else if (this.itemScroll < this.itemCursor - 4) {
         this.itemScroll = this.itemCursor - 4;
      }

      g.setColor(0);
      g.setFont(font);

      for(int row = 0; row < 5; ++row) {
         g.drawString(this.shopItems[row + this.itemScroll], 20, 20 + row * 13, Graphics.TOP | Graphics.LEFT);
         // Pan's list shows how many of each gift the player owns, since gifts are given rather
         // than bought.
         if (npcId == -4) {
            g.drawString("数量", 90, 6, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.shopTable[row + this.itemScroll][1] + "", 90, 20 + row * 13, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString("价格", 90, 6, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.shopTable[row + this.itemScroll][0] + "", 90, 20 + row * 13, Graphics.TOP | Graphics.LEFT);
         }
      }

      g.drawImage(this.selectorArrow, 12, 25 + (this.itemCursor - this.itemScroll) * 13, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Lays out six characters per row, 12 pixels apart. For example, a 14-character message needs
    * 14 / 6 + 1 = 3 rows, a box 43 pixels high, with its top at (128 - 39 - 40) / 2 = 24.
    */
   public void drawMessageBox(Graphics g) {
      int rows = this.message.length() / 6 + 1;
      g.setColor(216, 216, 216);
      g.fillRect(14, (128 - rows * 13 - 40) / 2, 100, rows * 13 + 4);
      g.setColor(143, 143, 143);
      g.drawRect(14, (128 - rows * 13 - 40) / 2, 100, rows * 13 + 4);
      g.setColor(0);
      g.setFont(font);

      for(int pos = 0; pos < this.message.length(); ++pos) {
         // 40 pixels are left for the bottom panel.
         g.drawString(this.message.substring(pos, pos + 1), 16 + 12 * (pos % 6), (128 - rows * 13 - 40) / 2 + 2 + pos / 6 * 13, Graphics.TOP | Graphics.LEFT);
      }

   }

   // lines starting with '_' are a choice between two options separated by '_'
   public void drawSpeechLines(Graphics g) {
      // The line is read on every frame, so lineTop and lineBottom always match the current
      // lineIndex.
      if (this.getDialogLines(npcId)[this.lineIndex].substring(0, 1).equals("_")) {
         this.textPending = true;
         int split = 0;

         // Looks for the second '_'. If none is found, split ends at the line length and the line
         // is drawn whole as a single option.
         for(int pos = 1; pos < this.getDialogLines(npcId)[this.lineIndex].length(); ++pos) {
            if (this.getDialogLines(npcId)[this.lineIndex].substring(pos, pos + 1).equals("_")) {
               split = pos;
               break;
            }

            split = this.getDialogLines(npcId)[this.lineIndex].length();
         }

         g.setColor(0);
         g.setFont(font);
         if (split < this.getDialogLines(npcId)[this.lineIndex].length()) {
            this.lineTop = this.getDialogLines(npcId)[this.lineIndex].substring(1, split);
            this.lineBottom = this.getDialogLines(npcId)[this.lineIndex].substring(split + 1, this.getDialogLines(npcId)[this.lineIndex].length());
            g.drawString(this.lineTop, 50, 93, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.lineBottom, 50, 107, Graphics.TOP | Graphics.LEFT);
            if (!this.inSubmenu) {
               // The arrow row follows dialogChoice: 0 is the top option and 1 the bottom.
               g.drawImage(this.selectorArrow, 45, 96 + dialogChoice * 14, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            g.drawString(this.getDialogLines(npcId)[this.lineIndex], 53, 93, Graphics.TOP | Graphics.LEFT);
            if (!this.inSubmenu) {
               g.drawImage(this.selectorArrow, 45, 96, Graphics.TOP | Graphics.LEFT);
            }
         }

      } else {
         // Clips to a 9×5 window so only one frame of the arrow image shows. blink picks which
         // one.
         g.setClip((128 - this.arrowImage.getWidth()) / 2, 121, 9, 5);
         if (!this.inSubmenu && !this.showStats) {
            g.drawImage(this.arrowImage, (128 - this.arrowImage.getWidth()) / 2 - this.blink * 9, 121, Graphics.TOP | Graphics.LEFT);
         }

         // Splits plain lines into 7-character pages and rounds up. For example, a 30-character
         // line has 5 pages.
         if (this.getDialogLines(npcId)[this.lineIndex].length() % 7 > 0) {
            this.textPageCount = this.getDialogLines(npcId)[this.lineIndex].length() / 7 + 1;
         } else {
            this.textPageCount = this.getDialogLines(npcId)[this.lineIndex].length() / 7;
         }

         g.setClip(0, 0, 128, 128);
         g.setColor(0);
         g.setFont(font);
         // With more than two pages left, a full two rows of 7 show. For the 30-character line,
         // pages 0 and 2 show characters 0 to 13 and 14 to 27, and page 4 falls to the else branch
         // for the last 2.
         if (this.textPageCount - this.textPage > 2) {
            this.lineTop = this.getDialogLines(npcId)[this.lineIndex].substring(this.textPage * 7, (this.textPage + 1) * 7);
            this.lineBottom = this.getDialogLines(npcId)[this.lineIndex].substring((this.textPage + 1) * 7, (this.textPage + 2) * 7);
            g.drawString(this.lineTop, 43, 93, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.lineBottom, 43, 107, Graphics.TOP | Graphics.LEFT);
         } else {
            this.lineTop = this.getDialogLines(npcId)[this.lineIndex].substring(this.textPage * 7, this.getDialogLines(npcId)[this.lineIndex].length());

            // The tail is drawn one character at a time in a 7-column grid, so any length up to 14
            // fits in the two rows.
            for(int pos = 0; pos < this.lineTop.length(); ++pos) {
               g.drawString(this.lineTop.substring(pos, pos + 1), 43 + 12 * (pos % 7), 93 + pos / 7 * 14, Graphics.TOP | Graphics.LEFT);
            }
         }

      }
   }

   /**
    * Covers the whole screen with the six stats, right-aligned at x 111. It opens from the
    * father's status choice and closes when the scene ends.
    */
   public void drawStats(Graphics g) {
      g.setColor(216, 216, 216);
      g.fillRect(0, 0, 128, 128);
      g.setColor(143, 143, 143);
      g.drawRect(0, 0, 128, 128);
      g.setColor(0);
      g.setFont(font);
      g.drawString("体力", 17, 12, Graphics.TOP | Graphics.LEFT);
      g.drawString("文才", 17, 25, Graphics.TOP | Graphics.LEFT);
      g.drawString("武才", 17, 38, Graphics.TOP | Graphics.LEFT);
      g.drawString("人品", 17, 51, Graphics.TOP | Graphics.LEFT);
      g.drawString("好感", 17, 64, Graphics.TOP | Graphics.LEFT);
      g.drawString("金钱", 17, 77, Graphics.TOP | Graphics.LEFT);
      g.drawString("" + stamina, 111, 12, Graphics.TOP | Graphics.RIGHT);
      g.drawString("" + literary, 111, 25, Graphics.TOP | Graphics.RIGHT);
      g.drawString("" + martialSkill, 111, 38, Graphics.TOP | Graphics.RIGHT);
      g.drawString("" + character, 111, 51, Graphics.TOP | Graphics.RIGHT);
      g.drawString("" + affection, 111, 64, Graphics.TOP | Graphics.RIGHT);
      g.drawString("" + money, 111, 77, Graphics.TOP | Graphics.RIGHT);
   }

   /**
    * Runs the day change as a frame sequence: 10 loading frames, an 8-step fade to black, text
    * frames for fadeStep 8 to 24, then the morning menu on ordinary days or the move into the
    * exam.
    */
   public void drawDayChange(Graphics g) {
      if (this.introTimer < 10) {
         System.out.println("tim" + this.introTimer);
         if (this.introTimer == 0) {
            this.unloadImages();
         }

         this.drawLoading(g);
         ++this.introTimer;
      } else if (this.fadeStep < 8) {
         // Resets both item tiles on each fade frame, so the old day's markers are gone before
         // placeItems sets new ones.
         this.unloadImages();
         this.mapGrid[itemCell / 100][itemCell % 100] = 1;
         this.mapGrid[15][itemCol] = 1;
         g.setColor(0);

         // A 16×16 grid of black squares 8 pixels apart grows by 1 pixel per step. After 8 steps
         // they cover the screen.
         for(int row = 0; row < 16; ++row) {
            for(int col = 0; col < 16; ++col) {
               g.fillRect(col * 8, row * 8, this.fadeStep + 1, this.fadeStep + 1);
            }
         }

         ++this.fadeStep;
      } else if (this.fadeStep <= 24) {
         this.inSubmenu = false;
         this.actionDone = false;
         // Runs once per day change. day was already incremented on entering phase 6, so the save
         // records the new day and its new item places.
         if (this.fadeStep == 10 && day <= 29) {
            try {
               this.saveProgress();
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.placeItems();
            // The morning menu draws over the home backdrop, so it is loaded here.
            this.screenImage = this.loadScreenImage(-9);
         }

         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.setColor(255, 255, 255);
         g.setFont(font);
         // Counts down to day 30. For example, day 5 shows 25 days left.
         if (day <= 29) {
            g.drawString("离会试还有" + (30 - day) + "天", 22, 54, Graphics.TOP | Graphics.LEFT);
         } else if (day == 30) {
            g.drawString("会试的日子……", 22, 54, Graphics.TOP | Graphics.LEFT);
         } else if (day > 30) {
            g.drawString("放榜的日子到了", 22, 54, Graphics.TOP | Graphics.LEFT);
         }

         ++this.fadeStep;
      } else if (day <= 29) {
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.drawImage(this.screenImage, (128 - this.screenImage.getWidth()) / 2, (84 - this.screenImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         this.drawBottomPanel(g);
         g.setColor(0);
         g.setFont(font);
         g.drawString("西门庆：", 2, 93, Graphics.TOP | Graphics.LEFT);
         if (!this.actionDone && !this.inSubmenu) {
            g.setColor(0);
            g.setFont(font);
            g.drawString("今天上午要做", 43, 93, Graphics.TOP | Graphics.LEFT);
            g.drawString("什么？", 43, 107, Graphics.TOP | Graphics.LEFT);
            g.setColor(216, 216, 216);
            g.fillRect(35, 20, 60, 42);
            g.setColor(143, 143, 143);
            g.drawRect(35, 20, 60, 42);
            g.setColor(0);
            g.setFont(font);
            g.drawString("温习诗书", 45, 22, Graphics.TOP | Graphics.LEFT);
            g.drawString("锻炼身体", 45, 35, Graphics.TOP | Graphics.LEFT);
            g.drawString("使用道具", 45, 48, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.selectorArrow, 37, 27 + this.roomChoice * 13, Graphics.TOP | Graphics.LEFT);
         } else if (this.roomChoice == 0 || this.roomChoice == 1) {
            g.setColor(216, 216, 216);
            g.fillRect(15, 20, 98, 60);
            g.setColor(143, 143, 143);
            g.drawRect(15, 20, 98, 60);
            g.setColor(0);
            g.setFont(font);

            // The result message wraps at 7 characters per row, 12 pixels apart.
            for(int pos = 0; pos < this.message.length(); ++pos) {
               g.drawString(this.message.substring(pos, pos + 1), 25 + 12 * (pos % 7), 22 + pos / 7 * 13, Graphics.TOP | Graphics.LEFT);
            }

            g.drawString("开始下午的自", 43, 93, Graphics.TOP | Graphics.LEFT);
            g.drawString("由活动喽！", 43, 107, Graphics.TOP | Graphics.LEFT);
         }

         // The inventory lists all 27 items with their counts. The window logic is the same as
         // drawItemList's, with five rows.
         if (this.roomChoice == 2 && this.inSubmenu) {
            g.setColor(216, 216, 216);
            g.fillRect(10, 5, 112, 84);
            g.setColor(143, 143, 143);
            g.drawLine(10, 19, 112, 19);
            g.drawRect(10, 5, 112, 84);
            g.setColor(0);
            g.setFont(font);
            g.drawString("名称", 20, 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("数量", 85, 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("选择一个物品", 43, 93, Graphics.TOP | Graphics.LEFT);
            g.drawString("使用。", 43, 107, Graphics.TOP | Graphics.LEFT);
            if (this.inventoryCursor < this.inventoryScroll) {
               this.inventoryScroll = this.inventoryCursor;
            } else if (this.inventoryScroll < this.inventoryCursor - 4) {
               this.inventoryScroll = this.inventoryCursor - 4;
            }

            g.setColor(0);
            g.setFont(font);

            for(int row = 0; row < 5; ++row) {
               g.drawString(itemNames[row + this.inventoryScroll], 20, 20 + row * 13, Graphics.TOP | Graphics.LEFT);
               g.drawString(itemTable[row + this.inventoryScroll][1] + "", 85, 20 + row * 13, Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(this.selectorArrow, 12, 25 + (this.inventoryCursor - this.inventoryScroll) * 13, Graphics.TOP | Graphics.LEFT);
            if (this.messageShown) {
               ++this.effectTimer;
               if (this.effectTimer > 16) {
                  this.effectTimer = 0;
                  this.messageShown = false;
               }

               this.drawMessageBox(g);
            }
         }
      } else if (day == 30) {
         npcId = -9;
         examStage = 1;
         encounters = 5;
         day = 31;
         this.lineIndex = 0;
         this.inSubmenu = false;
         this.setGamePhase(4);
      } else if (day > 30) {
         this.setGamePhase(3);
      }

   }

   /**
    * Picks a random open cell for the peddler tile and a random row-15 slot for the gang tile.
    * Both are decoded from their Integer form through toString.
    */
   public void placeItems() {
      int cellIndex = Math.abs(this.random.nextInt()) % this.openCells.size();
      itemCell = Integer.parseInt(this.openCells.elementAt(cellIndex).toString());
      this.mapGrid[itemCell / 100][itemCell % 100] = -11;
      int slotIndex = Math.abs(this.random.nextInt()) % this.openSlots.size();
      itemCol = Integer.parseInt(this.openSlots.elementAt(slotIndex).toString());
      this.mapGrid[15][itemCol] = -12;
   }

   /**
    * Uses the same 8-step fade as the day change, then scrolls the ending image, the ending text
    * and the end image upward together.
    */
   public void drawCredits(Graphics g) {
      if (this.fadeStep < 8) {
         g.setColor(0);

         for(int row = 0; row < 16; ++row) {
            for(int col = 0; col < 16; ++col) {
               g.fillRect(col * 8, row * 8, this.fadeStep + 1, this.fadeStep + 1);
            }
         }

         ++this.fadeStep;
      } else {
         g.setColor(59, 86, 109);
         g.fillRect(0, 0, 128, 128);
         // The ending image is drawn only while its bottom edge is still on screen.
         if (20 + this.scrollY + this.loadEndingImage(this.endingIndex).getHeight() >= 0) {
            g.drawImage(this.loadEndingImage(this.endingIndex), 128 - this.loadEndingImage(this.endingIndex).getWidth() >> 1, 20 + this.scrollY, Graphics.TOP | Graphics.LEFT);
         }

         if (this.scrollY == 0) {
            try {
               Thread.sleep(3000L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         g.setColor(255, 255, 0);
         g.setFont(font);

         // The ending text wraps at 9 characters per row, starting 138 pixels below the image top.
         for(int pos = 0; pos < this.getEndingText().length(); ++pos) {
            g.drawString(this.getEndingText().substring(pos, pos + 1), 10 + 12 * (pos % 9), 138 + pos / 9 * 13 + this.scrollY, Graphics.TOP | Graphics.LEFT);
         }

         g.drawImage(this.endImage, (128 - this.endImage.getWidth()) / 2, 410 + this.scrollY, Graphics.TOP | Graphics.LEFT);
         // The back label and the restart in handlePhaseKey both wait for the scroll to reach
         // -360. scrollY stops at -370, so the screen ends there.
         if (this.scrollY <= -360) {
            this.menuItems[0] = "开始游戏";
            g.drawString("回菜单", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
         }

         this.scrollY -= 5;
         if (this.scrollY <= -370) {
            this.scrollY = -370;
         }

      }
   }

   public void drawLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.setColor(255, 255, 255);
      g.setFont(font);
      g.drawString("读取中......", 40, 54, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Loops until gameThread no longer points at this thread. Each frame advances state, clamps
    * stats, repaints, then sleeps for the rest of frameDelay. For example, with a 100 ms delay and
    * 30 ms of work, it sleeps 70 ms.
    */
   public void run() {
      try {
         while(Thread.currentThread() == this.gameThread) {
            // Each frame waits here while the canvas is hidden, so nothing advances until it shows.
            while(this.paused) {
               try {
                  Thread.sleep(100L);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            this.frameStart = System.currentTimeMillis();
            // The splash states move on by themselves. changeScreen sets a 2000 ms frame for each,
            // so each splash shows for about two seconds. Screen 0 waits for a key.
            switch(screenState) {
            case -100:
               this.changeScreen(-2);
               break;
            case -2:
               this.changeScreen(-1);
               break;
            case -1:
               this.changeScreen(0);
               break;
            // Screen 5 is reached from the menu's last item.
            case 5:
               JPMQZMIDlet.exitGame();
               break;
            case 10:
               this.updatePhase();
               break;
            default:
               break;
            }

            // Clamping runs after every frame's update, so stat changes made in key handlers are
            // held in range by the next frame.
            this.clampStats();
            this.repaint();
            if (System.currentTimeMillis() - this.frameStart < this.frameDelay) {
               try {
                  Thread.sleep(this.frameDelay - (System.currentTimeMillis() - this.frameStart));
               } catch (Exception e) {
                  System.out.println("sleep error");
                  e.printStackTrace();
               }
            }

            this.repaint();
            System.gc();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Phases 1 and 2 each last one frame of their frameDelay (1000 ms, then 3000 ms for the intro
    * text), then lead into Pan's first-visit scene (npcId starts at -4).
    */
   public void updatePhase() {
      switch(gamePhase) {
      case 1:
         this.setGamePhase(2);
         break;
      case 2:
         this.setGamePhase(4);
         break;
      case 3:
         // Zero stamina ends the game at once, before any further step.
         if (stamina == 0) {
            this.setGamePhase(7);
         }

         ++this.frameCounter;
         this.updateMovement();
         break;
      case 4:
         this.blink = this.blink == 0 ? 1 : 0;
         // During the first visit, any scene other than -4 and -9 goes straight to phase 5 to show
         // the hint.
         if (!this.firstVisit || npcId == -4 || npcId == -9) {
            break;
         }

         this.setGamePhase(5);
         break;
      case 5:
         // After the first visit, phase 5 leads into the day change. Otherwise it returns to
         // walking.
         if (!this.firstVisit && examStage == 0) {
            this.setGamePhase(6);
            break;
         }

         this.setGamePhase(3);
         break;
      default:
         break;
      }

   }

   /**
    * Keeps money at 0 or more and stamina between 0 and 99. Other stats are not limited.
    */
   public void clampStats() {
      if (money < 0) {
         money = 0;
      }

      if (stamina <= 0) {
         stamina = 0;
      }

      if (stamina > 99) {
         stamina = 99;
      }

   }

   /**
    * Drops the splash images on leaving screen 0, loads what the new screen needs and sets its
    * frame delay. The old state goes to prevScreenState.
    */
   public void changeScreen(int newScreen) {
      switch(screenState) {
      case 0:
         this.splashImage = null;
         this.logoImage = null;
         this.gameLogoImage = null;
         break;
      default:
         break;
      }

      switch(newScreen) {
      case -2:
         this.splashImage = ImageLoader.load("first");
         this.frameDelay = 2000L;
         break;
      case -1:
         this.logoImage = ImageLoader.load("logo");
         this.frameDelay = 2000L;
         break;
      case 0:
         this.gameLogoImage = ImageLoader.load("gamelogo");
         this.frameDelay = 100L;
         break;
      case 6:
         // The loading text shows first, so no stale text shows. The fetch runs on its own
         // thread, so the key event returns at once and the notice shows when it arrives.
         this.netText = "读取中......";
         new Thread() {
            public void run() {
               try {
                  StoryCanvas.this.netText = StoryCanvas.this.fetchNotice();
               } catch (Exception e) {
               }
            }
         }.start();
         break;
      default:
         break;
      }

      this.prevScreenState = screenState;
      screenState = newScreen;
   }

   /**
    * Loads every map image. ImageLoader cuts each sheet into frames of the given size; for
    * example, "person" gives 14×24 sprites.
    */
   public void loadImages() {
      this.cityImages[0] = ImageLoader.load("citybuilding_1", 16, 16);
      this.cityImages[1] = ImageLoader.load("citybuilding_2", 16, 16);
      this.cityImages[2] = ImageLoader.load("citybuilding_3", 16, 16);
      this.cityImages[3] = ImageLoader.load("citybuilding_4", 16, 16);
      this.gateTiles = ImageLoader.load("citygate", 16, 16);
      this.groundTiles = ImageLoader.load("ground", 16, 16);
      this.lanternFrames = ImageLoader.load("lantern", 15, 54);
      this.flagFrames = ImageLoader.load("flag", 18, 20);
      this.personFrames = ImageLoader.load("person", 14, 24);
      this.birdFrames = ImageLoader.load("bird", 34, 20);
   }

   /**
    * Nulls every map image so the garbage collector can reclaim them before a scene backdrop is
    * loaded.
    */
   public void unloadImages() {
      this.groundTiles = null;
      this.cityImages[0] = null;
      this.cityImages[1] = null;
      this.cityImages[2] = null;
      this.cityImages[3] = null;
      this.gateTiles = null;
      this.lanternFrames = null;
      this.flagFrames = null;
      this.personFrames = null;
      this.birdFrames = null;
      System.gc();
   }

   /**
    * Each change first cleans up after the phase being left, then sets up the new one. Callers
    * rely on both, for example leaving phase 4 to clear firstVisit.
    */
   public void setGamePhase(int newPhase) {
      switch(gamePhase) {
      case 2:
         this.frameDelay = 100L;
         break;
      case 4:
         this.screenImage = null;
         this.showStats = false;
         // The father's first talk (-9) is the last scene of the first visit.
         if (this.firstVisit && npcId == -9) {
            this.firstVisit = false;
         }
         break;
      case 6:
         this.screenImage = null;
         this.actionDone = false;
         this.message = null;
         this.fadeStep = 0;
         // Leaving a day change puts the camera and player back at the same start spot each day.
         this.cameraX = -40;
         this.cameraY = -120;
         this.playerX = 64;
         this.playerY = 64;
         break;
      default:
         break;
      }

      System.gc();
      switch(newPhase) {
      case 1:
         this.frameDelay = 1000L;
         break;
      case 2:
         this.frameDelay = 3000L;
         break;
      case 3:
         this.actionDone = false;
         this.inSubmenu = false;
         this.message = null;
         this.frameDelay = 100L;
         break;
      case 4:
         this.introTimer = 0;
         this.frameDelay = 100L;
         this.inSubmenu = false;
         this.textPending = false;
         break;
      case 5:
         this.frameDelay = 1000L;
         this.hintTop = null;
         this.hintBottom = null;
         if (this.firstVisit) {
            this.hintTop = "先回家看看";
            this.hintBottom = "（地图左下方）";
         }
         break;
      case 6:
         ++day;
         // Every seventh day measures the week's literary gain. For example, day 7 with literary
         // 52 and prevLiterary 40 gives a gain of 12, and 52 becomes the next baseline.
         if (day % 7 == 0 && day > 0) {
            this.knowledgePending = true;
            this.knowledgeGain = literary - this.prevLiterary;
            this.prevLiterary = literary;
            System.out.println("d_KNOWLEDGE = " + this.knowledgeGain);
         }

         this.frameDelay = 100L;
         break;
      case 7:
         this.frameDelay = 100L;
         this.endImage = ImageLoader.load("end");
         // Ending 1 uses the marriage picture and ending 2 the lonely one. With good character,
         // ending 1 needs literary over 90 and affection over 95. With low character, it needs a
         // bought exam, as the ending text and the exam-day lines have it, or martial skill of 90
         // or more.
         if (character > 30) {
            if (literary > 90) {
               if (affection > 95) {
                  this.endingIndex = 1;
               } else if (affection <= 95) {
                  this.endingIndex = 2;
               }
            } else if (literary <= 90) {
               this.endingIndex = 2;
            }
         } else if (character <= 30) {
            if (this.passedExam) {
               this.endingIndex = 1;
            } else if (!this.passedExam) {
               if (martialSkill >= 90) {
                  this.endingIndex = 1;
               } else if (martialSkill < 90) {
                  this.endingIndex = 2;
               }
            }
         }
         break;
      default:
         break;
      }

      this.prevGamePhase = gamePhase;
      gamePhase = newPhase;
   }

   /**
    * Reads record 1 in exactly the order saveProgress writes it, so the two methods must change
    * together. A read that fails partway leaves the fields read so far set. Fields not in the
    * record, such as reunionPending, passedExam and examStage, keep their current values.
    */
   public void loadProgress() {
      try {
         // false means the store must already exist. With no save, the open throws and nothing is
         // loaded.
         this.recordStore = RecordStore.openRecordStore("JPM_3", false);
         byte[] record = this.recordStore.getRecord(1);
         ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(byteIn);
         day = in.readInt();
         encounters = in.readInt();
         this.lastEventDay = in.readInt();
         character = in.readInt();
         literary = in.readInt();
         this.knowledgeGain = in.readInt();
         martialSkill = in.readInt();
         money = in.readInt();
         affection = in.readInt();
         stamina = in.readInt();
         this.playerX = in.readInt();
         this.playerY = in.readInt();
         this.cameraX = in.readInt();
         this.cameraY = in.readInt();
         gamePhase = in.readInt();
         this.letterGiven = in.readBoolean();
         this.letterReplied = in.readBoolean();
         this.letterPending = in.readBoolean();
         this.joinedGang = in.readBoolean();
         this.becameBoss = in.readBoolean();
         this.firstVisit = in.readBoolean();
         this.trainingFree = in.readBoolean();

         // Only item counts are restored. Prices and effects stay those in itemTable.
         for(int item = 0; item < 27; ++item) {
            itemTable[item][1] = in.readInt();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Closes the store when it was opened; with no store there is nothing to close.
         try {
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
         }

         this.recordStore = null;
      }

   }

   /**
    * Writes 15 ints, 7 booleans and 27 item counts: 42 * 4 + 7 = 175 bytes.
    */
   public void saveProgress() {
      try {
         // true creates the store on the first save.
         this.recordStore = RecordStore.openRecordStore("JPM_3", true);
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteOut);
         out.writeInt(day);
         out.writeInt(encounters);
         out.writeInt(this.lastEventDay);
         out.writeInt(character);
         out.writeInt(literary);
         out.writeInt(this.knowledgeGain);
         out.writeInt(martialSkill);
         out.writeInt(money);
         out.writeInt(affection);
         out.writeInt(stamina);
         out.writeInt(this.playerX);
         out.writeInt(this.playerY);
         out.writeInt(this.cameraX);
         out.writeInt(this.cameraY);
         out.writeInt(gamePhase);
         out.writeBoolean(this.letterGiven);
         out.writeBoolean(this.letterReplied);
         out.writeBoolean(this.letterPending);
         out.writeBoolean(this.joinedGang);
         out.writeBoolean(this.becameBoss);
         out.writeBoolean(this.firstVisit);
         out.writeBoolean(this.trainingFree);

         for(int item = 0; item < 27; ++item) {
            out.writeInt(itemTable[item][1]);
         }

         byte[] data = byteOut.toByteArray();
         // The first record of a new store gets id 1, the id that loadProgress reads, so later
         // saves overwrite it in place.
         if (this.recordStore.getNumRecords() != 0) {
            this.recordStore.setRecord(1, data, 0, data.length);
         } else {
            this.recordStore.addRecord(data, 0, data.length);
         }

         out.close();
         byteOut.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Closed here so that a failed write closes the store too.
         try {
            this.recordStore.closeRecordStore();
         } catch (Exception e) {
         }

         this.recordStore = null;
      }

   }

   /**
    * gameAction holds the Canvas game action of the key. Raw codes 6, 7 and 5 as absolute values
    * are the FullCanvas soft keys (-6, -7, -5), and KEY_NUM5 is the '5' key.
    */
   public void keyPressed(int keyCode) {
      // The game action is stored for the whole frame loop, not only this key press.
      gameAction = this.getGameAction(keyCode);
      switch(screenState) {
      // Any key leaves the game logo for the menu.
      case 0:
         this.changeScreen(1);
         break;
      case 1:
         // Up and down wrap around the five menu items.
         if (gameAction == UP) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = this.menuItems.length - 1;
            }
         }

         if (gameAction == DOWN) {
            ++this.menuIndex;
            if (this.menuIndex > this.menuItems.length - 1) {
               this.menuIndex = 0;
            }
         }

         // Going back to screen 10 with npcId still -20 shows the in-game menu scene again.
         if (Math.abs(keyCode) == 7 && npcId == -20) {
            this.changeScreen(10);
         }

         this.handleMenuKey(keyCode);
         break;
      case 4:
         // Positive textScroll is clamped back to 0 by drawWrappedText, so scrolling up stops at
         // the top.
         if (gameAction == UP) {
            this.textScroll += 20;
         }

         if (gameAction == DOWN) {
            this.textScroll -= 20;
         }

         if (Math.abs(keyCode) == 7) {
            this.textScroll = 0;
            this.changeScreen(1);
         }
         break;
      case 6:
         if (Math.abs(keyCode) == 7) {
            this.changeScreen(1);
         }
         break;
      case 10:
         this.handlePhaseKey(keyCode);
         break;
      default:
         break;
      }

   }

   /**
    * The left soft key, the centre select key or the '5' key confirms the highlighted item.
    */
   public void handleMenuKey(int keyCode) {
      if (Math.abs(keyCode) != 6 && Math.abs(keyCode) != 5 && keyCode != KEY_NUM5) {
         if (Math.abs(keyCode) == 7) {
            switch(this.menuIndex) {
            default:
               break;
            }
         }
      } else {
         switch(this.menuIndex) {
         case 0:
            // npcId is -20 only when the menu was opened from a game, so this branch resets every
            // stat, flag and item count to a new game's values. A first start uses the static
            // initial values instead.
            if (npcId == -20) {
               this.scrollY = 184;
               this.facing = 0;
               this.walkFrame = 0;
               examStage = 0;
               this.fadeStep = 0;
               day = 0;
               encounters = 0;
               this.lastEventDay = 0;
               character = 50;
               literary = 40;
               this.knowledgeGain = 0;
               martialSkill = 40;
               money = 3000;
               affection = 50;
               stamina = 99;
               this.playerX = 32;
               this.playerY = 48;
               this.savedX = 0;
               this.savedY = 0;
               this.cameraX = 0;
               this.cameraY = 0;
               screenState = 1;
               npcId = -4;
               gamePhase = 1;
               this.letterGiven = false;
               this.letterReplied = false;
               this.letterPending = false;
               this.joinedGang = false;
               this.becameBoss = false;
               this.firstVisit = true;
               this.trainingFree = true;
               this.passedExam = false;
               this.reunionPending = false;
               this.knowledgePending = false;
               this.prevLiterary = 40;

               for(int item = 0; item < 27; ++item) {
                  itemTable[item][1] = 0;
               }
            }

            this.changeScreen(10);
            break;
         case 1:
            // The images are dropped first to make room for the loaded day's scene.
            this.unloadImages();
            this.loadProgress();
            // Saves are written only during the day change, so the loaded gamePhase is 6. The
            // morning menu draws screenImage, so it needs the home backdrop loaded.
            if (this.screenImage == null) {
               this.screenImage = this.loadScreenImage(-9);
            }

            this.changeScreen(10);
            break;
         case 2:
            this.changeScreen(4);
            break;
         case 3:
            this.changeScreen(6);
            break;
         case 4:
            this.changeScreen(5);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Routes keys by gamePhase. Walking, scenes, the morning menu and the ending each use the keys
    * differently.
    */
   public void handlePhaseKey(int keyCode) {
      switch(gamePhase) {
      case 3:
         // Any key starts walking until keyReleased. updateMovement reads the direction from
         // gameAction.
         this.moving = true;
         if (Math.abs(keyCode) == 6) {
            // The left soft key opens the in-game menu as scene -20 instead of walking.
            this.moving = false;
            npcId = -20;
            this.setGamePhase(4);
         }
         break;
      case 4:
         this.handleDialogKey(keyCode);
         break;
      case 6:
         // Keys count only once the day-change text frames are over and the morning menu shows.
         if (this.fadeStep > 24) {
            // After a morning result has shown, the next key goes to the map. The choice state is
            // reset so the next morning starts fresh.
            if (this.actionDone) {
               this.inSubmenu = false;
               this.lineIndex = 0;
               this.introTimer = 0;
               this.inventoryCursor = 0;
               this.roomChoice = 2;
               this.facing = 1;
               this.actionDone = false;
               this.message = null;
               this.setGamePhase(3);
            }

            if (!this.inSubmenu) {
               if (gameAction == UP) {
                  --this.roomChoice;
                  if (this.roomChoice < 0) {
                     this.roomChoice = 2;
                  }
               }

               if (gameAction == DOWN) {
                  ++this.roomChoice;
                  if (this.roomChoice > 2) {
                     this.roomChoice = 0;
                  }
               }
            } else {
               // Unlike the main menu, the inventory cursor stops at 0 and 26 instead of wrapping.
               if (gameAction == UP) {
                  --this.inventoryCursor;
                  if (this.inventoryCursor <= 0) {
                     this.inventoryCursor = 0;
                  }
               }

               if (gameAction == DOWN) {
                  ++this.inventoryCursor;
                  if (this.inventoryCursor > itemNames.length - 1) {
                     this.inventoryCursor = itemNames.length - 1;
                  }
               }
            }

            if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 5 || keyCode == KEY_NUM5) {
               if (this.roomChoice == 0) {
                  // Study: under 10 stamina it sleeps for +30. Under 50 it gives +1 literary,
                  // otherwise +2, each for 10 stamina. For example, stamina 55 becomes 45 with +2
                  // literary.
                  if (stamina < 10) {
                     this.message = "太累了，看着看着睡着了。(体力+30)";
                     stamina += 30;
                  } else if (stamina < 50) {
                     this.message = "在书房看书，但效果不大。(文才＋1，体力－10)";
                     stamina -= 10;
                     ++literary;
                  } else {
                     this.message = "在书房温习了一上午，收获不错。(文才+2,体力－10)";
                     stamina -= 10;
                     literary += 2;
                  }

                  this.itemCursor = 0;
                  this.actionDone = true;
               } else if (this.roomChoice == 1) {
                  // Training uses the same thresholds, but only 50 stamina or more earns +2
                  // martial.
                  if (stamina < 10) {
                     this.message = "身体很累了，还是休息吧。(体力+30)";
                     stamina += 30;
                  } else if (stamina < 50) {
                     this.message = "向武术老师学武，但没什么收获。(体力－10)";
                     stamina -= 10;
                  } else {
                     this.message = "向武术老师学武，颇有心得。(武力+2,体力－10)";
                     stamina -= 10;
                     martialSkill += 2;
                  }

                  this.itemCursor = 0;
                  this.actionDone = true;
               } else if (this.roomChoice == 2) {
                  // The first select on the items option opens the list. Later selects use the
                  // item under the cursor, if one is owned.
                  if (!this.inSubmenu) {
                     this.inSubmenu = true;
                  } else if (itemTable[this.inventoryCursor][1] > 0) {
                     // Items 0 to 8 change stamina by their effect value, so item 8's -99 can
                     // bring stamina to 0 and end the game on the next walking frame.
                     if (this.inventoryCursor <= 8) {
                        stamina += itemTable[this.inventoryCursor][2];
                        itemTable[this.inventoryCursor][1]--;
                        this.messageShown = true;
                        this.message = "体力增加" + itemTable[this.inventoryCursor][2];
                     } else if (this.inventoryCursor != 17 && this.inventoryCursor != 18) {
                        if (this.inventoryCursor == 19 || this.inventoryCursor == 20) {
                           martialSkill += itemTable[this.inventoryCursor][2];
                           itemTable[this.inventoryCursor][1]--;
                           this.messageShown = true;
                           this.message = "武力增加" + itemTable[this.inventoryCursor][2];
                        } else if (this.inventoryCursor >= 21 && this.inventoryCursor <= 24) {
                           character += itemTable[this.inventoryCursor][2];
                           itemTable[this.inventoryCursor][1]--;
                           this.messageShown = true;
                           this.message = "人品增加" + itemTable[this.inventoryCursor][2];
                        } else if (this.inventoryCursor == 25) {
                           character = 50;
                           itemTable[this.inventoryCursor][1]--;
                           this.messageShown = true;
                           this.message = "人品变为" + character;
                        } else if (this.inventoryCursor == 26) {
                           // Item 26 adds one of every other item and sets literary and martial to
                           // 99, then uses itself up. It shows no message.
                           for(int item = 0; item < itemNames.length - 1; ++item) {
                              itemTable[item][1]++;
                           }

                           literary = 99;
                           martialSkill = 99;
                           itemTable[this.inventoryCursor][1]--;
                        } else {
                           this.messageShown = true;
                           this.message = "无法使用";
                        }
                     } else {
                        literary += itemTable[this.inventoryCursor][2];
                        itemTable[this.inventoryCursor][1]--;
                        this.messageShown = true;
                        this.message = "文才增加" + itemTable[this.inventoryCursor][2];
                     }
                  } else if (itemTable[this.inventoryCursor][1] == 0) {
                     this.messageShown = true;
                     this.message = "无法使用";
                  }
               }
            } else if (Math.abs(keyCode) == 7 && this.roomChoice == 2 && this.inSubmenu) {
               this.inSubmenu = false;
            }
         }
         break;
      case 7:
         // A restart happens only with the left soft key, once the credits have scrolled to -360
         // or when the game ended in death (stamina 0).
         if (this.scrollY > -360 && stamina > 0 || Math.abs(keyCode) != 6) {
            break;
         }

         // The same reset as the new-game path in handleMenuKey. The two lists must be kept alike.
         this.scrollY = 184;
         this.facing = 0;
         this.walkFrame = 0;
         examStage = 0;
         this.fadeStep = 0;
         day = 0;
         encounters = 0;
         this.lastEventDay = 0;
         character = 50;
         literary = 40;
         this.knowledgeGain = 0;
         martialSkill = 40;
         money = 3000;
         affection = 50;
         stamina = 99;
         this.playerX = 32;
         this.playerY = 48;
         this.savedX = 0;
         this.savedY = 0;
         this.cameraX = 0;
         this.cameraY = 0;
         screenState = 1;
         npcId = -4;
         gamePhase = 1;
         this.letterGiven = false;
         this.letterReplied = false;
         this.letterPending = false;
         this.joinedGang = false;
         this.becameBoss = false;
         this.firstVisit = true;
         this.trainingFree = true;
         this.passedExam = false;
         this.reunionPending = false;
         this.knowledgePending = false;
         this.prevLiterary = 40;

         for(int item = 0; item < 27; ++item) {
            itemTable[item][1] = 0;
         }

         this.changeScreen(1);
         break;
      default:
         break;
      }
   }

   /**
    * Select (centre or '5') while a choice line shows runs the current scene's choice code. The
    * right soft key closes an open list. Up and down move the list cursor or the choice arrow, and
    * the left soft key pages or advances plain lines.
    */
   public void handleDialogKey(int keyCode) {
      if (gameAction != UP && gameAction != DOWN && Math.abs(keyCode) != 6) {
         if (Math.abs(keyCode) != 5 && keyCode != KEY_NUM5 || !this.textPending) {
            if (Math.abs(keyCode) == 7 && this.inSubmenu) {
               switch(npcId) {
               case -11:
               case -7:
               case -3:
                  if (!this.messageShown) {
                     this.inSubmenu = false;
                     this.textPending = false;
                     this.fadeStep = 0;
                     ++this.lineIndex;
                  }
                  break;
               case -4:
                  if (!this.messageShown) {
                     this.inSubmenu = false;
                  }

                  this.textPending = false;
                  this.fadeStep = 0;
                  this.lineIndex = 7;
                  break;
               default:
                  break;
               }
            }
         } else {
            switch(npcId) {
            case -20:
               // The upper option returns to the menu and relabels its first item so that starting
               // again resets the game. The lower option resumes walking.
               if (dialogChoice == 0) {
                  this.menuItems[0] = "重新游戏";
                  this.changeScreen(1);
               } else if (dialogChoice == 1) {
                  this.setGamePhase(3);
               }

               this.textPending = false;
               break;
            case -12:
               if (!this.joinedGang) {
                  if (dialogChoice == 0) {
                     character -= 10;
                  }

                  this.textPending = false;
                  this.lineIndex += dialogChoice + 1;
                  if (this.lineIndex == 2) {
                     this.chatEnded = true;
                  }
                  break;
               }

               if (!this.becameBoss) {
                  // A member's upper option at the first choice collects fees (+200 money, +2
                  // martial, -5 character). At the later challenge, it pays 10000 when martial is
                  // over 70, and otherwise takes 99 stamina, which is fatal.
                  if (dialogChoice == 0) {
                     if (this.lineIndex < 3) {
                        money += 200;
                        martialSkill += 2;
                        character -= 5;
                     } else if (martialSkill > 70) {
                        money += 10000;
                     } else {
                        stamina -= 99;
                     }

                     this.textPending = false;
                     this.lineIndex += dialogChoice + 1;
                     break;
                  }

                  if (dialogChoice == 1) {
                     this.lineIndex += 100;
                  }
                  break;
               }

               // As leader, collecting fees gives +2000 money for 10 character. The lower option
               // skips past the lines with +100.
               if (dialogChoice == 0) {
                  character -= 10;
                  money += 2000;
                  this.textPending = false;
                  this.lineIndex += dialogChoice + 1;
                  break;
               }

               if (dialogChoice == 1) {
                  this.lineIndex += 100;
               }
               break;
            case -11:
               if (dialogChoice == 0 && !this.messageShown && this.inSubmenu) {
                  if (this.shopTable != null && this.shopTable[this.itemCursor][0] <= money) {
                     money -= this.shopTable[this.itemCursor][0];
                     this.shopTable[this.itemCursor][1]++;
                     this.inSubmenu = false;
                     this.textPending = false;
                     this.chatEnded = true;
                     this.messageShown = true;
                     this.message = this.shopItems[this.itemCursor] + "数量增加1个，金钱减少" + this.shopTable[this.itemCursor][0];
                  } else if (this.shopTable != null && this.shopTable[this.itemCursor][0] > money) {
                     this.messageShown = true;
                     this.message = "  钱不够";
                     this.inSubmenu = false;
                     this.textPending = false;
                     this.lineIndex = this.getDialogLines(-11).length - 1;
                  }
               }

               if (!this.inSubmenu && this.lineIndex < 2) {
                  this.inSubmenu = true;
                  if (dialogChoice == 0) {
                     this.lineIndex = 2;
                  }
               }

               if (dialogChoice == 1) {
                  this.inSubmenu = false;
                  this.chatEnded = true;
                  this.lineIndex += 2;
                  this.textPending = false;
               }
               break;
            case -10:
               if (dialogChoice == 0) {
                  // The flatbread costs item 0's price (100) and adds one to its count.
                  if (money >= itemTable[0][0]) {
                     money -= itemTable[0][0];
                     itemTable[0][1]++;
                     this.messageShown = true;
                     this.message = "烧饼数量加1，金钱减少100";
                  } else if (money < itemTable[0][0]) {
                     this.messageShown = true;
                     this.message = "钱不够……";
                     this.inSubmenu = false;
                  }
               }

               this.textPending = false;
               this.lineIndex += dialogChoice + 1;
               if (this.lineIndex == 2) {
                  this.chatEnded = true;
               }
               break;
            case -9:
               // On an ordinary day at home, the upper option rests and starts the next day change
               // at once. The lower option opens the stats panel.
               if (!this.firstVisit && day <= 29) {
                  if (dialogChoice == 0) {
                     this.lineIndex = 0;
                     this.itemCursor = 0;
                     this.chatEnded = false;
                     this.messageShown = false;
                     this.message = null;
                     this.fadeStep = 0;
                     dialogChoice = 0;
                     this.textPending = false;
                     this.actionDone = false;
                     npcId = 0;
                     this.setGamePhase(6);
                  } else if (dialogChoice == 1) {
                     this.showStats = true;
                  }

                  this.textPending = false;
                  this.lineIndex += dialogChoice + 1;
                  break;
               }

               // On exam day with character 30 or less, the exam can be bought for 1000 per point
               // of literary below 100. For example, literary 60 costs 40000.
               if (day > 29 && examStage == 1 && character <= 30) {
                  if (dialogChoice == 0) {
                     if (money >= 1000 * (100 - literary)) {
                        this.passedExam = true;
                        money -= 1000 * (100 - literary);
                     } else if (money < 1000 * (100 - literary)) {
                        this.messageShown = true;
                        this.message = "钱不够……";
                        this.inSubmenu = false;
                     }
                  }

                  this.textPending = false;
                  this.lineIndex += dialogChoice + 1;
                  if (this.lineIndex == 4) {
                     this.chatEnded = true;
                  }
               }
               break;
            case -8:
               if (this.letterGiven && this.letterPending) {
                  this.letterPending = false;
                  money += 100;
                  character += 5;
                  break;
               }

               if (this.lastEventDay != 0 && day - this.lastEventDay >= 7 && !this.letterReplied && !this.letterPending) {
                  this.letterReplied = true;
                  this.letterPending = true;
                  break;
               }

               if (this.reunionPending) {
                  this.reunionPending = false;
                  break;
               }

               if (dialogChoice == 0) {
                  if (money >= 100) {
                     int lesson = Math.abs(this.random.nextInt()) % 3;
                     money -= 100;
                     literary += 2;
                     stamina -= 10;
                     this.lineIndex += 2 + lesson;
                     this.messageShown = true;
                     if (lesson == 2) {
                        character += 2;
                        this.message = "文才加2点,人品提高了2点，体力减少了10，金钱减少了100";
                     } else {
                        this.message = "文才加2点，体力减少了10，金钱减少了100";
                     }
                  } else if (money < 100) {
                     this.messageShown = true;
                     this.message = "钱不够……";
                     this.inSubmenu = false;
                  }
               } else if (dialogChoice == 1) {
                  ++this.lineIndex;
               }

               this.textPending = false;
               if (this.lineIndex > 1) {
                  this.chatEnded = true;
               }
               break;
            case -7:
               // These letter steps use the same conditions as the drawScene close-out, which
               // gives the same money and character.
               if (day >= 7 && !this.letterGiven && !this.letterPending) {
                  this.letterGiven = true;
                  this.letterPending = true;
                  break;
               }

               if (this.letterReplied && this.letterPending) {
                  this.letterPending = false;
                  money += 100;
                  character += 5;
                  break;
               }

               if (dialogChoice == 0 && !this.messageShown && this.inSubmenu) {
                  if (this.shopTable != null && this.shopTable[this.itemCursor][0] <= money) {
                     money -= this.shopTable[this.itemCursor][0];
                     this.shopTable[this.itemCursor][1]++;
                     this.messageShown = true;
                     this.message = this.shopItems[this.itemCursor] + "数量增加1个，金钱减少" + this.shopTable[this.itemCursor][0];
                  } else if (this.shopTable != null && this.shopTable[this.itemCursor][0] > money) {
                     this.messageShown = true;
                     this.message = "  钱不够";
                     this.inSubmenu = false;
                  }
               }

               if (!this.inSubmenu) {
                  this.inSubmenu = true;
                  if (dialogChoice == 0) {
                     this.lineIndex = 2;
                  }
               }

               if (dialogChoice == 1) {
                  this.inSubmenu = false;
                  this.chatEnded = true;
                  this.lineIndex += 2;
                  this.textPending = false;
               }
               break;
            case -6:
               // The upper order refills stamina for 500. The lower one refills it for 1000 and 5
               // character.
               if (dialogChoice == 0) {
                  if (money >= 500) {
                     money -= 500;
                     stamina = 99;
                     this.messageShown = true;
                     this.message = "体力补满,金钱减少500";
                  } else if (money < 500) {
                     this.messageShown = true;
                     this.message = "钱不够，下次再来吧！";
                     this.inSubmenu = false;
                  }
               } else if (dialogChoice == 1) {
                  if (money >= 1000) {
                     money -= 1000;
                     stamina = 99;
                     character -= 5;
                     this.messageShown = true;
                     this.message = "体力补满,金钱减少1000,人品减少3点";
                  } else if (money < 1000) {
                     this.messageShown = true;
                     this.message = "钱不够，下次再来吧！";
                     this.inSubmenu = false;
                  }
               }

               this.textPending = false;
               this.lineIndex += dialogChoice + 1;
               System.out.println("talknum = " + this.lineIndex);
               // The plain order ends the visit; the other goes on to the verse and the praise.
               if (this.lineIndex == this.getDialogLines(-6).length - 4) {
                  this.chatEnded = true;
               }

               break;
            case -5:
               // The first visit's lesson is free and moves one line at a time through the
               // free-lesson lines.
               if (this.trainingFree) {
                  stamina -= 10;
                  martialSkill += 2;
                  ++this.lineIndex;
               } else {
                  if (dialogChoice == 0) {
                     if (money >= 100) {
                        money -= 100;
                        stamina -= 10;
                        martialSkill += 2;
                        this.messageShown = true;
                        this.message = "体力减少了10，武力增加了2点，金钱减少了100";
                     } else if (money < itemTable[0][0]) {
                        this.messageShown = true;
                        this.message = "钱不够……";
                        this.inSubmenu = false;
                     }
                  }

                  this.lineIndex += dialogChoice + 1;
                  if (this.lineIndex == 2) {
                     this.chatEnded = true;
                  }
               }

               this.textPending = false;
               break;
            case -4:
               if (dialogChoice == 0 && !this.messageShown && this.inSubmenu) {
                  if (this.shopTable != null && this.shopTable[this.itemCursor][1] > 0 && this.inSubmenu) {
                     if (this.itemCursor >= 0 && this.itemCursor <= 2) {
                        this.lineIndex = 3;
                     } else if (this.itemCursor >= 3 && this.itemCursor <= 5) {
                        this.lineIndex = 4;
                     } else if (this.itemCursor == 6) {
                        this.lineIndex = 5;
                     }

                     this.inSubmenu = false;
                     this.textPending = false;
                     affection += this.shopTable[this.itemCursor][2];
                     this.shopTable[this.itemCursor][1]--;
                     this.chatEnded = true;
                     this.messageShown = true;
                     this.message = "好感度增加" + this.shopTable[this.itemCursor][2] + "点";
                  } else if (this.shopTable != null && this.shopTable[this.itemCursor][1] <= 0) {
                     this.messageShown = true;
                     this.message = "无此物品";
                  }
               }

               if (!this.inSubmenu && this.lineIndex < 3) {
                  this.inSubmenu = true;
               }

               if (dialogChoice == 1) {
                  this.inSubmenu = false;
                  this.chatEnded = true;
                  this.lineIndex = 6;
                  this.textPending = false;
               }

               if (this.lineIndex == 4 || this.lineIndex == 5 || this.lineIndex == 6) {
                  this.chatEnded = true;
               }
               break;
            case -3:
               if (dialogChoice == 0 && !this.messageShown && this.inSubmenu) {
                  if (this.shopTable != null && this.shopTable[this.itemCursor][0] <= money) {
                     money -= this.shopTable[this.itemCursor][0];
                     this.shopTable[this.itemCursor][1]++;
                     this.messageShown = true;
                     this.message = this.shopItems[this.itemCursor] + "数量增加1个，金钱减少" + this.shopTable[this.itemCursor][0];
                  } else if (this.shopTable != null && this.shopTable[this.itemCursor][0] > money) {
                     this.messageShown = true;
                     this.message = "  钱不够";
                     this.inSubmenu = false;
                  }
               }

               if (!this.inSubmenu) {
                  this.inSubmenu = true;
                  if (dialogChoice == 0) {
                     this.lineIndex = 2;
                  }
               }

               if (dialogChoice == 1) {
                  this.inSubmenu = false;
                  this.chatEnded = true;
                  this.lineIndex += 2;
                  this.textPending = false;
               }
               break;
            case -2:
               if (this.lineIndex <= 2) {
                  switch(this.itemCursor) {
                  case 0:
                     betAmount = 100;
                     break;
                  case 1:
                     betAmount = 500;
                     break;
                  case 2:
                     betAmount = 1000;
                     break;
                  case 3:
                     betAmount = 5000;
                     break;
                  case 4:
                     betAmount = 10000;
                     break;
                  default:
                     break;
                  }

                  if (dialogChoice == 0 && !this.messageShown && this.inSubmenu) {
                     if (betAmount <= money) {
                        money -= betAmount;
                        this.inSubmenu = false;
                        this.textPending = false;
                     } else if (betAmount > money) {
                        this.messageShown = true;
                        this.message = "  钱不够";
                        this.inSubmenu = false;
                        this.lineIndex = this.getDialogLines(-2).length - 2;
                     }
                  }

                  if (!this.inSubmenu && this.lineIndex < 2) {
                     this.inSubmenu = true;
                  }

                  if (dialogChoice == 1) {
                     this.inSubmenu = false;
                     this.chatEnded = true;
                     this.textPending = false;
                     this.lineIndex = this.getDialogLines(-2).length - 2;
                  }

                  this.lineIndex += dialogChoice + 1;
                  if (this.lineIndex == this.getDialogLines(-2).length - 1) {
                     this.textPending = false;
                     this.inSubmenu = false;
                     this.chatEnded = true;
                  }
                  break;
               }

               // At the big/small choice, three dice are rolled. A win pays twice the stake, which
               // was already taken, so the net gain equals the stake.
               if (this.lineIndex > 2) {
                  dice1 = Math.abs(this.random.nextInt()) % 6 + 1;
                  dice2 = Math.abs(this.random.nextInt()) % 6 + 1;
                  dice3 = Math.abs(this.random.nextInt()) % 6 + 1;
                  // choice 0 bets on big (sum above 9), choice 1 on small
                  if (dialogChoice == (dice1 + dice2 + dice3 > 9 ? 0 : 1)) {
                     money += 2 * betAmount;
                     this.betWon = true;
                  } else if (dialogChoice != (dice1 + dice2 + dice3 > 9 ? 0 : 1)) {
                     this.betWon = false;
                  }

                  dialogChoice = 0;
                  this.textPending = false;
                  ++this.lineIndex;
               }
               break;
            case -1:
               if (dialogChoice == 0) {
                  int walkOutcome = Math.abs(this.random.nextInt()) % 4;
                  this.lineIndex = 2 + walkOutcome;
                  switch(walkOutcome) {
                  case 0:
                     stamina += 20;
                     break;
                  case 1:
                     stamina -= 20;
                     break;
                  case 2:
                     money += 500;
                     break;
                  case 3:
                     money -= 500;
                     break;
                  default:
                     break;
                  }

                  if (this.lineIndex < 6) {
                     this.chatEnded = true;
                  }
               } else if (dialogChoice == 1) {
                  if (itemTable[16][1] <= 0) {
                     this.lineIndex = 6;
                     this.chatEnded = true;
                  } else if (itemTable[16][1] > 0) {
                     int treasure = Math.abs(this.random.nextInt()) % 5;
                     this.lineIndex = 7 + treasure;
                     switch(treasure) {
                     case 0:
                        money += 500;
                        break;
                     case 1:
                        money += 2000;
                        break;
                     case 2:
                        money += 5000;
                        break;
                     case 3:
                        money += 10000;
                        break;
                     default:
                        break;
                     }

                     itemTable[16][1]--;
                     if (this.lineIndex > 6) {
                        this.chatEnded = true;
                     }
                  }
               }

               this.textPending = false;
               break;
            default:
               break;
            }
         }
      } else if (this.inSubmenu) {
         // The list cursor stops at both ends. Moving it also closes any message so the next
         // purchase is allowed.
         if (gameAction == UP) {
            --this.itemCursor;
            if (this.itemCursor < 0) {
               this.itemCursor = 0;
            }
         }

         if (gameAction == DOWN) {
            ++this.itemCursor;
            if (this.itemCursor > this.shopItems.length - 1) {
               this.itemCursor = this.shopItems.length - 1;
            }
         }

         if (this.messageShown) {
            this.messageShown = false;
         }
      } else if (this.textPending) {
         // Up and down wrap the choice arrow between the two options.
         if (gameAction == UP) {
            --dialogChoice;
            if (dialogChoice < 0) {
               dialogChoice = 1;
            }
         }

         if (gameAction == DOWN) {
            ++dialogChoice;
            if (dialogChoice > 1) {
               dialogChoice = 0;
            }
         }
      } else if (this.textPageCount - this.textPage > 2 && Math.abs(keyCode) == 6) {
         this.textPage += 2;
      } else if (Math.abs(keyCode) == 6) {
         this.messageShown = false;
         this.textPage = 0;
         // Leaving the gang's join line after choosing to join makes the player a member and ends
         // the scene.
         if (npcId == -12 && !this.joinedGang && dialogChoice == 0 && this.lineIndex == 2) {
            this.joinedGang = true;
            this.lineIndex += 100;
         }

         // On the last line of a won challenge (martial over 70), the player becomes leader.
         if (npcId == -12 && !this.becameBoss && this.joinedGang && dialogChoice == 0 && martialSkill > 70 && this.lineIndex == this.getDialogLines(-12).length - 1) {
            this.becameBoss = true;
            this.lineIndex += 100;
         }

         if (this.chatEnded) {
            this.lineIndex += 100;
         } else if (this.lineAdvanced) {
            ++this.lineIndex;
         }

         if (npcId == -2 && (this.lineIndex >= this.getDialogLines(-2).length && this.lineIndex <= this.getDialogLines(-2).length + 20 || this.lineIndex == 8)) {
            this.lineIndex = 0;
         }
      }

   }

   /**
    * Moves the player or the camera 8 pixels per frame in the held direction. The camera scrolls
    * only while the player is at screen centre 64; elsewhere the sprite moves. The camera limits
    * (-224, -176) give a 22 × 19 tile map.
    */
   public void updateMovement() {
      int posX = this.playerX - this.cameraX;
      // The 16 subtracted puts the test point in the tile of the sprite's feet, since playerY is
      // the sprite's bottom edge.
      int posY = this.playerY - this.cameraY - 16;
      if (this.moving) {
         // The position before the step is saved, so a scene that ends puts the player back off
         // the scene tile.
         this.savedX = this.cameraX;
         this.savedY = this.cameraY;
         if (gameAction == UP) {
            this.facing = 0;
            this.walkFrame = this.nextWalkFrame();
            // The step happens only when the target cell may be entered.
            if (this.canEnter(posX, posY - 8)) {
               if (this.cameraY < 0 && this.playerY == 64) {
                  this.cameraY += 8;
               } else if (this.playerY >= 0) {
                  this.playerY -= 8;
               }
            }
         }

         if (gameAction == DOWN) {
            this.facing = 2;
            this.walkFrame = this.nextWalkFrame();
            if (this.canEnter(posX, posY + 8)) {
               if (this.cameraY > -176 && this.playerY == 64) {
                  this.cameraY -= 8;
               } else if (this.playerY <= 128) {
                  this.playerY += 8;
               }
            }
         }

         if (gameAction == LEFT) {
            this.facing = 3;
            this.walkFrame = this.nextWalkFrame();
            if (this.canEnter(posX - 8, posY)) {
               if (this.cameraX < 0 && this.playerX == 64) {
                  this.cameraX += 8;
               } else if (this.playerX >= 0) {
                  this.playerX -= 8;
               }
            }
         }

         if (gameAction == RIGHT) {
            this.facing = 1;
            this.walkFrame = this.nextWalkFrame();
            if (this.canEnter(posX + 8, posY)) {
               if (this.cameraX > -224 && this.playerX == 64) {
                  this.cameraX -= 8;
               } else if (this.playerX <= 128) {
                  this.playerX += 8;
               }
            }
         }

         int newX = this.playerX - this.cameraX;
         int newY = this.playerY - this.cameraY - 16;
         // A scene starts only on stepping onto a new negative tile. lastTile stops a tile that
         // was already stood on from starting it again.
         if (this.mapGrid[newY / 16][newX / 16] < 0 && this.mapGrid[newY / 16][newX / 16] != lastTile) {
            // Before the exam, every scene tile works after the first visit, but only home during
            // it. Exam stages 1 and 3 allow only home, stage 2 only the school, and stage 4 Pan
            // or, for low character without a bought exam, the flatbread seller's fight.
            if (examStage == 0) {
               if (this.firstVisit) {
                  if (this.mapGrid[newY / 16][newX / 16] == -9) {
                     npcId = -9;
                  } else {
                     npcId = 0;
                  }
               } else if (!this.firstVisit) {
                  npcId = this.mapGrid[newY / 16][newX / 16];
               }
            } else if (examStage == 1) {
               if (this.mapGrid[newY / 16][newX / 16] == -9) {
                  npcId = -9;
               } else {
                  npcId = 0;
               }
            } else if (examStage == 2) {
               if (this.mapGrid[newY / 16][newX / 16] == -8) {
                  npcId = -8;
               } else {
                  npcId = 0;
               }
            } else if (examStage == 3) {
               if (this.mapGrid[newY / 16][newX / 16] == -9) {
                  npcId = -9;
               } else {
                  npcId = 0;
               }
            } else if (examStage == 4) {
               if (!this.passedExam && character <= 30) {
                  if (this.mapGrid[newY / 16][newX / 16] == -10) {
                     npcId = -10;
                  } else {
                     npcId = 0;
                  }
               } else if (this.mapGrid[newY / 16][newX / 16] == -4) {
                  npcId = -4;
               } else {
                  npcId = 0;
               }
            }

            // The tavern's joke and verse are drawn on entry, so getDialogLines and
            // getDialogSpeakers agree for the whole visit.
            if (npcId == -6) {
               this.jokeIndex = Math.abs(this.random.nextInt()) % 7;
               this.verseIndex = Math.abs(this.random.nextInt()) % 3;
            }

            if (npcId < 0) {
               this.setGamePhase(4);
            }
         }

         lastTile = this.mapGrid[newY / 16][newX / 16];
      }

   }

   /**
    * Takes map pixel coordinates. Column 0 and cells of value 0 block movement; every other value,
    * scene tiles included, can be entered.
    */
   public boolean canEnter(int x, int y) {
      int col = x / 16;
      int row = y / 16;
      if (col == 0) {
         return false;
      } else {
         switch(this.mapGrid[row][col]) {
         case 0:
            return false;
         default:
            return true;
         }
      }
   }

   /**
    * Releasing any key stops walking and resets the sprite to its standing frame.
    */
   public void keyReleased(int keyCode) {
      this.moving = false;
      this.walkFrame = 0;
   }

   /**
    * Cycles the walk frame 0, 1, 2, 3 and back to 0.
    */
   public int nextWalkFrame() {
      this.walkFrame = (this.walkFrame + 1) % 4;
      return this.walkFrame;
   }

   /**
    * Builds the MapData on first use and returns the same instance after that.
    */
   private static MapData loadMapData() {
      if (mapDataCache == null) {
         mapDataCache = new MapData();
      }

      return mapDataCache;
   }

   /**
    * Maps scene ids to backdrop images. The map-based scenes (-1, -11, -12, -20) get null and draw
    * over the map instead.
    */
   public Image loadScreenImage(int scene) {
      Image image = null;
      switch(scene) {
      case -10:
         image = ImageLoader.load("wudascreen");
         break;
      case -9:
         image = ImageLoader.load("ximenscreen");
         break;
      case -8:
         image = ImageLoader.load("collegescreen");
         break;
      case -7:
         image = ImageLoader.load("drugstorescreen");
         break;
      case -6:
         image = ImageLoader.load("lionscreen");
         break;
      case -5:
         image = ImageLoader.load("trainingscreen");
         break;
      case -4:
         image = ImageLoader.load("panscreen");
         break;
      case -3:
         image = ImageLoader.load("giftscreen");
         break;
      case -2:
         image = ImageLoader.load("betscreen");
         break;
      default:
         break;
      }

      return image;
   }

   /**
    * Fills the dialog panel from y 84 to the screen bottom, where speaker names and lines are
    * drawn.
    */
   public void drawBottomPanel(Graphics g) {
      g.setColor(216, 216, 216);
      g.fillRect(0, 84, 128, 128);
      g.setColor(143, 143, 143);
      g.drawRect(0, 84, 128, 128);
   }

   public Image loadPointerImage() {
      return ImageLoader.load("jiantou");
   }

   public Image loadSelectorImage() {
      return ImageLoader.load("jiantou_1");
   }

   /**
    * Returns a new array of lines for the scene and the current state. A line starting with '_' is
    * a two-option choice. The state checks must match getDialogSpeakers case by case, since both
    * arrays are indexed by the same lineIndex.
    */
   public String[] getDialogLines(int scene) {
      String[] lines = null;
      switch(scene) {
      case -100:
         lines = new String[]{"\u5b8b\u671d\u5e74\u95f4\uff0c\u6e05\u6cb3\u53bf\u3002", "\u5c11\u5e74\u897f\u95e8\u5e86\u8fd9\u5929\u53c8", "\u6765\u5230\u6f58\u5bb6\uff0c\u548c\u6f58\u5bb6", "\u7684\u5c0f\u59d0\u91d1\u83b2\u804a\u5929\u3002"};
         break;
      case -20:
         lines = new String[]{"_\u8fd4\u56de\u83dc\u5355_\u7ee7\u7eed\u6e38\u620f"};
         break;
      case -12:
         // The gang has three line sets: before joining, as a member (the challenge's outcome
         // depends on martial over 70), and as leader.
         if (!this.joinedGang) {
            lines = new String[]{"\u539f\u6765\u662f\u897f\u95e8\u5bb6\u7684\u5c0f\u54e5\u554a\uff1f\u6765\u8fd9\u91cc\u5e72\u4ec0\u4e48\u5462\uff1f\u6709\u5174\u8da3\u5165\u6211\u6d2a\u5174\u5e2e\u4e48\uff1f", "_\u52a0\u5165_\u79bb\u5f00", "\u6069,\u5f88\u597d\uff01\u4ee5\u540e\u6211\u5c31\u662f\u4f60\u5927\u54e5\uff01\u5e72\u8d77\u6d3b\u6765\u7528\u5fc3\u70b9\uff0c\u8bb0\u4f4f\u4e86\u4e48\uff1f\u5e72\u7684\u597d\u7ed9\u4f60\u51e0\u4e2a\u624b\u4e0b\u7528\u7528\u3002\u5148\u56de\u53bb\u5427\uff0c\u7ecf\u5e38\u8fc7\u6765\u5e2e\u5e2e\u91cc\u5e72\u6d3b\u3002", "\u4e0d\u52a0\u5165\u6765\u8fd9\u91cc\u5e72\u4ec0\u4e48\uff1f\u6eda\u8fdc\u70b9\uff0c\u522b\u6321\u7740\u8001\u5b50\u7684\u9053\u3002"};
         } else if (!this.becameBoss) {
            if (martialSkill > 70) {
               lines = new String[]{"\u8fc7\u6765\u8fc7\u6765\u3002", "_\u6536\u4fdd\u62a4\u8d39_\u79bb\u5f00", "\u6709\u54ea\u4e2a\u4e0d\u542c\u8bdd\u7684\uff0c\u7ed9\u6211\u597d\u597d\u6559\u5bfc\u6559\u5bfc\uff0c\u8ba9\u4ed6\u957f\u957f\u8bb0\u6027\u3002\u8d70\u2026\u2026", "\u8bb0\u4f4f\u4e86\u3002", "\uff08\u6405\u5f97\u56db\u90bb\u4e0d\u5b89\uff0c\u4f46\u6ca1\u6709\u6562\u5431\u58f0\u7684\u3002\uff09", "\u5f88\u597d\uff0c\u8868\u73b0\u4e0d\u9519\uff0c\u8fd9\u662f\u4f60\u7684\u3002\u53bb\u5427\u3002", "_\u505a\u8001\u5927_\u79bb\u5f00", "\u725b\u4e8c\uff01\u5927\u54e5\u7684\u4f4d\u7f6e\u4e5f\u8be5\u6362\u4eba\u5750\u5750\u4e86\u5427\uff01\u770b\u62db\uff01\u2026\u2026", "\u4f60\u7adf\u7136\u8fd9\u4e48\u5f3a\u2026\u2026\u65e9\u77e5\u9053\u5c31\u5b89\u5206\u7684\u5f53\u5c0f\u5f1f\u4e86\u2026\u2026", "\u4ee5\u540e\u5927\u54e5\u5c31\u662f\u6211\u4e86\uff01\u6709\u8c01\u4e0d\u670d\u7684\u5c3d\u7ba1\u62a5\u4e0a\u540d\u6765\uff01", "\u6211\u4eec\u670d\uff01\u4ece\u4eca\u5929\u8d77\uff0c\u60a8\u5c31\u662f\u6211\u4eec\u7684\u5927\u54e5\uff01", "\u5927\u54e5\uff0c\u8fd9\u662f\u5144\u5f1f\u4eec\u7684\u4e00\u70b9\u5fc3\u610f\u3002\u8fd8\u8bf7\u6536\u4e0b\u3002"};
            } else if (martialSkill <= 70) {
               lines = new String[]{"\u8fc7\u6765\u8fc7\u6765\u3002", "_\u6536\u4fdd\u62a4\u8d39_\u79bb\u5f00", "\u6709\u54ea\u4e2a\u4e0d\u542c\u8bdd\u7684\uff0c\u7ed9\u6211\u597d\u597d\u6559\u5bfc\u6559\u5bfc\uff0c\u8ba9\u4ed6\u957f\u957f\u8bb0\u6027\u3002\u8d70\u2026\u2026", "\u8bb0\u4f4f\u4e86\u3002", "\uff08\u6405\u5f97\u56db\u90bb\u4e0d\u5b89\uff0c\u4f46\u6ca1\u6709\u6562\u5431\u58f0\u7684\u3002\uff09", "\u5f88\u597d\uff0c\u8868\u73b0\u4e0d\u9519\uff0c\u8fd9\u662f\u4f60\u7684\u3002\u53bb\u5427\u3002", "_\u505a\u8001\u5927_\u79bb\u5f00", "\u725b\u4e8c\uff01\u5927\u54e5\u7684\u4f4d\u7f6e\u4e5f\u8be5\u6362\u4eba\u5750\u5750\u4e86\u5427\uff01\u770b\u62db\uff01\u2026\u2026", "\u6ca1\u7528\u7684\u5c0f\u5b50\u3002\u4e00\u62f3\u5c31\u5012\u4e86\uff1f\u4eca\u5929\u7ed9\u4f60\u4e2a\u6559\u8bad\uff01", "\u5927\u54e5\u2026\u2026\u9976\u547d\u2026\u2026"};
            }
         } else {
            lines = new String[]{"_\u6536\u4fdd\u62a4\u8d39_\u53bb\u522b\u7684\u5730\u65b9", "\u4eca\u5929\u6536\u4fdd\u62a4\u8d39\u4e86\u4e48\uff1f", "\u6536\u4e86\uff0c\u6536\u4e86\uff0c\u8001\u5927\u60a8\u70b9\u70b9\u3002", "\u5f88\u597d\uff0c\u5c0f\u5b50\u633a\u673a\u7075\u7684\u4e48\u3002"};
         }
         break;
      case -11:
         lines = new String[]{"\u6709\u597d\u4e1c\u897f\u5356\u55bd\uff01\u90fd\u662f\u5e73\u65f6\u4e70\u4e0d\u5230\u7684\u54e6\uff01", "_\u8981\u4e00\u4e2a_\u4e0d\u4e86", "\u4f60\u8fd0\u6c14\u771f\u597d\uff0c\u80fd\u9047\u5230\u6211\uff01", "\u4e0b\u6b21\u9047\u5230\u6211\u4e0d\u8981\u9519\u8fc7\u673a\u4f1a\u554a\uff01"};
         break;
      case -10:
         // Before exam day the flatbread seller sells. At exam stage 4, with low character, this
         // scene becomes the fight, whose outcome follows martial skill of 90 or more.
         if (day <= 29) {
            lines = new String[]{"\u8981\u4e0d\u8981\u6765\u4e2a\u70e7\u997c\uff1f\u521a\u51fa\u7089\u7684\u54e6\uff01", "_\u6765\u4e00\u4e2a_\u4e0d\u4e86", "\u6765\uff01\u62ff\u597d\u4e86\uff01", "\u4e0d\u4e86\uff0c\u809a\u5b50\u4e0d\u997f\u3002"};
         } else if (day > 29 && examStage == 4 && character <= 30) {
            if (martialSkill >= 90) {
               lines = new String[]{"\u6b66\u5927\u90ce\uff01\u4f60\u62a2\u6211\u7684\u5973\u4eba\u662f\u5427\uff1f\u4eca\u5929\u8001\u5b50\u8981\u6253\u6b7b\u4f60\uff01", "\u662f\u8c01\u5728\u95e8\u53e3\u56b7\u56b7\uff1f", "\u522b\u4ee5\u4e3a\u6709\u6b66\u677e\u7ed9\u4f60\u6491\u8170\u6211\u5c31\u4e0d\u6562\uff01\u8001\u5b50\u4e00\u5757\u6253\uff01", "\uff08\u4e00\u756a\u6fc0\u70c8\u7684\u6253\u6597\u540e\u2026\u2026\uff09", "\u662f\u6211\u8d62\u4e86\u554a\u3002\u4f60\u4eec\u7ed9\u6211\u8bb0\u4f4f\uff01\u6f58\u91d1\u83b2\u662f\u6211\u7684\u5973\u4eba\uff0c\u8c01\u4e5f\u4e0d\u8bb8\u62a2\uff01"};
            } else if (martialSkill < 90) {
               lines = new String[]{"\u6b66\u5927\u90ce\uff01\u4f60\u62a2\u6211\u7684\u5973\u4eba\u662f\u5427\uff1f\u4eca\u5929\u8001\u5b50\u8981\u6253\u6b7b\u4f60\uff01", "\u662f\u8c01\u5728\u95e8\u53e3\u56b7\u56b7\uff1f", "\u522b\u4ee5\u4e3a\u6709\u6b66\u677e\u7ed9\u4f60\u6491\u8170\u6211\u5c31\u4e0d\u6562\uff01\u8001\u5b50\u4e00\u5757\u6253\uff01", "\u8fd9\u662f\u4f60\u6492\u91ce\u7684\u5730\u65b9\u5417\uff1f\u770b\u62f3\uff01", "\u600e\u4e48\uff0c\u624d\u4e00\u62f3\u5c31\u6655\u8fc7\u53bb\u4e86\uff1f\u771f\u6ca1\u7528\u3002"};
            }
         }
         break;
      case -9:
         if (this.firstVisit) {
            lines = new String[]{"\u5e86\u513f\u8fc7\u6765\uff0c\u7239\u6709\u8bdd\u548c\u4f60\u8bf4\u3002", "\u4e0b\u4e2a\u6708\u4f60\u5c31\u8981\u8fdb\u4eac\u4f1a\u8bd5\u4e86\u3002\u4e66\u5ff5\u7684\u600e\u6837\u4e86\uff1f\u522b\u603b\u5f80\u6f58\u5bb6\u8dd1\uff0c\u4e0d\u8003\u51fa\u529f\u540d\uff0c\u4eba\u5bb6\u5c0f\u59d0\u624d\u770b\u4e0d\u4e0a\u4f60\u5462\uff01", "\u77e5\u9053\u4e86\uff0c\u7239\u2026\u2026", "\u5c0f\u5b50\u8fd8\u7b97\u542c\u8bdd\u3002\u8fd9\u6837\u5427\uff0c\u8fd9\u56de\u4f60\u8981\u662f\u8003\u4e0a\u72b6\u5143\uff0c\u6211\u4e0a\u6f58\u5bb6\u7ed9\u4f60\u63d0\u4eb2\u5982\u4f55\uff1f", "\u7239\uff0c\u90a3\u5c31\u8bf4\u5b9a\u4e86\uff0c\u4e0d\u80fd\u53cd\u6094\u554a\uff01"};
         } else if (day > 0 && day % 7 == 0 && this.knowledgePending) {
            lines = new String[]{"\u5e86\u513f\u554a\uff0c\u4e00\u5468\u8fc7\u53bb\u4e86\uff0c\u4e66\u8bfb\u7684\u600e\u6837\u554a\uff1f", "", ""};
            if (this.knowledgeGain <= 0) {
               lines[1] = "\u4e00\u70b9\u957f\u8fdb\u4e5f\u6ca1\u6709\uff1f\u4e0b\u5468\u7684\u96f6\u7528\u94b1\u4e0d\u7ed9\u4e86\uff01";
               lines[2] = "\u4e0b\u5468\u8981\u52aa\u529b\u4e86\uff01";
            } else if (this.knowledgeGain <= 10) {
               lines[1] = "\u4e00\u822c\u822c\uff0c\u8fd8\u8981\u518d\u52aa\u529b\u554a\u3002\u8fd9\u662f\u4e0b\u5468\u7684\u96f6\u7528\u94b1\uff0c\u522b\u4e71\u82b1\u554a\u3002";
               lines[2] = "\u91d1\u94b1\u589e\u52a01000";
            } else {
               lines[1] = "\u5b66\u7684\u4e0d\u9519\uff01\u8fd9\u662f\u4e0b\u5468\u7684\u96f6\u7528\u94b1\uff0c\u7279\u522b\u52a0\u4e00\u7b14\u7ed9\u4f60\uff01";
               lines[2] = "\u91d1\u94b1\u589e\u52a03000";
            }
         } else if (day <= 29) {
            lines = new String[]{"_\u4f11\u606f_\u67e5\u770b\u72b6\u6001", "\u4eca\u5929\u5c31\u4f11\u606f\u5427\u3002", "\u770b\u770b\u6211\u73b0\u5728\u7684\u72b6\u6001\u5427\u3002"};
         } else if (day > 29) {
            if (examStage == 1) {
               if (character > 30) {
                  lines = new String[]{"\u513f\u554a\uff01\u4eca\u5929\u8981\u51fa\u53d1\u53bb\u4f1a\u8bd5\u5566\uff01\u5b66\u4e86\u8fd9\u4e48\u591a\u5929\u4e86\uff0c\u7ec8\u4e8e\u5230\u4e86\u7528\u6b66\u4e4b\u5730\u4e86\uff0c\u8001\u7239\u5728\u5bb6\u7b49\u4f60\u62ff\u72b6\u5143\u56de\u6765\uff01", "\u7ec8\u4e8e\u5230\u8fd9\u4e00\u5929\u4e86\uff0c\u8981\u597d\u597d\u628a\u63e1\u3002\u91d1\u83b2\uff0c\u7b49\u6211\u7684\u597d\u6d88\u606f\u554a\uff01"};
               } else if (character <= 30) {
                  // The bribe line includes the price 1000 * (100 - literary), the same amount
                  // handleDialogKey charges.
                  lines = new String[]{"\u513f\u554a\uff01\u4eca\u5929\u8981\u51fa\u53d1\u53bb\u4f1a\u8bd5\u5566\uff01\u5b66\u4e86\u8fd9\u4e48\u591a\u5929\u4e86\uff0c\u7ec8\u4e8e\u5230\u4e86\u7528\u6b66\u4e4b\u5730\u4e86\uff0c\u8001\u7239\u5728\u5bb6\u7b49\u4f60\u62ff\u72b6\u5143\u56de\u6765\uff01", "\u51ed\u73b0\u5728\u7684\u5b9e\u529b\u662f\u4e0d\u53ef\u80fd\u62ff\u5230\u72b6\u5143\u7684\uff0c\u770b\u6765\u5f97\u60f3\u4e2a\u522b\u7684\u65b9\u6cd5\u2026\u2026", "\u6309\u7167\u884c\u60c5\uff0c\u786e\u4fdd\u72b6\u5143\u7684\u8bdd\u6211\u9700\u8981" + 1000 * (100 - literary) + "\u4e24\u94f6\u5b50\u3002", "_\u4e70\u4e86_\u4e0d\u4e70", "\u8fd9\u5e74\u5934\uff0c\u6709\u94b1\u8fd8\u771f\u597d\u4f7f\u3002", "\u624d\u4e0d\u82b1\u8fd9\u51a4\u6789\u94b1\u5462\uff0c\u7559\u7740\u597d\u5403\u597d\u559d\u3002\u5c31\u5f53\u53bb\u8003\u573a\u73a9\u73a9\uff1f"};
               }
            }

            if (examStage == 3) {
               if (character > 30) {
                  if (literary > 90) {
                     lines = new String[]{"\u7239\uff01\u6211\u62ff\u4e86\u72b6\u5143\u56de\u6765\u4e86\uff01", "\u597d\u513f\u5b50\uff01\u8fd9\u662f\u7ed9\u54b1\u5bb6\u5149\u5b97\u8000\u7956\u7684\u4e8b\u554a\uff01", "\u7239\uff0c\u90a3\u4e2a\u2026\u2026\u63d0\u4eb2\u7684\u4e8b\u2026\u2026\u60a8\u8001\u4e0d\u4f1a\u5fd8\u4e86\u5427\u2026\u2026", "\u770b\u628a\u4f60\u6025\u7684\uff0c\u660e\u513f\u6211\u5c31\u53bb\uff0c\u54b1\u7237\u4fe9\u5148\u6765\u5e86\u795d\u4e00\u756a\uff01\u53bb\u72ee\u5b50\u697c\u597d\u597d\u5403\u4e00\u987f\uff01", "\u7239,\u90a3\u6211\u5148\u53bb\u6f58\u5bb6\u4e00\u4e0b\uff0c\u628a\u8fd9\u4e2a\u6d88\u606f\u544a\u8bc9\u91d1\u83b2\u3002", "\u884c\uff0c\u53bb\u5427\u3002"};
                  }

                  if (literary <= 90) {
                     // The rank shown is 100 - literary; the low-character failure uses 200 -
                     // literary.
                     lines = new String[]{"\u7239\uff0c\u6211\u56de\u6765\u4e86\u3002\u53ea\u5f97\u4e86\u4e2a\u7b2c" + (100 - literary) + "\u540d\u3002", "\u65e9\u5c31\u53eb\u4f60\u7528\u529f\u8bfb\u4e66\u4e86\uff0c\u73b0\u5728\u540e\u6094\u4e86\u5427\uff01\u660e\u513f\u8d77\u5c31\u5e2e\u5bb6\u91cc\u6253\u7406\u6253\u7406\u751f\u610f\u5427\u3002\u6536\u6536\u5fc3\uff0c\u518d\u8003\u5427\u3002", "\u77e5\u9053\u4e86\uff0c\u7239\u2026\u2026", "\u4e0b\u53bb\u5427\uff0c\u8ddf\u738b\u603b\u7ba1\u8bf4\u4e00\u4e0b\uff0c\u8ba9\u4ed6\u7ed9\u4f60\u5b89\u6392\u3002", "\u6069\uff0c\u90a3\u6211\u53bb\u4e86\u3002", "\uff08\u6ca1\u62ff\u5230\u72b6\u5143\uff0c\u6211\u4e0d\u597d\u610f\u601d\u53bb\u5a36\u91d1\u83b2\u59b9\u59b9\uff0c\u53ea\u80fd\u7b49\u4e0b\u6b21\u4e86\u2026\u2026\uff09"};
                  }
               } else if (character <= 30) {
                  if (this.passedExam) {
                     lines = new String[]{"\u7239\uff01\u6211\u62ff\u4e86\u72b6\u5143\u56de\u6765\u4e86\uff01", "\u513f\u5b50\u4f60\u53ef\u771f\u662f\u51fa\u4e4e\u6211\u4eec\u610f\u6599\u554a\u2026\u2026", "\u4f60\u513f\u5b50\u662f\u4ec0\u4e48\u4eba\u7269\uff1f\u8981\u7684\u4e1c\u897f\u4ec0\u4e48\u65f6\u5019\u6ca1\u5230\u624b\u8fc7\uff1f", "\u7239,\u6211\u53bb\u6f58\u5bb6\u4e00\u4e0b\u3002\u5148\u7ed9\u6211\u53bb\u51c6\u5907\u7b75\u5e2d\u5427\uff01\u8fc7\u51e0\u5929\u8fd8\u8981\u51c6\u5907\u559c\u9152\u5462\uff01"};
                  } else if (!this.passedExam) {
                     lines = new String[]{"\u8001\u7239\uff01\u6211\u56de\u6765\u4e86\u3002\u8fd9\u6b21\u7684\u9898\u76ee\u4e0d\u662f\u5f88\u987a\u624b\uff0c\u53ea\u62ff\u4e86\u7b2c" + (200 - literary) + "\u540d\u3002", "\u7b97\u4e86\u3002\u660e\u5929\u8d77\u4f60\u5148\u5e2e\u5bb6\u91cc\u6253\u7406\u751f\u610f\u5427\u3002", "\u5bf9\u4e86\uff0c\u6f58\u5bb6\u5c0f\u59d0\u9a6c\u4e0a\u8981\u51fa\u5ac1\u4e86\u3002", "\u4ec0\u4e48\uff1f\u662f\u54ea\u4e2a\u4e0d\u957f\u773c\u7684\u8fd9\u4e48\u5927\u80c6\uff0c\u6562\u62a2\u6211\u7684\u599e\uff1f", "\u4f4f\u5979\u65c1\u8fb9\u7684\u5356\u70e7\u997c\u7684\u6b66\u5927\uff0c\u8001\u5b9e\u4eba\u554a\u3002", "\u5c31\u90a3\u77ee\u5b50\u4e5f\u60f3\u8ddf\u6211\u62a2\uff1f\u8001\u5b50\u627e\u4ed6\u53bb\uff01"};
                  }
               }
            }
         }
         break;
      case -8:
         // The school's letter line sets come first, so a pending letter step takes the place of
         // the lesson offer.
         if (this.letterGiven && this.letterPending && examStage == 0) {
            lines = new String[]{"\u8bb8\u5148\u751f\uff0c\u8fd9\u662f\u5ef6\u5bff\u8349\u5802\u7684\u767d\u8001\u677f\u8ba9\u6211\u7ed9\u4f60\u7684\u4fe1\u3002", "\u591a\u8c22\u5c0f\u5144\u5f1f\u4e86\u3002\u8fd9\u662f\u4e00\u70b9\u5c0f\u610f\u601d\uff0c\u8f9b\u82e6\u4e86\u3002"};
         } else if (this.lastEventDay != 0 && day - this.lastEventDay >= 7 && !this.letterReplied && !this.letterPending && examStage == 0) {
            lines = new String[]{"\u5bf9\u4e86\uff0c\u4e0a\u56de\u591a\u8c22\u4f60\u4e86\u3002\u4eca\u5929\u80fd\u5e2e\u6211\u628a\u8fd9\u5c01\u56de\u4fe1\u9001\u7ed9\u767d\u8001\u677f\u5417\uff1f", "\u597d\u7684\uff0c\u6ca1\u95ee\u9898\u3002"};
         } else if (this.reunionPending && examStage == 0) {
            lines = new String[]{"\u897f\u95e8\u5c0f\u5144\u5f1f\u5417\uff1f\u8bf7\u8fdb\u8bf7\u8fdb\u3002", "\u767d\uff0c\u767d\u8001\u677f\uff1f\u4f60\u600e\u4e48\u5728\u8fd9\u91cc\uff1f", "\u8fd8\u4e0d\u5f97\u591a\u8c22\u5c0f\u5144\u5f1f\u4f60\u4e4b\u524d\u5e2e\u6211\u548c\u8bb8\u5148\u751f\u4f20\u4fe1\uff0c\u7275\u7ebf\u642d\u6865\uff1f", "\u897f\u95e8\u5c0f\u5f1f\u6765\u5566\uff1f\u91cc\u8fb9\u8bf7\u91cc\u8fb9\u8bf7\uff01\u6211\u4eec\u51c6\u5907\u4e8e\u4e0b\u4e2a\u6708\u6210\u5a5a\uff0c\u5230\u65f6\u5019\u4e00\u5b9a\u8981\u6765\u5403\u6211\u4eec\u7684\u559c\u9152\u554a\uff01", "\u8fd9\u6837\u554a\u2026\u2026\u5230\u65f6\u5019\u6211\u4e00\u5b9a\u6765\u3002"};
         } else if (day <= 29 && examStage == 0) {
            lines = new String[]{"\u4eca\u5929\u6765\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f\u8981\u6c42\u6559\u7684\u8bdd\u4e00\u5802\u8bfe100\u4e24\u3002", "_\u6c42\u6559\u95ee\u9898_\u6ca1\u4e8b", "\u5e74\u8f7b\u4eba\u5e94\u6293\u7d27\u5149\u9634\uff0c\u52aa\u529b\u6c42\u5b66\u554a\u3002", "\u8ba9\u6211\u548c\u4f60\u8c08\u8c08\u4fee\u8eab\u6cbb\u56fd\u5e73\u5929\u4e0b\u7684\u9053\u7406\u5427\u2026\u2026", "\u5bf9\u56db\u4e66\u4e94\u7ecf\u6709\u4ec0\u4e48\u4e0d\u660e\u767d\u7684\u5417\uff1f", "\u7ed9\u4f60\u8c08\u8c08\u6211\u7684\u4eba\u751f\u7ecf\u5386\u5427!"};
         } else if (day > 29 && examStage == 2) {
            if (character > 30) {
               if (literary > 90) {
                  lines = new String[]{"\uff08\u897f\u95e8\u5e86\u53c2\u52a0\u4e86\u4f1a\u8bd5\uff0c\u4e4b\u540e\u5fd0\u5fd1\u4e0d\u5b89\u5730\u7b49\u5f85\u653e\u699c\uff09", "\u4eca\u5929\u662f\u653e\u699c\u7684\u65e5\u5b50\uff0c\u771f\u6709\u4e9b\u7d27\u5f20\u5462\u2026\u2026", "\u5934\u540d\u72b6\u5143\u2026\u2026\u897f\u95e8\u5e86\uff01\uff01\uff01\u771f\u662f\u9ec4\u5929\u4e0d\u8d1f\u6709\u5fc3\u4eba\u554a\uff01"};
               }

               if (literary <= 90) {
                  lines = new String[]{"\uff08\u897f\u95e8\u5e86\u53c2\u52a0\u4e86\u4f1a\u8bd5\uff0c\u4e4b\u540e\u5fd0\u5fd1\u4e0d\u5b89\u5730\u7b49\u5f85\u653e\u699c\uff09", "\u4eca\u5929\u662f\u653e\u699c\u7684\u65e5\u5b50\uff0c\u771f\u6709\u4e9b\u7d27\u5f20\u5462\u2026\u2026", "\u6211\u662f\u2026\u2026\u7b2c" + (100 - literary) + "\u540d\uff1f\u6211\u8fd8\u6307\u671b\u62ff\u72b6\u5143\u597d\u63d0\u4eb2\u7684\uff0c\u8fd9\u4e0b\u5168\u5b8c\u4e86\uff01"};
               }
            }

            if (character <= 30) {
               if (this.passedExam) {
                  lines = new String[]{"\u94f6\u5b50\u6ca1\u767d\u82b1\uff0c\u8001\u5b50\u679c\u7136\u662f\u91d1\u699c\u5934\u540d\u72b6\u5143\uff01\u54c8\u54c8\u54c8\u54c8\uff01", "\u606d\u559c\u897f\u95e8\u5927\u8001\u7237\uff01", "\u54c8\u54c8\u54c8\u54c8\uff01\u4ee5\u540e\u8981\u53eb\u6211\u72b6\u5143\u516c\uff01"};
               } else if (!this.passedExam) {
                  lines = new String[]{"\u679c\u7136\u4e0d\u884c\u554a\uff0c\u53ea\u80fd\u62ff\u5230\u7b2c" + (200 - literary) + "\u540d\u3002", "\u54fc\u2026\u2026\u72b6\u5143\u7b97\u4e2a\u5c41\uff01\u53ea\u8981\u6709\u94b1\uff0c\u4ec0\u4e48\u5230\u4e0d\u4e86\u624b\uff1f"};
               }
            }
         }
         break;
      case -7:
         if (day >= 7 && !this.letterGiven && !this.letterPending) {
            lines = new String[]{"\u5bf9\u4e86\uff0c\u5c0f\u5144\u5f1f\u80fd\u4e0d\u80fd\u5e2e\u6211\u4e2a\u5fd9\uff0c\u5e26\u8fd9\u5c01\u4fe1\u7ed9\u5b66\u9986\u7684\u8bb8\u4ed9\u5148\u751f\uff1f", "\u597d\u7684"};
         } else if (this.letterReplied && this.letterPending) {
            lines = new String[]{"\u767d\u8001\u677f\uff1f\u6211\u5e26\u4e86\u8bb8\u4ed9\u7684\u56de\u4fe1\u8fc7\u6765\u3002", "\u662f\u8bb8\u5148\u751f\u7684\u56de\u4fe1\uff1f\u8f9b\u82e6\u4f60\u4e86\u3002\u6765\uff0c\u8fd9\u662f\u8c22\u793c\u3002"};
         } else {
            lines = new String[]{"\u5ba2\u5b98\uff0c\u8981\u4e70\u836f\u5417\uff1f", "_\u4e70\u836f_\u6ca1\u4e8b", "\u968f\u4fbf\u6311\u968f\u4fbf\u770b", "\u5ba2\u5b98\u6162\u8d70\uff0c\u4e0b\u6b21\u518d\u6765"};
         }
         break;
      case -6:
         // The tavern scene is built from the chosen joke (2 or 3 lines), a 3-line order, a verse
         // and a praise line: 7 or 8 lines in all.
         String[] jokeLines = null;
         String[] orderLines = new String[]{"_\u968f\u4fbf\u559d\u70b9_\u559d\u82b1\u9152", "\u4f19\u8ba1\uff0c\u7ed9\u6211\u4e0a\u70b9\u4e0b\u9152\u83dc\uff01", "\u628a\u597d\u9152\u597d\u83dc\u90fd\u7ed9\u6211\u7aef\u4e0a\u6765!\u628a\u59d1\u5a18\u4eec\u90fd\u7ed9\u6211\u53eb\u6765\uff01"};
         String[] verseLines = null;
         String[] praiseLines = new String[]{"\u5927\u7237\u771f\u662f\u597d\u6587\u624d\u2026\u2026\u6765\uff0c\u5927\u7237\u518d\u559d\u4e00\u676f\uff01"};
         switch(this.verseIndex) {
         case 0:
            verseLines = new String[]{"\u91d1\u6a3d\u9152\uff0c\u78a7\u7389\u676f\uff0c\u6211\u662f\u5927\u7237\u6211\u6015\u8c01\uff1f"};
            break;
         case 1:
            verseLines = new String[]{"\u6e29\u9999\u6696\u7389\u62b1\u6ee1\u6000\uff0c\u628a\u9152\u8a00\u6b22\u7b11\u95ee\u5929\u3002"};
            break;
         case 2:
            verseLines = new String[]{"\u591c\u6765\u5750\u770b\u82b1\u5439\u96ea\uff0c\u9152\u6c60\u8089\u6797\u5165\u68a6\u6765\u3002"};
            break;
         default:
            break;
         }

         switch(this.jokeIndex) {
         case 0:
            jokeLines = new String[]{"\u5728\u4e0b\u540d\u53eb\u51e4\u68a7\u3002\u56e0\u5bb6\u6bcd\u751f\u6211\u4e4b\u65f6\uff0c\u68a6\u89c1\u51e4\u51f0\u6816\u4e8e\u68a7\u6850\uff0c\u6545\u6709\u6b64\u540d\u3002", "\u8fd8\u597d\u8fd8\u597d\uff0c\u4e0d\u662f\u68a6\u89c1\u9e21\u505c\u5728\u82ad\u8549\u6811\u4e0a\uff01"};
            break;
         case 1:
            jokeLines = new String[]{"\u53e4\u4eba\u6709\u4e91\uff0c\u201c\u5982\u4e34\u6cb3\u6ee8\uff0c\u4e0d\u8fc7\u4e0d\u77e5\u6df1\u6d45\u3002\u201d", "\u505a\u6211\u4eec\u8fd9\u884c\uff0c\u4e5f\u662f\u5f88\u8bb2\u7a76\u8eab\u4f53\u529b\u884c\uff0c\u5b9e\u8df5\u5f53\u5148\u7684\u3002"};
            break;
         case 2:
            jokeLines = new String[]{"\u50cf\u4f60\u4eec\u8fd9\u4e9b\u505a\u7c89\u5934\u7684\uff0c\u6574\u5929\u9664\u4e86\u63a5\u5ba2\u8fd8\u505a\u4ec0\u4e48\uff1f", "\u7231\u3002"};
            break;
         case 3:
            jokeLines = new String[]{"\u5ba2\u4eba\uff01\u4f60\u600e\u4e48\u5728\u5927\u5802\u91cc\u5c0f\u4fbf\uff01\u4e0d\u662f\u800d\u6d41\u6c13\u5417\uff1f", "\u8c01\u800d\u6d41\u6c13\u4e86\uff1f\u6211\u53ea\u662f\u81ea\u5df1\u7684\u4e1c\u897f\uff0c\u638f\u51fa\u6765\u770b\u770b\u2026\u2026"};
            break;
         case 4:
            jokeLines = new String[]{"\u6628\u513f\u6211\u548c\u6b66\u5927\u90ce\u53bb\u901b\u7a91\u5b50\uff0c\u5c31\u542c\u4ed6\u5728\u9694\u58c1\u4e0d\u505c\u5730\u53eb\uff1a\u201c\u4e00\u3001\u4e8c\u3001\u4e09\uff0c\u563f\uff01\u4e00\u3001\u4e8c\u3001\u4e09\uff0c\u563f\uff01\u201d", "\u54df\uff01\u4ed6\u8eab\u4f53\u53ef\u771f\u597d\uff01", "\u4ec0\u4e48\u5440\uff01\u4ed6\u4e00\u76f4\u6ca1\u6709\u8df3\u4e0a\u5e8a\uff01"};
            break;
         case 5:
            jokeLines = new String[]{"\u5ef6\u5bff\u8349\u5802\u7684\u836f\u4e0d\u9519\uff01\u6211\u4ee5\u524d\u4e0d\u884c\uff0c\u5403\u4e86\u836f\u53ef\u4ee5\u4e00\u5929\u4e09\u6b21\uff01", "\u60f3\u6765\u4f60\u8001\u5a46\u4e00\u5b9a\u5f88\u6ee1\u610f\u4e86\uff1f", "\u4e0d\u77e5\u9053\uff01\u6211\u8fd8\u6ca1\u56de\u8fc7\u5bb6\u5462\uff01"};
            break;
         case 6:
            jokeLines = new String[]{"\u5927\u7237\uff5e\u6211\u63e1\u4f4f\u4f60\u7684\u628a\u67c4\u4e86\uff5e", "\u6211\u4e5f\u53d1\u73b0\u4f60\u7684\u6f0f\u6d1e\u4e86\uff01"};
            break;
         default:
            break;
         }

         if (jokeLines.length == 2) {
            lines = new String[]{jokeLines[0], jokeLines[1], orderLines[0], orderLines[1], orderLines[2], verseLines[0], praiseLines[0]};
         } else if (jokeLines.length == 3) {
            lines = new String[]{jokeLines[0], jokeLines[1], jokeLines[2], orderLines[0], orderLines[1], orderLines[2], verseLines[0], praiseLines[0]};
         }
         break;
      case -5:
         // The free-lesson lines include the single-option line that handleDialogKey advances by
         // one.
         if (this.trainingFree) {
            lines = new String[]{"\u897f\u95e8\u5e86\uff1f\u4f60\u600e\u4e48\u4e5f\u4f1a\u6765\u6b66\u9986\uff1f", "\u662f\u6b66\u677e\uff01\u5bf9\u4e86\uff0c\u4f60\u5728\u6b66\u9986\u5f53\u6559\u5934\u3002", "\u897f\u95e8\u5144\u5f1f\u8981\u4e0d\u8981\u4e5f\u6765\u7ec3\u7ec3\uff1f\u4eca\u5929\u662f\u7b2c\u4e00\u6b21\uff0c\u4e0d\u6536\u4f60\u94b1\u3002", "_\u597d", "\u5982\u6b64\u2026\u2026\u5c31\u606d\u656c\u4e0d\u5982\u4ece\u547d\u4e86\u3002", "\uff08\u6b66\u529b\u589e\u52a0\u4e862\u70b9\uff0c\u4f46\u89c9\u5f97\u597d\u7d2f\uff0c\u770b\u6765\u4ee5\u540e\u5f97\u591a\u6765\u953b\u70bc\u953b\u70bc\u3002\uff09"};
         } else {
            lines = new String[]{"\u6765\u4e60\u6b66\u5566\uff1f\u6309\u9986\u91cc\u89c4\u5b9a\u8981\u4ed8100\u4e24\u94f6\u5b50\u3002", "_\u63a5\u53d7\u6307\u5bfc_\u6ca1\u4e8b", "\u8868\u73b0\u4e0d\u9519\uff0c\u5f88\u6709\u6b66\u672f\u524d\u9014\uff01", "\u4e0d\u6765\u554a\uff1f\u771f\u6ca1\u610f\u601d\u3002"};
         }
         break;
      case -4:
         if (this.firstVisit) {
            lines = new String[]{"\u897f\u95e8\u54e5\uff0c\u591a\u8c22\u4f60\u5e38\u6765\u966a\u6211\u804a\u5929\u3002", "\u6ca1\u5565\uff0c\u59b9\u5b50\u8fd9\u4e48\u6f02\u4eae\uff0c\u80fd\u548c\u4f60\u8bf4\u8bdd\u662f\u6211\u7684\u8363\u5e78\u3002", "\u897f\u95e8\u54e5\u771f\u662f\uff0c\u522b\u53d6\u7b11\u59b9\u5b50\u4e86\u3002", "\u8fd9\u662f\u6211\u7684\u771f\u5fc3\u8bdd\u3002\u65f6\u95f4\u4e0d\u65e9\u4e86\uff0c\u6211\u7239\u8fd8\u5728\u627e\u6211\uff0c\u4eca\u6b21\u5c31\u5148\u522b\u8fc7\u3002", "\u897f\u95e8\u54e5\u6162\u8d70\u3002"};
         } else if (day <= 29) {
            lines = new String[]{"\u91d1\u83b2\u59b9\u59b9\uff0c\u6700\u8fd1\u53ef\u597d\uff1f", "\u8fd8\u597d\uff0c\u54e5\u54e5\u8fc7\u6765\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f", "_\u8d60\u9001\u793c\u7269_\u6765\u966a\u59b9\u59b9\u804a\u5929", "\u8fd9\u662f\u7ed9\u6211\u7684\uff1f\u8c22\u8c22\u54e5\u54e5\u3002", "\u8fd9\u4e2a\u2026\u2026\u771f\u7684\u662f\u8981\u7ed9\u6211\u7684\u5417\uff1f\u591a\u8c22\u897f\u95e8\u54e5\u54e5\uff01", "\u8fd9\u662f\u4ec0\u4e48\u554a\uff1f\u6211\u4e0d\u60f3\u8981\u2026\u2026", "\u54e5\u54e5\u4e5f\u591a\u4fdd\u91cd\u624d\u662f\u3002"};
         } else if (day > 29 && examStage == 4) {
            if (character > 30) {
               if (literary > 90) {
                  if (affection > 95) {
                     lines = new String[]{"\u91d1\u83b2\u59b9\u59b9\uff1f\u5728\u5417\uff1f", "\u897f\u95e8\u54e5\u54e5\uff01\u6211\u542c\u8bf4\u4f60\u4e2d\u4e86\u72b6\u5143\uff0c\u771f\u662f\u592a\u597d\u4e86\uff01", "\u91d1\u83b2\u59b9\u59b9\uff0c\u5ac1\u7ed9\u6211\u597d\u5417\uff1f\u505a\u6211\u7684\u72b6\u5143\u592b\u4eba\u5427\uff01\u660e\u513f\u6211\u5c31\u8ba9\u6211\u7239\u6765\u63d0\u4eb2,\u597d\u5417\uff1f", "\u897f\u95e8\u54e5\u54e5\u2026\u2026\u6211\u4e00\u76f4\u5728\u7b49\u8fd9\u4e00\u5929\u5462\u3002", "\u91d1\u83b2\u59b9\u59b9\u2026\u2026"};
                  } else if (affection <= 95) {
                     lines = new String[]{"\u91d1\u83b2\u59b9\u59b9\uff1f\u5728\u5417\uff1f", "\u897f\u95e8\u54e5\u54e5\u554a\u3002\u6211\u542c\u8bf4\u4f60\u4e2d\u4e86\u72b6\u5143?\u606d\u559c\u606d\u559c\u3002", "\u91d1\u83b2\u59b9\u59b9\uff0c\u5ac1\u7ed9\u6211\u597d\u5417\uff1f\u505a\u6211\u7684\u72b6\u5143\u592b\u4eba\u5427\uff01\u660e\u513f\u6211\u5c31\u8ba9\u6211\u7239\u6765\u63d0\u4eb2\u3002", "\u897f\u95e8\u54e5\u54e5\u2026\u2026\u2026\u2026\u5f88\u62b1\u6b49\u3002\u6211\u6709\u559c\u6b22\u7684\u4eba\u4e86\uff0c\u662f\u6b66\u5bb6\u7684\u4e8c\u54e5\u54e5\u2026\u2026", "\u662f\u5417\u2026\u2026\u539f\u6765\u4ece\u5934\u5230\u5c3e\uff0c\u53ea\u662f\u6211\u81ea\u5df1\u4e00\u53a2\u60c5\u613f\u5417\uff1f"};
                  }
               } else if (literary <= 90) {
                  lines = new String[]{"\u91d1\u83b2\u59b9\u59b9\uff1f\u5728\u5417\uff1f", "\u897f\u95e8\u54e5\u54e5\u554a\u3002\u4eca\u5929\u653e\u699c\u53bb\u770b\u4e86\u4e48\uff1f", "\u521a\u4ece\u90a3\u91cc\u56de\u6765\uff0c\u6ca1\u6709\u4e2d\u72b6\u5143\u3002", "\u5bf9\u4e0d\u8d77\uff0c\u8ba9\u4f60\u5931\u671b\u4e86\uff0c\u4eca\u5929\u5f00\u59cb\u6211\u8981\u8ddf\u6211\u7239\u53bb\u5916\u5730\u5b66\u505a\u751f\u610f\u4e86\uff0c\u4e0d\u77e5\u9053\u4ec0\u4e48\u65f6\u5019\u624d\u80fd\u518d\u56de\u6765\uff0c\u4fdd\u91cd\u554a\u3002", "\uff08\u897f\u95e8\u5e86\u8bf4\u5b8c\u51b2\u51fa\u4e86\u6f58\u91d1\u83b2\u5bb6\u2026\u2026\uff09"};
               }
            } else if (character <= 30) {
               lines = new String[]{"\u91d1\u83b2\u59b9\u59b9\uff1f\u5728\u5417\uff1f", "\u897f\u95e8\u54e5\u54e5\uff1f\u4f60\u771f\u7684\u4e2d\u4e86\u72b6\u5143\uff1f\u606d\u559c\uff01", "\u6211\u8981\u7684\u4e1c\u897f\u4ece\u6765\u5c31\u6ca1\u6709\u5f97\u4e0d\u5230\u7684\uff01\u6211\u8fd8\u8981\u4f60\u505a\u6211\u7684\u72b6\u5143\u592b\u4eba\uff01\u600e\u6837?\u6211\u660e\u5929\u5c31\u6765\u63d0\u4eb2\uff0c\u6ca1\u95ee\u9898\u5427\uff01", "\u897f\u95e8\u54e5\u54e5\u2026\u2026"};
            }
         }
         break;
      case -3:
         lines = new String[]{"\u8981\u4e70\u70b9\u4ec0\u4e48\u9001\u76f8\u597d\u7684\u5417\uff1f\u6211\u738b\u5a46\u7684\u4e1c\u897f\u6ca1\u6709\u4e0d\u662f\u4e00\u7b49\u4e00\u7684\uff01", "_\u4e70\u793c\u54c1_\u6ca1\u4e8b", "\u968f\u4fbf\u770b\u968f\u4fbf\u6311", "\u8bb0\u5f97\u4e0b\u6b21\u518d\u6765\uff0c\u597d\u4e1c\u897f\u4e0d\u8d2c\u503c\u3002"};
         break;
      // The result and dice lines are rebuilt on every call, so they show the latest roll and
      // stake as soon as they are reached.
      case -2:
         String greeting;
         if (!this.becameBoss) {
            greeting = "\u4e70\u5927\u5c0f\u4e86\uff01\u8981\u4e0b\u6ce8\u7684\u5feb\uff01";
         } else {
            greeting = "\u5927\u54e5\uff0c\u4eca\u513f\u6709\u5174\u81f4\u6765\u4e24\u628a\u5417\uff1f";
         }

         String result;
         if (this.betWon) {
            result = "\u8fd0\u6c14\u4e0d\u9519\u4e48\uff01\u8fd9\u662f\u4f60\u7684" + 2 * betAmount + "\u91d1\u3002";
         } else {
            result = "\u54c8\u54c8\uff0c\u6211\u8d62\u4e86\u3002\u4f60\u7684" + betAmount + "\u91d1\u6211\u6536\u4e0b\u4e86\u3002";
         }

         // Nine lines: greeting, bet choice, stake, prompt, big/small choice, roll, dice, result,
         // and the no-money line that the short-of-money path jumps to.
         lines = new String[]{greeting, "_\u4e0b\u6ce8_\u79bb\u5f00", "\u538b\u591a\u5c11\u5462\uff1f", "\u9009\u62e9\u538b\u5927\u538b\u5c0f\uff1a", "_\u538b\u5927_\u538b\u5c0f", "\u5f00\u5566\uff01\u2026\u2026", dice1 + "\u70b9\uff0c" + dice2 + "\u70b9\uff0c" + dice3 + "\u70b9\uff0c" + (dice1 + dice2 + dice3) + "\u70b9," + (dice1 + dice2 + dice3 > 9 ? "\u5927" : "\u5c0f") + "\u5566\u3002", result, "\u6ca1\u94b1\u5feb\u6eda\uff01"};
         break;
      case -1:
         // Twelve lines: intro, choice, four walk outcomes at 2 to 5, the no-map line at 6 and
         // five treasure outcomes at 7 to 11. These match the 2 + walkOutcome and 7 + treasure
         // indexes in handleDialogKey.
         lines = new String[]{"\u597d\u4e45\u6ca1\u51fa\u53bb\u4e86\u2026\u2026", "_\u51fa\u57ce\u6563\u6b65_\u51fa\u57ce\u5bfb\u5b9d", "\u51fa\u6765\u6563\u6563\u5fc3\u770b\u770b\u666f\u8272\uff0c\u5fc3\u60c5\u53d8\u597d\u4e86", "\u5728\u6811\u6797\u91cc\u8ff7\u8def\u4e86\u2026\u2026\u82b1\u4e86\u597d\u591a\u529b\u6c14\u624d\u51fa\u6765", "\u62e3\u5230500\u5757\u94b1\u4e86\uff01\u8fd0\u6c14\u771f\u597d\uff01", "\u4e0d\u5c0f\u5fc3\u6389\u4e86500\u5757\u94b1\uff0c\u80cc\u2026\u2026", "\u8bf4\u662f\u8981\u5bfb\u5b9d\uff0c\u53ef\u6ca1\u6709\u85cf\u5b9d\u56fe\u554a\u2026\u2026\u8fd8\u662f\u51fa\u53bb\u6563\u4e2a\u6b65\u5427\u3002", "\u4ece\u56fe\u4e0a\u770b\uff0c\u8fd9\u4e2a\u5730\u65b9\u57cb\u6709\u5b9d\u85cf\u3002\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u2026\u2026\u6361\u4e86\u4e9b\u6389\u5728\u5730\u4e0a\u7684\u788e\u94f6\u5b50\u2026\u2026\u8d5a\u56de\u6210\u672c\u4e86\u3002", "\u4ece\u56fe\u4e0a\u770b\uff0c\u8fd9\u4e2a\u5730\u65b9\u57cb\u6709\u5b9d\u85cf\u3002\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u2026\u2026\u53d1\u73b0\u4e00\u5305\u94f6\u5b50\uff01\u4e0d\u9519\u4e0d\u9519\u3002", "\u4ece\u56fe\u4e0a\u770b\uff0c\u8fd9\u4e2a\u5730\u65b9\u57cb\u6709\u5b9d\u85cf\u3002\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u2026\u2026\u7adf\u7136\u662f\u4e00\u5305\u91d1\u5b50\uff01\u8d5a\u5927\u4e86\uff01", "\u4ece\u56fe\u4e0a\u770b\uff0c\u8fd9\u4e2a\u5730\u65b9\u57cb\u6709\u5b9d\u85cf\u3002\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u2026\u2026\u8fd9\u662f\u2026\u2026\u591c\u660e\u73e0\u554a\uff01\u7adf\u7136\u88ab\u6211\u627e\u5230\u4e86\uff01\u53d1\u8fbe\u53d1\u8fbe\uff0c\u540e\u534a\u751f\u65e0\u5fe7\u4e86\uff0c\u54c8\u54c8\uff01", "\u4ece\u56fe\u4e0a\u770b\uff0c\u8fd9\u4e2a\u5730\u65b9\u57cb\u6709\u5b9d\u85cf\u3002\u770b\u770b\u6709\u4ec0\u4e48\u597d\u4e1c\u897f\u2026\u2026\u4e00\u4e2a\u7a7a\u7bb1\u5b50\uff01\u7a7a\u6b22\u559c\u4e00\u573a\uff0c\u5509\u3002"};
         break;
      default:
         break;
      }

      return lines;
   }

   // speaker id for each dialog line of the given scene
   public int[] getDialogSpeakers(int scene) {
      int[] speakers = null;
      switch(scene) {
      case -20:
         speakers = new int[]{-20};
         break;
      case -12:
         if (!this.joinedGang) {
            speakers = new int[]{-13, -20, -13, -13};
         } else if (!this.becameBoss) {
            if (martialSkill > 70) {
               speakers = new int[]{-13, -20, -13, -20, -100, -13, -20, -20, -13, -20, -8, -13};
            } else if (martialSkill <= 70) {
               speakers = new int[]{-13, -20, -13, -20, -100, -13, -20, -20, -13, -20};
            }
         } else {
            speakers = new int[]{-20, -20, -13, -20};
         }
         break;
      case -11:
         speakers = new int[]{-1, -20, -1, -20};
         break;
      case -10:
         if (day <= 29) {
            speakers = new int[]{-11, -11, -11, 0, 0};
         } else if (day > 29 && examStage == 4 && character <= 30) {
            if (martialSkill >= 90) {
               speakers = new int[]{0, -14, 0, -100, 0};
            } else if (martialSkill < 90) {
               speakers = new int[]{0, -14, 0, -14, -14};
            }
         }
         break;
      case -9:
         if (this.firstVisit) {
            speakers = new int[]{4, 4, 0, 4, 0};
         } else if (day > 0 && day % 7 == 0 && this.knowledgePending) {
            speakers = new int[]{4, 4, 0};
         } else if (day <= 29) {
            speakers = new int[]{0, 0, 0};
         } else if (day > 29) {
            if (examStage == 1) {
               if (character > 30) {
                  speakers = new int[]{4, 0};
               } else if (character <= 30) {
                  speakers = new int[]{4, 0, 0, 0, 0, 0};
               }
            }

            if (examStage == 3) {
               if (character > 30) {
                  if (literary > 90) {
                     speakers = new int[]{0, 4, 0, 4, 0, 4};
                  }

                  if (literary <= 90) {
                     speakers = new int[]{0, 4, 0, 4, 0, 0};
                  }
               } else if (character <= 30) {
                  if (this.passedExam) {
                     speakers = new int[]{0, 4, 0, 0};
                  }

                  if (!this.passedExam) {
                     speakers = new int[]{0, 4, 4, 0, 4, 0};
                  }
               }
            }
         }
         break;
      case -8:
         if (this.letterGiven && this.letterPending && examStage == 0) {
            speakers = new int[]{0, 2};
         } else if (this.lastEventDay != 0 && day - this.lastEventDay >= 7 && !this.letterReplied && !this.letterPending && examStage == 0) {
            speakers = new int[]{2, 0};
         } else if (this.reunionPending && examStage == 0) {
            speakers = new int[]{3, 0, 3, 2, 0};
         } else if (day <= 29 && examStage == 0) {
            speakers = new int[]{2, 0, 2, 2, 2, 2};
         } else if (day > 29 && examStage == 2) {
            if (character > 30) {
               if (literary > 90) {
                  speakers = new int[]{0, 0, 0};
               }

               if (literary <= 90) {
                  speakers = new int[]{0, 0, 0};
               }
            }

            if (character <= 30) {
               if (this.passedExam) {
                  speakers = new int[]{0, -9, 0};
               } else if (!this.passedExam) {
                  speakers = new int[]{0, 0};
               }
            }
         }
         break;
      case -7:
         if (day >= 7 && !this.letterGiven && !this.letterPending) {
            speakers = new int[]{3, 0};
         } else if (this.letterReplied && this.letterPending) {
            speakers = new int[]{0, 3};
         } else {
            speakers = new int[]{3, 0, 3, 3};
         }
         break;
      case -6:
         int[] jokeSpeakers = null;
         switch(this.jokeIndex) {
         case 0:
            jokeSpeakers = new int[]{-2, -3};
            break;
         case 1:
            jokeSpeakers = new int[]{-2, -7};
            break;
         case 2:
            jokeSpeakers = new int[]{-2, -7};
            break;
         case 3:
            jokeSpeakers = new int[]{-5, -6};
            break;
         case 4:
            jokeSpeakers = new int[]{-2, -3, -2};
            break;
         case 5:
            jokeSpeakers = new int[]{-2, -3, -2};
            break;
         case 6:
            jokeSpeakers = new int[]{-7, -2};
            break;
         default:
            break;
         }

         // Speaker positions must match the tavern lines: the joke speakers, four zeros for the
         // order choice and lines, then the verse and praise speakers.
         if (jokeSpeakers.length == 2) {
            speakers = new int[]{jokeSpeakers[0], jokeSpeakers[1], 0, 0, 0, 0, -4, 0};
         } else if (jokeSpeakers.length == 3) {
            speakers = new int[]{jokeSpeakers[0], jokeSpeakers[1], jokeSpeakers[2], 0, 0, 0, 0, -4, 0};
         }
         break;
      case -5:
         if (this.trainingFree) {
            speakers = new int[]{-14, 0, -14, 0, 0, 0};
         } else {
            speakers = new int[]{-14, 0, -14, -14, 0};
         }
         break;
      case -4:
         if (this.firstVisit) {
            speakers = new int[]{1, 0, 1, 0, 1};
         } else if (day <= 29) {
            speakers = new int[]{0, 1, 0, 1, 1, 1, 1};
         } else if (day > 29 && examStage == 4) {
            if (character > 30) {
               if (literary > 90) {
                  if (affection > 95) {
                     speakers = new int[]{0, 1, 0, 1, 0};
                  } else if (affection <= 95) {
                     speakers = new int[]{0, 1, 0, 1, 0};
                  }
               } else if (literary <= 90) {
                  speakers = new int[]{0, 1, 0, 0, -100};
               }
            } else if (character <= 30) {
               speakers = new int[]{0, 1, 0, 1};
            }
         }
         break;
      case -3:
         speakers = new int[]{-12, 0, -12, -12};
         break;
      case -2:
         speakers = new int[]{-13, 0, 0, -13, 0, -13, -13, -13, -13, -13};
         break;
      case -1:
         speakers = new int[]{-20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20};
         break;
      default:
         break;
      }

      return speakers;
   }

   /**
    * Maps speaker ids to name labels. Unknown ids, such as -100 for narration, get an empty name.
    */
   public String getSpeakerName(int speaker) {
      String name;
      switch(speaker) {
      case -20:
         name = "\u897f\u95e8\u5e86\uff1a";
         break;
      case -14:
         name = "\u6b66\u677e\uff1a";
         break;
      case -13:
         name = "\u725b\u4e8c\uff1a";
         break;
      case -12:
         name = "\u738b\u5a46\uff1a";
         break;
      case -11:
         name = "\u6b66\u5927\u90ce\uff1a";
         break;
      case -9:
         name = "\u95f2\u4eba\uff1a";
         break;
      case -8:
         name = "\u6df7\u6df7\u4eec\uff1a";
         break;
      case -7:
         name = "\u59d1\u5a18\uff1a";
         break;
      case -6:
         name = "\u9189\u6c49:";
         break;
      case -5:
         name = "\u4f19\u8ba1\uff1a";
         break;
      case -4:
         name = "\u59d1\u5a18\u4eec\uff1a";
         break;
      case -3:
         name = "\u9152\u5ba2\u4e59\uff1a";
         break;
      case -2:
         name = "\u9152\u5ba2\u7532\uff1a";
         break;
      case -1:
         name = "\u5c0f\u8d29\uff1a";
         break;
      case 0:
         name = "\u897f\u95e8\u5e86\uff1a";
         break;
      case 1:
         name = "\u6f58\u91d1\u83b2\uff1a";
         break;
      case 2:
         name = "\u8bb8\u4ed9\uff1a";
         break;
      case 3:
         name = "\u767d\u5a18\u5b50\uff1a";
         break;
      case 4:
         name = "\u897f\u95e8\u7239\uff1a";
         break;
      default:
         name = "";
         break;
      }

      return name;
   }

   /**
    * Uses the same branches as the endingIndex choice in setGamePhase, so the text always matches
    * the ending image.
    */
   public String getEndingText() {
      String text = null;
      if (character > 30) {
         if (literary > 90) {
            if (affection > 95) {
               text = "\u897f\u95e8\u5e86\u8003\u4e0a\u4e86\u72b6\u5143\uff0c\u4e5f\u987a\u5229\u5a36\u5230\u4e86\u6f58\u91d1\u83b2\u3002\u897f\u95e8\u5e86\u7684\u6545\u4e8b\u6210\u4e3a\u6e05\u6cb3\u53bf\u9f13\u52b1\u8bfb\u4e66\u4eba\u6c42\u5b66\u4e0a\u8fdb\u7684\u4f20\u8bf4\u2026\u2026";
            } else if (affection <= 95) {
               text = "\u897f\u95e8\u5e86\u624d\u5b66\u6709\u6210\uff0c\u5a36\u4eb2\u5374\u5931\u8d25\u4e86\u3002\u906d\u53d7\u6253\u51fb\u7684\u897f\u95e8\u5e86\u603b\u662f\u4e00\u4eba\u72ec\u996e\uff0c\u501f\u9152\u6d88\u6101\u2026\u2026";
            }
         } else if (literary <= 90) {
            text = "\u897f\u95e8\u5e86\u81ea\u60ed\u5f62\u79fd\uff0c\u4e0d\u518d\u8ffd\u6c42\u6f58\u91d1\u83b2\uff0c\u4ece\u6b64\u5b64\u72ec\u4e00\u4eba\u3002\u5bc2\u5bde\u7684\u897f\u95e8\u5e86\u603b\u662f\u4e00\u4eba\u72ec\u996e\uff0c\u501f\u9152\u6d88\u6101\u2026\u2026";
         }
      } else if (character <= 30) {
         if (this.passedExam) {
            text = "\u897f\u95e8\u5e86\u62ff\u5230\u72b6\u5143\uff0c\u5a36\u4e86\u6f58\u91d1\u83b2\u3002\u867d\u7136\u80cc\u5730\u91cc\u7684\u8bae\u8bba\u4e0d\u65ad\uff0c\u4f46\u897f\u95e8\u5bb6\u7684\u52bf\u529b\u4ecd\u4e0d\u65ad\u6269\u5f20\u2026\u2026";
         } else if (!this.passedExam) {
            if (martialSkill >= 90) {
               text = "\u897f\u95e8\u5e86\u51ed\u6b66\u529b\u6253\u8d62\u4e86\u6b66\u5bb6\u5144\u5f1f\uff0c\u5a36\u4e86\u6f58\u91d1\u83b2\u8fc7\u95e8\u3002\u897f\u95e8\u5e86\u6210\u4e3a\u6e05\u6cb3\u9ed1\u9053\u4e0a\u6709\u540d\u7684\u4eba\u7269\uff0c\u52bf\u529b\u4e00\u5929\u5929\u7684\u6269\u5927\u2026\u2026";
            } else if (martialSkill < 90) {
               text = "\u897f\u95e8\u5e86\u4f1a\u8bd5\u548c\u5a36\u4eb2\u53cc\u53cc\u5931\u8d25\uff0c\u6ca1\u9762\u5b50\u7684\u4ed6\u95ed\u95e8\u4e0d\u51fa\uff0c\u5929\u5929\u4e00\u4e2a\u4eba\u559d\u7740\u95f7\u9152\u2026\u2026";
            }
         }
      }

      return text;
   }

   /**
    * Loads the image again on each call. Any index other than 1 or 2 gives null.
    */
   public Image loadEndingImage(int ending) {
      Image image = null;
      if (ending == 1) {
         image = ImageLoader.load("end_marriage");
      }

      if (ending == 2) {
         image = ImageLoader.load("end_lonely");
      }

      return image;
   }

   static {
      // The stat values here are also the ones both restart paths copy.
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // These are the starting values for a first game. The in-game restart paths write the same
      // values again.
      day = 0;
      encounters = 0;
      character = 50;
      literary = 40;
      martialSkill = 40;
      money = 3000;
      affection = 50;
      stamina = 99;
      // -100 makes run()'s first frame load the first splash.
      screenState = -100;
      gamePhase = 1;
      // The first scene of a new game is Pan's first-visit talk.
      npcId = -4;
      examStage = 0;
      itemCell = 0;
      itemCol = 0;
      lastTile = 0;
      dialogChoice = 0;
      dice1 = 0;
      dice2 = 0;
      dice3 = 0;
      betAmount = 0;
   }
}
