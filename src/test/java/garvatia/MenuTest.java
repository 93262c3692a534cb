/*
 * Tests of the start screens and the main menu, each from a fresh launch. Game.frame moves through
 * the splash states -100, -2, -1 and 0, one per frame, and the exit test runs the canvas loop as a
 * thread.
 */
package garvatia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The start, the main menu, help and exit.
 */
public class MenuTest {
   @Test
   public void startShowsThreeSplashesThenAnyKeyOpensTheMenuWhereTheHighlightWraps() throws Exception {
      Game game = Game.launch();
      game.frame();
      assertEquals(-2, StoryCanvas.screenState);
      assertNotNull(game.canvas.splashImage);
      game.frames(2);
      assertEquals(0, StoryCanvas.screenState);
      assertEquals(100L, game.canvas.frameDelay);
      game.press(Game.RIGHT);
      assertEquals(1, StoryCanvas.screenState);
      assertNull(game.canvas.gameLogoImage);

      // The highlight wraps: UP from entry 0 goes to 4, and DOWN from 4 goes back to 0.
      game.press(Game.UP);
      assertEquals(4, game.canvas.menuIndex);
      game.press(Game.DOWN);
      assertEquals(0, game.canvas.menuIndex);
      game.press(Game.DOWN, Game.DOWN, Game.SELECT);
      assertEquals(4, StoryCanvas.screenState);
      game.frame();
   }

   @Test
   public void helpScrollsWithinItsTextAndTheRightSoftKeyGoesBack() throws Exception {
      Game game = Game.launch();
      game.choose(2);
      assertEquals(4, StoryCanvas.screenState);
      game.press(Game.UP);
      game.frame();
      assertEquals(0, game.canvas.textScroll);
      // Each DOWN scrolls 20 pixels (two give -40), and 200 more stop at the end of the text,
      // above -4000.
      game.press(Game.DOWN, Game.DOWN);
      game.frame();
      assertEquals(-40, game.canvas.textScroll);
      for(int press = 0; press < 200; ++press) {
         game.press(Game.DOWN);
      }

      game.frame();
      int bottom = game.canvas.textScroll;
      assertTrue(bottom < -40 && bottom > -4000);
      game.press(Game.RIGHT_SOFT);
      assertEquals(1, StoryCanvas.screenState);
      assertEquals(0, game.canvas.textScroll);
   }

   @Test
   public void exitDestroysTheMidletAndEndsTheLoop() throws Exception {
      Game game = Game.launch();
      game.choose(4);
      assertEquals(5, StoryCanvas.screenState);
      // Run as a thread, the loop reaches the exit screen, which clears gameThread and so ends the
      // loop; join waits up to 5 s.
      Thread loop = new Thread(game.canvas);
      game.canvas.gameThread = loop;
      loop.start();
      loop.join(5000L);
      assertFalse(loop.isAlive());
      assertNull(game.canvas.gameThread);
   }
}
