/*
 * Tests of the town scenes. Each starts with dayOne; Game.visit steps onto the scene's tile,
 * toChoice pages to the choice line, play makes the choice and talk finishes the scene back to
 * walking, phase 3. The checks read the static stats and item counts, the message, and lineIndex,
 * which shows the branch of the scene's lines that was reached.
 */
package garvatia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The scenes, each entered by walking onto its tile on a normal day.
 */
public class ScenesTest {
   @Test
   public void cityGateWalkChangesStaminaOrMoneyAndTreasureHuntNeedsTheMap() throws Exception {
      Game game = Game.dayOne();
      StoryCanvas.stamina = 50;
      game.visit(-1);
      game.toChoice();
      game.play(Game.SELECT);
      int outcome = game.canvas.lineIndex - 2;
      assertEquals(new int[]{70, 30, 50, 50}[outcome], StoryCanvas.stamina);
      assertEquals(new int[]{3000, 3000, 3500, 2500}[outcome], StoryCanvas.money);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
      assertEquals(1, StoryCanvas.encounters);

      StoryCanvas.money = 0;
      game.visit(-1);
      game.toChoice();
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(6, game.canvas.lineIndex);
      game.talk();
      StoryCanvas.itemTable[16][1] = 1;
      game.visit(-1);
      game.toChoice();
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(new int[]{500, 2000, 5000, 10000, 0}[game.canvas.lineIndex - 7], StoryCanvas.money);
      assertEquals(0, StoryCanvas.itemTable[16][1]);
   }

   @Test
   public void diceTakesTheBetPaysTwiceOnAWinAndRefusesABetOverTheMoney() throws Exception {
      Game game = Game.dayOne();
      game.visit(-2);
      game.toChoice();
      // The first SELECT opens the bet list, and its second entry bets 500 (3000 to 2500).
      game.play(Game.SELECT);
      assertTrue(game.canvas.inSubmenu);
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(2500, StoryCanvas.money);
      game.toChoice();
      game.play(Game.SELECT);
      // A total over 9 pays back twice the bet, 1000 (2500 to 3500); otherwise money stays at
      // 2500.
      int sum = StoryCanvas.dice1 + StoryCanvas.dice2 + StoryCanvas.dice3;
      assertEquals(sum > 9 ? 3500 : 2500, StoryCanvas.money);
      // After the result line the table starts over.
      while(game.canvas.lineIndex > 0) {
         game.play(Game.LEFT_SOFT);
      }


      StoryCanvas.money = 400;
      game.toChoice();
      game.play(Game.SELECT, Game.DOWN, Game.SELECT);
      assertEquals(400, StoryCanvas.money);
      assertEquals("  钱不够", game.canvas.message);
      assertEquals(8, game.canvas.lineIndex);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
   }

   @Test
   public void giftShopSellsGiftsAndRefusesWithoutMoney() throws Exception {
      Game game = Game.dayOne();
      game.visit(-3);
      game.toChoice();
      // DOWN then SELECT buys item 10 for 400 (3000 to 2600); with 100 left, UP back to item 9 is
      // refused.
      game.play(Game.SELECT, Game.DOWN, Game.SELECT);
      assertEquals(2600, StoryCanvas.money);
      assertEquals(1, StoryCanvas.itemTable[10][1]);
      StoryCanvas.money = 100;
      game.play(Game.UP, Game.SELECT);
      assertEquals(100, StoryCanvas.money);
      assertEquals(0, StoryCanvas.itemTable[9][1]);
      assertEquals("  钱不够", game.canvas.message);
      game.play(Game.UP, Game.RIGHT_SOFT);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
   }

   @Test
   public void panTakesAnOwnedGiftForAffectionOrChats() throws Exception {
      Game game = Game.dayOne();
      StoryCanvas.itemTable[9][1] = 1;
      game.visit(-4);
      game.toChoice();
      // DOWN picks gift item 10, which is not owned; UP back to item 9 gives it away for 2
      // affection (50 to 52).
      game.play(Game.SELECT, Game.DOWN, Game.SELECT);
      assertEquals("无此物品", game.canvas.message);
      game.play(Game.UP, Game.SELECT);
      assertEquals(52, StoryCanvas.affection);
      assertEquals(0, StoryCanvas.itemTable[9][1]);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
      assertEquals(1, StoryCanvas.encounters);

      game.visit(-4);
      game.toChoice();
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(6, game.canvas.lineIndex);
      game.talk();
      assertEquals(52, StoryCanvas.affection);
      assertEquals(1, StoryCanvas.encounters);
   }

