/*
 * Stand-in for the maker's registration server: on loopback, it answers a JSON registration
 * with AppKey and RegKey by a zip whose entries "bin" and "sound" hold the two files.
 */
package registration;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RegistrationServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
	}

	public static HttpServer start(int port, Path data, Path sound) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String json = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			if (json.matches("(?s)(?=.*\"AppKey\"\\s*:\\s*\"[^\"]).*\"RegKey\"\\s*:\\s*\"[^\"].*")) {
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry("bin"));
					out.write(Files.readAllBytes(data));
					out.putNextEntry(new ZipEntry("sound"));
					out.write(Files.readAllBytes(sound));
				}
			}
			exchange.sendResponseHeaders(zip.size() > 0 ? 200 : 403, zip.size() > 0 ? zip.size() : -1);
			exchange.getResponseBody().write(zip.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}
}
