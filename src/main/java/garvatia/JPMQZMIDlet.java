package garvatia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: creates the one StoryCanvas and shows it.
 */
public class JPMQZMIDlet extends MIDlet {
   static JPMQZMIDlet instance;
   StoryCanvas canvas;

   public JPMQZMIDlet() {
      instance = this;
      this.canvas = new StoryCanvas(this);
   }

   protected void startApp() {
      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   /**
    * The canvas loop runs while its gameThread is the running thread, so clearing it ends the loop.
    */
   protected void destroyApp(boolean unconditional) {
      this.canvas.gameThread = null;
   }

   /**
    * Called by the canvas loop on the exit screen.
    */
   public static void exitGame() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
