/*
 * Stand-in for the game portal's notice server, which cannot be had here: a small HTTP server on
 * this machine that answers /common/connect.jsp with the text of a file (notice.txt beside this
 * one by default) in UTF-8, and 404 for any other path. The game reaches it through the emulator
 * JVM's http.proxyHost and http.proxyPort.
 */
package notice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NoticeServer {
   /**
    * Arguments: the port (8080 when left out) and the notice file.
    */
   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      String file = args.length > 1 ? args[1] : "stubs/notice/notice.txt";
      System.out.println("notice server on port " + start(port, file).getAddress().getPort());
   }

   public static HttpServer start(int port, final String file) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange exchange) throws IOException {
            byte[] body = new byte[0];
            int status = 404;
            if (exchange.getRequestURI().getPath().equals("/common/connect.jsp")) {
               body = Files.readAllBytes(Paths.get(file));
               status = 200;
            }

            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
         }
      });
      server.start();
      return server;
   }
}
