package ipecho;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the public IP echo service that the dashboard asks, which can't be reached here:
 * an HTTP server on this machine's loopback address that answers each GET with the address of
 * the caller. The app reaches it through Java's standard proxy settings (see useAsProxy), so
 * its own URLs stay as they are.
 */
public final class IpEchoServer {

	private final HttpServer server;

	/** Starts the server on the given port of the loopback address; 0 picks a free port. */
	public IpEchoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes("UTF-8");
			int status = "GET".equals(exchange.getRequestMethod()) ? 200 : 405;
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (status == 200) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points Java's HTTP client at this server as its proxy, so every http:// request comes here. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
