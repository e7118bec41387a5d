// Stands in for: the web server (HTTP 8080): news, guide and registration pages, game record lists and .sgf records, from stubs/data/web/.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class WebServer {
	static final Path ROOT = Servers.DATA.resolve("web").toAbsolutePath().normalize();
	final int _port;
	HttpServer _http;

	public WebServer(int port) {
		_port = port;
	}

	public WebServer() {
		this(8080);
	}

	void start() throws IOException {
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("dbhost", "127.0.0.1")), _port), 0);
		_http.createContext("/", ex -> {
			Path f = ROOT.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
			if (!f.startsWith(ROOT) || !Files.isRegularFile(f)) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] b = Files.readAllBytes(f);
				String n = f.getFileName().toString();
				// Records are read with the app's encoder (Shift-JIS for language 2); the pages are UTF-8.
				ex.getResponseHeaders().set("Content-Type", n.endsWith(".sgf") ? "text/plain; charset=Shift_JIS"
						: n.endsWith(".mp4") ? "video/mp4" : "text/html; charset=UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
			}
			ex.close();
		});
		_http.start();
	}

	void stop() {
		_http.stop(0);
	}
}
