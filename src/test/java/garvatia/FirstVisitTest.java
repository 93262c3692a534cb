/*
 * Tests of a new game's opening, of walking and of the in-game menu, each through Game from a
 * fresh launch. One test runs the canvas as its own thread to check hideNotify and showNotify.
 */
package garvatia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game up to day 1, walking the town, and the in-game menu.
 */
public class FirstVisitTest {
   @Test
   public void newGameMeetsPanThenWalksHomeToTheFatherAndDayOneBegins() throws Exception {
      Game game = Game.launch();
      game.choose(0);
      assertEquals(10, StoryCanvas.screenState);
      // The first frames go from phase 1 through 2 to the meeting with Pan, npc -4; finishing it
      // sets the hint and phase 5, and the next frame starts walking, phase 3.
      game.frame();
      assertEquals(2, StoryCanvas.gamePhase);
      game.frame();
      assertEquals(4, StoryCanvas.gamePhase);
      assertEquals(-4, StoryCanvas.npcId);
      game.talk();
      assertEquals(5, StoryCanvas.gamePhase);
      assertEquals("先回家看看", game.canvas.hintTop);
      game.frame();
      assertEquals(3, StoryCanvas.gamePhase);

      // Two steps left and 22 eight-pixel steps down stay on road without a scene, so the day is
      // still 0; the steps right then reach home, scene -9.
      game.walk(Game.LEFT, 2);
      game.walk(Game.DOWN, 22);
      assertEquals(0, StoryCanvas.day);
      game.walk(Game.RIGHT, 2);
      assertEquals(-9, StoryCanvas.npcId);
      assertEquals(4, StoryCanvas.gamePhase);
      // The father's scene clears firstVisit, and the next frame starts the day change into day 1.
      game.talk();
      assertFalse(game.canvas.firstVisit);
      game.frame();
      assertEquals(6, StoryCanvas.gamePhase);
      assertEquals(1, StoryCanvas.day);
   }

   @Test
   public void walkingMovesCameraOrPlayerInEightPixelStepsAndStopsAtBlockedCells() throws Exception {
      Game game = Game.dayOne();
      game.walk(Game.RIGHT, 1);
      assertEquals(-48, game.canvas.cameraX);
      assertEquals(1, game.canvas.facing);
      game.walk(Game.UP, 3);
      assertEquals(-112, game.canvas.cameraY);
      assertEquals(64, game.canvas.playerY);
      // The town's west edge: the camera stops at 0 and the player walks on to column 1.
      game.walk(Game.LEFT, 20);
      assertEquals(0, game.canvas.cameraX);
      assertEquals(16, game.canvas.playerX);
      // With cameraX 0, playerX 16 is column 16 / 16 = 1, and the row is (64 + 112 - 16) / 16 =
      // 10, a road cell, so blocked column 0 stopped the walk.
      assertEquals(1, game.tile());
   }

   @Test
   public void hidingTheCanvasHoldsTheGameLoopUntilItShowsAgain() throws Exception {
      Game game = Game.dayOne();
      Thread loop = new Thread(game.canvas);
      game.canvas.gameThread = loop;
      loop.start();
      // The 300 ms waits let the loop run and then let any frame begun before hideNotify finish,
      // so frameCounter holds still for the 500 ms check.
      Thread.sleep(300L);
      game.canvas.hideNotify();
      Thread.sleep(300L);
      int frame = game.canvas.frameCounter;
      Thread.sleep(500L);
      assertEquals(frame, game.canvas.frameCounter);
      game.canvas.showNotify();
      Thread.sleep(500L);
      assertTrue(game.canvas.frameCounter > frame);
      game.canvas.gameThread = null;
      loop.join();
   }

   @Test
   public void inGameMenuResumesOrReturnsToTheMainMenuWhereRestartResetsTheStats() throws Exception {
      Game game = Game.dayOne();
      // The left soft key opens the in-game menu as npc -20, loaded in 12 frames; DOWN then SELECT
      // resumes walking.
      game.press(Game.LEFT_SOFT);
      assertEquals(-20, StoryCanvas.npcId);
      game.frames(12);
      game.press(Game.DOWN, Game.SELECT);
      assertEquals(3, StoryCanvas.gamePhase);

      // Values that the restart must put back: money, item 6, the bought exam and prevLiterary.
      StoryCanvas.money = 10;
      StoryCanvas.itemTable[6][1] = 2;
      game.canvas.passedExam = true;
      game.canvas.prevLiterary = 70;
      game.press(Game.LEFT_SOFT);
      game.frames(12);
      // The arrow stays on the option chosen last time.
      game.press(Game.UP, Game.SELECT);
      assertEquals(1, StoryCanvas.screenState);
      assertEquals("重新游戏", game.canvas.menuItems[0]);
      game.play(Game.RIGHT_SOFT);
      assertEquals(10, StoryCanvas.screenState);
      game.play(Game.SELECT);
      game.press(Game.SELECT);
      assertEquals(10, StoryCanvas.screenState);
      assertEquals(1, StoryCanvas.gamePhase);
      assertEquals(-4, StoryCanvas.npcId);
      assertEquals(3000, StoryCanvas.money);
      assertEquals(0, StoryCanvas.day);
      assertTrue(game.canvas.firstVisit);
      assertEquals(0, StoryCanvas.itemTable[6][1]);
      assertFalse(game.canvas.passedExam);
      assertEquals(40, game.canvas.prevLiterary);
   }
}
