/*
 * Stand-in for the two servers the licence manager talks to, which can't be had here: an HTTP
 * server on 127.0.0.1. As the card payment gateway (any path under /gateway) it answers every
 * payment "3;", the code PaymentProcessor reads as not authorised: unpaid. As the licence server
 * (every other path) it refuses every request with 403.
 * Run: java -cp target/classes ServerStandIn <port>
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServerStandIn implements HttpHandler {

	/** Starts the stand-in on 127.0.0.1 at the port (0 for any free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ServerStandIn());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("stand-in for the licence server and the payment gateway at http://127.0.0.1:"
				+ server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		while (in.read() != -1) {
			// the request is read and dropped
		}
		byte[] body = exchange.getRequestURI().getPath().startsWith("/gateway") ? "3;".getBytes("ISO-8859-1") : new byte[0];
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 403, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
