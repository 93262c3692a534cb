package garvatia;

/**
 * The town map, 19 rows of 22 cells of 16 pixels.
 */
public class MapData {
   /**
    * One string a row: '#' blocks, '.' is road, and 'a'..'j' are the scene tiles -1..-10: a city
    * gate, b dice, c gift shop, d Pan, e training hall, f tavern, g drugstore, h college, i home, j
    * bun stall.
    */
   static final String[] town = new String[]{
      "######################",
      "###d#j###c###e####b###",
      "#....................#",
      "#.###.###.###.###.##.#",
      "#.###.###.###.###.##.#",
      "#.###.###.###.###.##.#",
      "#....................#",
      "#.###.###.###.###.##.#",
      "#.###.###.###.###.g#.#",
      "#.###.###.###.###.##.#",
      "#....................#",
      "#.###.###.h##.###.##.#",
      "#.###.###.###.###.##.#",
      "#.i##.###.###.f##.##.#",
      "#.###.###.#a#.###.##.#",
      "#....................#",
      "######################",
      "######################",
      "######################"
   };
   /**
    * Walkable cells hold a ground tile number, 1 for road. 0 blocks. Negative values start scenes.
    */
   int[][] mapGrid = new int[19][22];
   /**
    * Building tiles over rows 0..14: sheets 1..3 over blocked cells, sheet 4 over scene doors.
    */
   int[][] overlayGrid = new int[15][22];
   /**
    * Citygate tiles over rows 14..17: 1 the gate over the -1 tile, 2 the wall in rows 16 and 17.
    */
   int[][] gateGrid = new int[4][22];
   /**
    * Person sheet frame for facing 0 up, 1 right, 2 down, 3 left and walk frame 0..3: stand, step,
    * stand, other step.
    */
   int[][] personFrameMap = new int[][]{{0, 1, 0, 2}, {3, 4, 3, 5}, {6, 7, 6, 8}, {9, 10, 9, 11}};

   public MapData() {
      for(int row = 0; row < 19; ++row) {
         for(int col = 0; col < 22; ++col) {
            char cell = town[row].charAt(col);
            if (cell == '.') {
               this.mapGrid[row][col] = 1;
            } else if (cell != '#') {
               this.mapGrid[row][col] = 'a' - cell - 1;
            }

            if (row < 15 && this.mapGrid[row][col] < 0) {
               this.overlayGrid[row][col] = 78 - this.mapGrid[row][col];
            } else if (row < 15 && this.mapGrid[row][col] == 0) {
               this.overlayGrid[row][col] = 1 + (row * 22 + col) % 78;
            }

            if (row >= 16 && row <= 17) {
               this.gateGrid[row - 14][col] = 2;
            }
         }
      }

      this.gateGrid[0][town[14].indexOf('a')] = 1;
   }
}
