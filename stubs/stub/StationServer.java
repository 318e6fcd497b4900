/* Stand-in for the JSON-RPC 2.0 station server, which can't be had: it answers getAllData,
 * syncStations and setNotificationsFromArray from a local data file (stubs/stub/stations.json),
 * read again on every request, so editing the file is how stations change, appear or go away. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StationServer {

	/**
	 * The bundled data file, relative to the project root (the working directory of mvn).
	 */
	public static final File DEFAULT_DATA_FILE = new File("stubs/stub/stations.json");

	private final File dataFile;
	private final int port;
	private HttpServer server = null;
	private final Map<String, long[]> homeStations = new ConcurrentHashMap<String, long[]>();

	/**
	 * port 0 takes a free port; getUrl() tells which one after start().
	 */
	public StationServer(File dataFile, int port) {
		this.dataFile = dataFile;
		this.port = port;
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * "http://127.0.0.1:PORT/"; every path answers the same.
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * The station ids last sent by setNotificationsFromArray for this token, or null if never.
	 */
	public long[] getHomeStations(String token) {
		return homeStations.get(token);
	}

	private void answer(HttpExchange exchange) throws IOException {
		JsonObject response = new JsonObject();
		response.addProperty("jsonrpc", "2.0");
		JsonElement id = JsonNull.INSTANCE;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			JsonObject request;
			try {
				// A batch (a JSON array) is not split up as JSON-RPC 2.0 requires; getAsJsonObject
				// fails on it, and the whole batch gets a single parse error.
				request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (Exception e) {
				throw new RpcError(-32700, "Parse error");
			}
			// A request with no id is a notification in JSON-RPC 2.0 and should get no answer, but
			// here it is still answered, with id null.
			if (request.has("id")) {
				id = request.get("id");
			}
			// The request's "jsonrpc" member is never checked to be "2.0", which the standard
			// requires of a valid request.
			if (!request.has("method") || !request.get("method").isJsonPrimitive()) {
				throw new RpcError(-32600, "Invalid Request");
			}
			String method = request.get("method").getAsString();
			response.add("result", call(method, request.get("params")));
		} catch (RpcError e) {
			response.add("error", error(e.code, e.getMessage()));
		} catch (RuntimeException e) {
			response.add("error", error(-32603, "Internal error: " + e));
		}
		response.add("id", id);

		byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JsonElement call(String method, JsonElement params) throws RpcError {
		if ("getAllData".equals(method)) {
			JsonArray stations = readStations();
			JsonArray result = new JsonArray();
			for (JsonElement station : stations) {
				if (!isDeleted(station.getAsJsonObject())) {
					result.add(station);
				}
			}
			return stationsAnswer(lastUpdate(stations), result);
		}
		if ("syncStations".equals(method)) {
			long since = paramLong(params, "lastUpdate");
			JsonArray stations = readStations();
			JsonArray result = new JsonArray();
			for (JsonElement station : stations) {
				JsonObject item = station.getAsJsonObject();
				if (updated(item) > since) {
					result.add(item);
				}
			}
			return stationsAnswer(lastUpdate(stations), result);
		}
		if ("setNotificationsFromArray".equals(method)) {
			JsonObject p = paramObject(params);
			if (!p.has("token") || !p.get("token").isJsonPrimitive()) {
				throw new RpcError(-32602, "Invalid params: token");
			}
			long[] ids = new long[0];
			if (p.has("stationIDs") && p.get("stationIDs").isJsonArray()) {
				JsonArray array = p.getAsJsonArray("stationIDs");
				ids = new long[array.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = array.get(i).getAsLong();
				}
			}
			homeStations.put(p.get("token").getAsString(), ids);
			return new JsonPrimitive(true);
		}
		throw new RpcError(-32601, "Method not found");
	}

	private JsonArray readStations() throws RpcError {
		try {
			String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
			return JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("stations");
		} catch (Exception e) {
			// -32500 is the application error whose message the app's client shows.
			throw new RpcError(-32500, "Cannot read the station data " + dataFile.getName());
		}
	}

	private static JsonObject error(int code, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", message);
		return result;
	}

	private static JsonObject stationsAnswer(long lastUpdate, JsonArray stations) {
		JsonObject result = new JsonObject();
		result.addProperty("lastUpdate", lastUpdate);
		result.add("stations", stations);
		return result;
	}

	private static long lastUpdate(JsonArray stations) {
		long result = 0;
		for (JsonElement station : stations) {
			result = Math.max(result, updated(station.getAsJsonObject()));
		}
		return result;
	}

	private static long updated(JsonObject station) {
		return station.has("updated") ? station.get("updated").getAsLong() : 0;
	}

	private static boolean isDeleted(JsonObject station) {
		return station.has("deleted") && station.get("deleted").getAsBoolean();
	}

	private static JsonObject paramObject(JsonElement params) throws RpcError {
		if (params == null || !params.isJsonObject()) {
			throw new RpcError(-32602, "Invalid params");
		}
		return params.getAsJsonObject();
	}

	private static long paramLong(JsonElement params, String name) throws RpcError {
		JsonObject p = paramObject(params);
		try {
			return p.get(name).getAsLong();
		} catch (Exception e) {
			throw new RpcError(-32602, "Invalid params: " + name);
		}
	}

	private static final class RpcError extends Exception {
		final int code;
		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
