/*
 * Stand-in for the download server behind Consts.imagesUrl, which can't be had here: serves the
 * placeholder frames in stubs/frames over HTTP on loopback, the request path mapped to a file
 * (<resolution folder>/<animation folder>/<frame name>), and 404 for a file it does not have.
 */
package frameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FrameServer {
	public static final File FRAMES = new File("stubs/frames");

	private final HttpServer server;

	public FrameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(FRAMES, exchange.getRequestURI().getPath());
			boolean found = file.isFile() && file.getCanonicalPath().startsWith(FRAMES.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The address to put in Consts.imagesUrl. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
