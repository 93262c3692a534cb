/*
 * Tests of the exam days and the endings. examDay sets the stats on day 29 and lets the day change
 * run into the departure scene. results then plays the college, home and last scenes, and
 * setGamePhase(7) picks the ending index from the stats alone.
 */
package garvatia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The exam days from day 30 and the endings.
 */
public class ExamTest {
   /**
    * Day 29 ends; day 30 opens the departure scene at home.
    */
   static Game examDay(int character, int literary, int money) throws Exception {
      Game game = Game.dayOne();
      StoryCanvas.day = 29;
      StoryCanvas.character = character;
      StoryCanvas.literary = literary;
      StoryCanvas.money = money;
      game.canvas.setGamePhase(6);
      // One frame more than a plain day change: on day 30 it opens the departure scene at home
      // with exam stage 1, and the next 11 frames load it as in Game.visit.
      game.frames(36);
      assertEquals(-9, StoryCanvas.npcId);
      assertEquals(1, StoryCanvas.examStage);
      game.frames(11);
      return game;
   }

   /**
    * From the end of the departure scene: the results at the college and at home, then the last
    * scene, which starts the ending.
    */
   static void results(Game game, int lastScene) {
      game.talk();
      assertEquals(2, StoryCanvas.examStage);
      // The departure scene leaves stage 2; after 36 more frames the college and home scenes take
      // it to 4, and the last scene, Pan or the bun stall, starts the ending.
      game.frames(36);
      game.visit(-8);
      game.talk();
      game.visit(-9);
      game.talk();
      assertEquals(4, StoryCanvas.examStage);
      game.visit(lastScene);
      game.talk();
      assertEquals(7, StoryCanvas.gamePhase);
   }

   @Test
   public void goodStudentPassesMarriesAndTheCreditsLeadBackToTheMenu() throws Exception {
      Game game = examDay(50, 95, 0);
      StoryCanvas.affection = 99;
      results(game, -4);
      assertEquals(1, game.canvas.endingIndex);
      // Twenty frames into the ending the left soft key leaves phase 7; after 100 more it returns
      // to the main menu with day 0.
      game.frames(20);
      game.play(Game.LEFT_SOFT);
      assertEquals(7, StoryCanvas.gamePhase);
      game.frames(100);
      game.play(Game.LEFT_SOFT);
      assertEquals(1, StoryCanvas.screenState);
      assertEquals(0, StoryCanvas.day);
   }

   @Test
   public void lowCharacterBuysTheExamWhenRichAndMarriesWhateverTheAffection() throws Exception {
      Game game = examDay(30, 60, 50000);
      game.toChoice();
      // Rich enough, the low-character student pays 40000 (50000 to 10000) to pass, and ending 1
      // follows at the default affection of 50.
      game.play(Game.SELECT);
      assertTrue(game.canvas.passedExam);
      assertEquals(10000, StoryCanvas.money);
      results(game, -4);
      assertEquals(1, game.canvas.endingIndex);
      game.frames(100);
      // Once the credits near their end, the next game starts without the bought exam.
      game.frames(20);
      game.play(Game.LEFT_SOFT);
      assertEquals(1, StoryCanvas.screenState);
      assertFalse(game.canvas.passedExam);
   }

   @Test
   public void lowCharacterWithoutTheMoneyFightsAtTheBunStall() throws Exception {
      Game game = examDay(20, 60, 1000);
      StoryCanvas.martialSkill = 95;
      game.toChoice();
      game.play(Game.SELECT);
      assertFalse(game.canvas.passedExam);
      assertEquals("钱不够……", game.canvas.message);
      results(game, -10);
      assertEquals(1, game.canvas.endingIndex);
   }

   @Test
   public void endingFollowsCharacterLiteraryAffectionExamAndMartialSkill() throws Exception {
      Game game = Game.launch();
      // character, literary, affection, martial skill, bought exam, ending
      int[][] cases = new int[][]{{50, 95, 99, 40, 0, 1}, {50, 95, 50, 40, 0, 2}, {50, 60, 99, 40, 0, 2}, {20, 60, 50, 40, 1, 1}, {20, 60, 99, 95, 0, 1}, {20, 60, 99, 40, 0, 2}};
      for(int[] ending : cases) {
         StoryCanvas.character = ending[0];
         StoryCanvas.literary = ending[1];
         StoryCanvas.affection = ending[2];
         StoryCanvas.martialSkill = ending[3];
         game.canvas.passedExam = ending[4] == 1;
         game.canvas.setGamePhase(7);
         assertEquals(ending[5], game.canvas.endingIndex);
         assertNotNull(game.canvas.getEndingText());
      }
   }
}
