// Stand-in for the program's website (http://waterworks.example/), which cannot be reached here: serves stubs/update.txt for the start-up update check.
// Run from the project root: java stubs/UpdateServer.java [port]   (default 8080, loopback only)
// The program reaches it through the JVM's proxy setting: java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT -jar ...
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		int port;
		HttpServer server;

		port = 8080;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// A proxy request names the whole URL; its path is /update.txt all the same.
		server.createContext("/", exchange -> {
			byte[] body;

			if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/update.txt")) {
				body = Files.readAllBytes(Path.of("stubs", "update.txt"));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Update stand-in on http://localhost:" + port + "/update.txt");
	}
}
