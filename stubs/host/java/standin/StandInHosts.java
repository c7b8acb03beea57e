/*
 * Stand-in, on 127.0.0.1, for the two hosts this machine can't reach:
 * - Google's free translate endpoint: GET /translate_a/single?client=gtx&sl=..&tl=..&dt=t&q=..
 *   answered in Google's JSON shape, one sentence per input line, each marked "[<tl>] " + line;
 * - the model download host: GET /models/<file> serves files from a folder.
 * main() writes the random-weight model under every model file name, starts both, points the
 * program's settings at them and runs the given main class of the program.
 */
package standin;

import com.brametix.model.type.WhisperModelType;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInHosts {

	/**
	 * Starts both stand-ins on a free port, serving models from modelFolder, and sets
	 * brametix.translate.url and brametix.model.url to them.
	 */
	public static HttpServer start(File modelFolder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/translate_a/single", StandInHosts::translate);
		server.createContext("/models/", exchange -> {
			File file = new File(modelFolder, exchange.getRequestURI().getPath().substring("/models/".length()));
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("brametix.translate.url", url);
		System.setProperty("brametix.model.url", url + "/models/");
		return server;
	}

	static void translate(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!"gtx".equals(params.get("client")) || !"t".equals(params.get("dt")) || params.get("q") == null) {
			reply(exchange, 400, "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonArray sentences = new JsonArray();
		String[] lines = params.get("q").split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String end = i < lines.length - 1 ? "\n" : "";
			JsonArray sentence = new JsonArray();
			sentence.add("[" + params.get("tl") + "] " + lines[i] + end);
			sentence.add(lines[i] + end);
			sentence.add(JsonNull.INSTANCE);
			sentence.add(JsonNull.INSTANCE);
			sentence.add(10);
			sentences.add(sentence);
		}
		JsonArray body = new JsonArray();
		body.add(sentences);
		body.add(JsonNull.INSTANCE);
		body.add(params.get("sl"));
		reply(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** Writes the random-weight model under each model's file name in folder, where missing. */
	public static void writeModels(File folder) throws IOException {
		folder.mkdirs();
		for (WhisperModelType type : WhisperModelType.values()) {
			File file = new File(folder, type.getFileName());
			if (!file.exists()) {
				GgmlModelWriter.write(file.getPath());
			}
		}
	}

	/**
	 * Usage: StandInHosts <main class> [its arguments], e.g.
	 * com.brametix.whisper.subtitle.AISubtitleStart video.mp4 [start second]
	 */
	public static void main(String[] args) throws Exception {
		File folder = new File(System.getProperty("standin.dir", "target/stand-in"));
		writeModels(new File(folder, "host-models"));
		System.setProperty("brametix.model.dir", new File(folder, "models").getAbsolutePath());
		HttpServer server = start(new File(folder, "host-models"));
		try {
			Class.forName(args[0]).getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} finally {
			server.stop(0);
		}
	}
}
