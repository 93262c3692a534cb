/*
 * Tests of the day change and the morning menu, each driven through Game from a fresh launch.
 * morning forces phase 6 and runs the frames up to the menu. The day change also writes an
 * autosave, read back here from record store JPM_3, and main menu entry 1 loads it.
 */
package garvatia;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The morning menu, the day change with its autosave, and 读取进度.
 */
public class DayTest {
   /**
    * Ends the current day and shows the day change up to the morning menu.
    */
   static Game morning(Game game) {
      // These 35 frames carry phase 6 through the day change to the morning menu, and the day
      // rises by one, from 1 to 2 after dayOne.
      game.canvas.setGamePhase(6);
      game.frames(35);
      return game;
   }

   @Test
   public void morningMenuStudiesTrainsOrUsesAnOwnedItem() throws Exception {
      Game game = morning(Game.dayOne());
      assertEquals(2, StoryCanvas.day);
      // On the first morning the highlight starts on study; DOWN reaches training, which adds 2
      // martial skill (40 to 42) and takes 10 stamina (99 to 89).
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(42, StoryCanvas.martialSkill);
      assertEquals(89, StoryCanvas.stamina);
      game.play(Game.SELECT);
      assertEquals(3, StoryCanvas.gamePhase);

      // With one of item 0 owned, the items entry adds 20 stamina (50 to 70) and the count drops
      // to 0, after which the same choice gives the cannot-use message.
      StoryCanvas.itemTable[0][1] = 1;
      StoryCanvas.stamina = 50;
      morning(game);
      game.play(Game.SELECT, Game.SELECT);
      assertEquals(70, StoryCanvas.stamina);
      assertEquals(0, StoryCanvas.itemTable[0][1]);
      game.play(Game.SELECT);
      assertEquals("无法使用", game.canvas.message);
      // Two UP presses go from items over training to study, which adds 2 literary and takes 10
      // stamina (70 to 60).
      game.play(Game.RIGHT_SOFT, Game.UP, Game.UP, Game.SELECT);
      assertEquals(42, StoryCanvas.literary);
      assertEquals(60, StoryCanvas.stamina);
   }

   @Test
   public void tiredPlayerSleepsOrGainsLessInTheMorning() throws Exception {
      Game game = morning(Game.dayOne());
      StoryCanvas.stamina = 5;
      // At 5 stamina the study choice rests instead: stamina rises by 30 to 35 and literary stays
      // at 40.
      game.play(Game.SELECT);
      assertEquals(35, StoryCanvas.stamina);
      assertEquals(40, StoryCanvas.literary);
      game.play(Game.SELECT);
      morning(game);
      // The two DOWN presses end on training, which at 35 stamina still takes 10 but leaves
      // martial skill at 40.
      game.play(Game.DOWN, Game.DOWN, Game.SELECT);
      assertEquals(25, StoryCanvas.stamina);
      assertEquals(40, StoryCanvas.martialSkill);
   }

   @Test
   public void thirdCountedSceneEndsTheDaySavesItAndPlacesNewRandomTiles() throws Exception {
      Game game = Game.dayOne();
      // Each tavern visit with its first choice counts as one scene; the third ends the day at
      // once, with encounters back at 0.
      for(int visit = 0; visit < 3; ++visit) {
         game.visit(-6);
         game.toChoice();
         game.play(Game.SELECT);
         game.talk();
      }

      assertEquals(6, StoryCanvas.gamePhase);
      assertEquals(2, StoryCanvas.day);
      assertEquals(0, StoryCanvas.encounters);
      game.frames(35);
      // The autosave is record 1 of the store JPM_3, and its first int is the new day.
      RecordStore store = RecordStore.openRecordStore("JPM_3", false);
      DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      assertEquals(2, saved.readInt());
      // itemCell packs a cell as row * 100 + column, so 1205 would mean row 12, column 5; the new
      // -11 tile sits there and the -12 tile is on row 15, the bottom road.
      assertEquals(-11, game.canvas.mapGrid[StoryCanvas.itemCell / 100][StoryCanvas.itemCell % 100]);
      assertEquals(-12, game.canvas.mapGrid[15][StoryCanvas.itemCol]);
   }

   @Test
   public void weeklyAllowanceFollowsTheLiteraryGainSinceTheLastWeek() throws Exception {
      Game game = Game.dayOne();
      // literary gain, money after the father's scene
      int[][] weeks = new int[][]{{0, 3000}, {5, 4000}, {12, 7000}};
      for(int week = 0; week < 3; ++week) {
         // Days 6, 13 and 20 end in morning, so the father's scene is seen on days 7, 14 and 21;
         // between the checks money rises by 0, 1000 and 3000 as the literary gain goes 0, 5, 12.
         StoryCanvas.day = 6 + 7 * week;
         StoryCanvas.literary += weeks[week][0];
         morning(game);
         // Training, which leaves literary as it is; the menu starts on items after the first day.
         game.play(week == 0 ? Game.DOWN : Game.UP, Game.SELECT, Game.SELECT);
         game.visit(-9);
         assertEquals(3, game.canvas.getDialogLines(-9).length);
         game.talk();
         assertEquals(weeks[week][1], StoryCanvas.money);
      }
   }

   @Test
   public void loadBringsBackTheSavedDayOrStartsANewGameWithoutASave() throws Exception {
      Game game = Game.dayOne();
      StoryCanvas.day = 4;
      StoryCanvas.money = 1234;
      StoryCanvas.itemTable[3][1] = 2;
      morning(game);

      game = Game.launch();
      game.choose(1);
      assertEquals(5, StoryCanvas.day);
      assertEquals(1234, StoryCanvas.money);
      assertEquals(2, StoryCanvas.itemTable[3][1]);
      assertFalse(game.canvas.firstVisit);
      game.frames(35);
      // A loaded game shows the day change again, yet after the morning choice and its result line
      // it is still day 5.
      game.play(Game.SELECT, Game.SELECT);
      assertEquals(3, StoryCanvas.gamePhase);
      assertEquals(5, StoryCanvas.day);

      // With no store the same entry starts a new game instead.
      RecordStore.deleteRecordStore("JPM_3");
      game = Game.launch();
      game.choose(1);
      assertEquals(10, StoryCanvas.screenState);
      assertEquals(1, StoryCanvas.gamePhase);
      assertEquals(0, StoryCanvas.day);
   }
}