   @Test
   public void trainingIsFreeOnceThenCostsOneHundred() throws Exception {
      Game game = Game.dayOne();
      // The first session costs nothing and clears trainingFree; later ones cost 100 each for the
      // same 2 martial skill, and 50 money is refused.
      game.visit(-5);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(42, StoryCanvas.martialSkill);
      assertEquals(3000, StoryCanvas.money);
      game.talk();
      assertFalse(game.canvas.trainingFree);

      game.visit(-5);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(44, StoryCanvas.martialSkill);
      assertEquals(2900, StoryCanvas.money);
      game.talk();
      StoryCanvas.money = 50;
      game.visit(-5);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(44, StoryCanvas.martialSkill);
      assertEquals("钱不够……", game.canvas.message);
   }

   @Test
   public void tavernRefillsStaminaForFiveHundredOrForAThousandWithTheVerse() throws Exception {
      Game game = Game.dayOne();
      StoryCanvas.stamina = 20;
      game.visit(-6);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(99, StoryCanvas.stamina);
      assertEquals(2500, StoryCanvas.money);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);

      StoryCanvas.stamina = 20;
      game.visit(-6);
      game.toChoice();
      // The verse choice costs 1000 (2500 to 1500) and takes 5 character (50 to 45).
      game.play(Game.DOWN, Game.SELECT);
      assertEquals(1500, StoryCanvas.money);
      assertEquals(45, StoryCanvas.character);
      String[] lines = game.canvas.getDialogLines(-6);
      // Pages until the line changes; the line reached matches the second-to-last of the tavern's
      // lines.
      for(int line = game.canvas.lineIndex; game.canvas.lineIndex == line; ) {
         game.play(Game.LEFT_SOFT);
      }

