/*
 * Stand-in server, not part of the app: it replaces the sample download hosts and the upload
 * server that MainActivity names, which can't be reached from here. Run it straight from source:
 *
 *     java stubs/StandInServer.java <folder> <port>
 *
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. It serves
 * files from <folder> by the request's path, whatever host the request names, with
 * Content-Length and with Range (206); a multipart/form-data POST has its file part saved into
 * <folder> under the file's name, and is answered with JSON {"status":200,"message":"..."}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StandInServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())) {
					receive(folder, exchange);
				} else {
					serve(folder, exchange);
				}
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void serve(File folder, HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			exchange.sendResponseHeaders(206, length - from);
		} else {
			exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skip(from);
			in.transferTo(out);
		}
	}

	private static void receive(File folder, HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		String message = "no file part";
		if (name >= 0) {
			String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
			int start = text.indexOf("\r\n\r\n", name) + 4;
			int end = text.indexOf(boundary, start);
			try (OutputStream out = new FileOutputStream(new File(folder, new File(fileName).getName()))) {
				out.write(body, start, end - start);
			}
			message = "saved " + fileName;
		}
		byte[] reply = ("{\"status\":200,\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
	}
}
