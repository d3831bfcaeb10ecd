package com.cynerix.goup.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the alert server behind EmergencyManager: a small HTTP server on loopback that
 * keeps the request URI of every send_alert_sms.php call and answers OK. It sends no SMS.
 */
public class AlertServer implements HttpHandler {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public AlertServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/friends/send_alert_sms.php", this);
		server.start();
	}

	/** The address the app's "alertServer" setting takes. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/friends/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		byte[] body = "OK".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