      assertEquals(lines[lines.length - 2], lines[game.canvas.lineIndex]);
      game.talk();
      assertEquals(2, StoryCanvas.encounters);
   }

   @Test
   public void drugstoreSellsMedicineAndCollegeSellsLessons() throws Exception {
      Game game = Game.dayOne();
      game.visit(-7);
      game.toChoice();
      // Medicine, item 1, costs 200 (3000 to 2800); a college lesson costs 100 and gives 2
      // literary for 10 stamina.
      game.play(Game.SELECT, Game.SELECT);
      assertEquals(2800, StoryCanvas.money);
      assertEquals(1, StoryCanvas.itemTable[1][1]);
      game.play(Game.UP, Game.RIGHT_SOFT);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);

      game.visit(-8);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(2700, StoryCanvas.money);
      assertEquals(42, StoryCanvas.literary);
      assertEquals(89, StoryCanvas.stamina);
      game.talk();
      StoryCanvas.money = 99;
      game.visit(-8);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(42, StoryCanvas.literary);
      assertEquals("钱不够……", game.canvas.message);
   }

   @Test
   public void letterChainCarriesTheLetterAndTheReplyBetweenDrugstoreAndCollege() throws Exception {
      Game game = Game.dayOne();
      // On day 7 the drugstore's two-line scene hands over the letter, and the college then pays
      // 100 and 5 character for it.
      StoryCanvas.day = 7;
      game.visit(-7);
      assertEquals(2, game.canvas.getDialogLines(-7).length);
      game.talk();
      assertTrue(game.canvas.letterGiven);
      game.visit(-8);
      assertEquals(2, game.canvas.getDialogLines(-8).length);
      game.talk();
      assertEquals(3100, StoryCanvas.money);
      assertEquals(55, StoryCanvas.character);

      StoryCanvas.day = 14;
      // encounters goes back to 0 so the counted scenes below do not end the day. On day 14 the
      // reply runs the other way, college first, for another 100 and 5 character, and day 21
      // brings a five-line college scene worth 10 character (60 to 70).
      StoryCanvas.encounters = 0;
      game.visit(-8);
      assertEquals(2, game.canvas.getDialogLines(-8).length);
      game.talk();
      game.visit(-7);
      assertEquals(2, game.canvas.getDialogLines(-7).length);
      game.talk();
      assertEquals(3200, StoryCanvas.money);
      assertEquals(60, StoryCanvas.character);
      StoryCanvas.day = 21;
      StoryCanvas.encounters = 0;
      game.visit(-8);
      assertEquals(5, game.canvas.getDialogLines(-8).length);
      game.talk();
      assertEquals(70, StoryCanvas.character);
   }

   @Test
   public void homeRestsIntoTheNextDayOrShowsTheStats() throws Exception {
      Game game = Game.dayOne();
      game.visit(-9);
      // Home shows its choice at once, without toChoice; the stats option leaves encounters at 0,
      // and rest starts the day change to day 2.
      game.play(Game.DOWN, Game.SELECT);
      assertTrue(game.canvas.showStats);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
      assertEquals(0, StoryCanvas.encounters);

      game.visit(-9);
      game.play(Game.SELECT);
      assertEquals(6, StoryCanvas.gamePhase);
      assertEquals(2, StoryCanvas.day);
   }

   @Test
   public void bunStallSellsABunForOneHundred() throws Exception {
      Game game = Game.dayOne();
      game.visit(-10);
      game.toChoice();
      game.play(Game.SELECT);
      // A bun, item 0, costs 100; at 99 money none is added.
      assertEquals(2900, StoryCanvas.money);
      assertEquals(1, StoryCanvas.itemTable[0][1]);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
      StoryCanvas.money = 99;
      game.visit(-10);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(1, StoryCanvas.itemTable[0][1]);
      assertEquals("钱不够……", game.canvas.message);
   }

   @Test
   public void peddlerSellsOneRareItemAVisitThenItsTileIsGone() throws Exception {
      Game game = Game.dayOne();
      // placeItems puts the -11 and -12 tiles on the map for visit to find. Item 6 costs 300 (3000
      // to 2700), and after the sale the cell at itemCell is road, 1, again.
      game.canvas.placeItems();
      game.visit(-11);
      game.toChoice();
      game.play(Game.SELECT, Game.SELECT);
      assertEquals(2700, StoryCanvas.money);
      assertEquals(1, StoryCanvas.itemTable[6][1]);
      game.talk();
      assertEquals(3, StoryCanvas.gamePhase);
      assertEquals(1, game.canvas.mapGrid[StoryCanvas.itemCell / 100][StoryCanvas.itemCell % 100]);

      StoryCanvas.money = 100;
      game.canvas.placeItems();
      game.visit(-11);
      game.toChoice();
      game.play(Game.SELECT, Game.SELECT);
      assertEquals("  钱不够", game.canvas.message);
      assertEquals(100, StoryCanvas.money);
      assertEquals(3, game.canvas.lineIndex);
   }

   @Test
   public void gangJoinsThenCollectsAndAStrongChallengerBecomesBoss() throws Exception {
      Game game = Game.dayOne();
      game.canvas.placeItems();
      game.visit(-12);
      game.toChoice();
      // Joining costs 10 character (50 to 40).
      game.play(Game.SELECT);
      game.talk();
      assertTrue(game.canvas.joinedGang);
      assertEquals(40, StoryCanvas.character);

      // With martial skill 80 the first choice collects 200 for 5 character (40 to 35), and the
      // challenge that follows wins 10000 and makes the player boss.
      StoryCanvas.martialSkill = 80;
      game.canvas.placeItems();
      game.visit(-12);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(3200, StoryCanvas.money);
      assertEquals(35, StoryCanvas.character);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(13200, StoryCanvas.money);
      game.talk();
      assertTrue(game.canvas.becameBoss);

      game.canvas.placeItems();
      game.visit(-12);
      // As boss, the first SELECT, with no paging, takes 2000.
      game.play(Game.SELECT);
      assertEquals(15200, StoryCanvas.money);
   }

   @Test
   public void aWeakGangChallengerFallsToStaminaZeroAndDies() throws Exception {
      Game game = Game.dayOne();
      game.canvas.joinedGang = true;
      game.canvas.placeItems();
      game.visit(-12);
      game.toChoice();
      // At the default 40 martial skill the challenge drops stamina to 0; the frame after the
      // scene starts the ending, phase 7, and the left soft key returns to the menu with stamina
      // back at 99.
      game.play(Game.SELECT);
      game.toChoice();
      game.play(Game.SELECT);
      assertEquals(0, StoryCanvas.stamina);
      game.talk();
      game.frame();
      assertEquals(7, StoryCanvas.gamePhase);
      game.play(Game.LEFT_SOFT);
      assertEquals(1, StoryCanvas.screenState);
      assertEquals(99, StoryCanvas.stamina);
   }
}
