// Stand-in for the app's server (Constants.SERVER_PATH, ".../ycpcs/"), which can't be had here.
// A small replacement on the JDK's HttpServer at 127.0.0.1:8091 for the addresses the app calls,
// answering from the data file beside it (newest version, accounts; read at each request, so a
// run can swap it) and a folder of files (uploads are stored there, the app's download is served
// from there). Start: java stubs/YcpcsServer.java [stubs/ycpcs.properties] [stubs/files]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class YcpcsServer {
	private static String dataFile;
	private static Path files;

	public static void main(String[] args) throws IOException {
		dataFile = args.length > 0 ? args[0] : "stubs/ycpcs.properties";
		files = Paths.get(args.length > 1 ? args[1] : "stubs/files").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		server.createContext("/ycpcs/", YcpcsServer::handle);
		server.start();
		System.out.println("ycpcs stand-in on http://127.0.0.1:8091/ycpcs/, files in " + files);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ycpcs/".length());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = new HashMap<>();
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		parse(ex.getRequestURI().getRawQuery(), params);
		System.out.println(ex.getRequestMethod() + " /ycpcs/" + path);
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(dataFile)) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		switch (path) {
		case "mobile/mobile!getNewVersion2.jspa":
			reply(ex, 200, data.getProperty("version").getBytes(StandardCharsets.UTF_8));
			break;
		case "mobile/mobile!checkLogin.jspa":
			reply(ex, 200, check(data, params, "-6").getBytes(StandardCharsets.UTF_8));
			break;
		case "androidService.do":
			String result = check(data, params, "-2");
			reply(ex, 200, (result.startsWith("1&") ? "1" : result).getBytes(StandardCharsets.UTF_8));
			break;
		case "servlet/upload":
			reply(ex, 200, upload(type, body).getBytes(StandardCharsets.UTF_8));
			break;
		default:
			Path file = files.resolve(path).normalize();
			if (file.startsWith(files) && Files.isRegularFile(file)) {
				reply(ex, 200, Files.readAllBytes(file));
			} else {
				reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** "1&" + mobile for a matching account, "-1" for an unknown one, wrongPassword otherwise */
	private static String check(Properties data, Map<String, String> params, String wrongPassword) {
		String account = data.getProperty("account." + params.get("operator_mobile"));
		if (account == null) {
			return "-1";
		}
		String[] fields = account.split(",");
		return fields[0].equals(params.get("pwd")) ? "1&" + fields[1] : wrongPassword;
	}

	/** stores file1 of a multipart form under the folder named by its path field (names in GBK, as the app sends them) */
	private static String upload(String type, byte[] body) throws IOException {
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String folder = null;
		for (int start = indexOf(body, boundary, 0); start >= 0; ) {
			int next = indexOf(body, boundary, start + boundary.length);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String header = new String(body, start, headerEnd - start, Charset.forName("GBK"));
			int from = headerEnd + 4, to = next - 2;
			if (header.contains("name=\"path\"")) {
				folder = new String(body, from, to - from, Charset.forName("GBK"));
			} else if (header.contains("name=\"file1\"")) {
				String name = header.substring(header.indexOf("filename=\"") + 10);
				name = Paths.get(name.substring(0, name.indexOf('"'))).getFileName().toString();
				Path dir = files.resolve(folder == null ? "" : folder).normalize();
				if (!dir.startsWith(files)) return "-1";
				Files.createDirectories(dir);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(body, from, to - from);
				Files.write(dir.resolve(name), out.toByteArray());
				return "1";
			}
			start = next;
		}
		return "-1";
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
