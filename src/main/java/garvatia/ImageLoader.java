package garvatia;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images come from the PNG resources named after them, such as /ground.png.
 */
public class ImageLoader {
   public static Image load(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Cuts the sheet into frames of width x height, left to right and then row by row.
    */
   public static Image[] load(String name, int width, int height) {
      Image sheet = load(name);
      int cols = sheet.getWidth() / width;
      Image[] frames = new Image[cols * (sheet.getHeight() / height)];

      for(int frame = 0; frame < frames.length; ++frame) {
         frames[frame] = Image.createImage(sheet, frame % cols * width, frame / cols * height, width, height, Sprite.TRANS_NONE);
      }

      return frames;
   }
}
