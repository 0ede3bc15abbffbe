/*
 * Runs checkForUpdates against a local HTTP server set as the proxy. A newer version served brings
 * a question naming it, and the current version brings none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateCheckTest extends WindowDriver {
	@Test
	public void anotherVersionOnTheWebsiteBringsTheQuestion() throws Exception {
		String[] served = new String[1];
		String[] question = new String[1];
		TitanWaterworksWindow w = open();
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/update.txt", exchange -> {
			byte[] body = served[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		// Setting the HTTP proxy properties sends the check's request to this server, whatever
		// host it names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + site.getAddress().getPort());

		// From "v1.0.5;" the question shows 1.0.5 between the two message strings.
		served[0] = "v1.0.5;";
		answer(question, "No");
		edt(() -> w.checkForUpdates());
		assertEquals(TWWL.lStr[TWWL.UPDATE_AVAILABLE] + "1.0.5" + TWWL.lStr[TWWL.UPDATE_PROMPT], question[0]);

		served[0] = "v1.0.4;";
		question[0] = null;
		answer(question, "No");
		edt(() -> w.checkForUpdates());
		// The sleep gives any question time to appear before checking that none did.
		Thread.sleep(500);
		assertNull(question[0]);

		site.stop(0);
		close(w);
	}
}
