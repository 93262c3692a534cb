/*
 * Tests of the notice screen, main menu entry 3, whose fetch runs on its own thread and sets
 * netText. The proxy properties send its HTTP request to a local port, where a server, a closed
 * port or a silent socket waits, and notice polls until the loading text changes.
 */
package garvatia;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import notice.NoticeServer;

/**
 * 更多精彩 fetches the notice through the proxy setting that points at the stand-in server.
 */
public class NoticeTest {
   HttpServer server;

   @After
   public void stop() {
      if (this.server != null) {
         this.server.stop(0);
      }
   }

   Game openNotice(int port) throws Exception {
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", "" + port);
      Game game = Game.launch();
      game.choose(3);
      assertEquals(6, StoryCanvas.screenState);
      game.frame();
      return game;
   }

   /**
    * The notice text once the fetch, which runs on its own thread, has set it.
    */
   String notice(Game game) throws InterruptedException {
      // At most 500 waits of 10 ms, 5 s in all, before the text is read as it stands.
      for(int wait = 0; wait < 500 && "读取中......".equals(game.canvas.netText); ++wait) {
         Thread.sleep(10L);
      }

      return game.canvas.netText;
   }

   @Test
   public void showsTheServersTextAndTheRightSoftKeyGoesBack() throws Exception {
      this.server = NoticeServer.start(0, "stubs/notice/notice.txt");
      Game game = this.openNotice(this.server.getAddress().getPort());
      assertEquals(new String(Files.readAllBytes(Paths.get("stubs/notice/notice.txt")), StandardCharsets.UTF_8), this.notice(game));
      game.press(Game.RIGHT_SOFT);
      assertEquals(1, StoryCanvas.screenState);
   }

   @Test
   public void withNoServerShowsTheBusyMessage() throws Exception {
      // Binding port 0 and then closing it gives a free port with nothing listening, so the
      // connection is refused.
      ServerSocket socket = new ServerSocket(0);
      int port = socket.getLocalPort();
      socket.close();
      Game game = this.openNotice(port);
      assertEquals("网络忙，请稍候再试!", this.notice(game));
   }

   @Test(timeout = 10000L)
   public void aServerThatDoesNotAnswerLeavesTheKeysFreeToGoBack() throws Exception {
      // This socket stays open but never accepts or answers, so the fetch keeps waiting; the 10 s
      // timeout fails the test if the key press blocks on it.
      ServerSocket socket = new ServerSocket(0);
      try {
         Game game = this.openNotice(socket.getLocalPort());
         assertEquals("读取中......", game.canvas.netText);
         game.press(Game.RIGHT_SOFT);
         assertEquals(1, StoryCanvas.screenState);
      } finally {
         socket.close();
      }
   }

   @Test
   public void wrappedTextDrawsTheLastLineAfterALineBreakMarker() throws Exception {
      Game game = Game.launch();
      // Nothing is asserted: drawing text with the '_' marker must simply not throw.
      game.canvas.drawWrappedText(Game.screen.getGraphics(), "更多_精彩", 14, 1, 114, 126);
   }
}
