package com.hj.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers, which can't be had here: the listening API (app.example), the
 * update and statistics service (service.example), and the audio and logo files. It answers from
 * stubs/server/catalogue.json on 127.0.0.1:80; stubs/hosts points both host names there.
 * Subscriptions change in memory only. Run alone: see README.
 */
public class StubServer implements HttpHandler {

	private static final String APP = "http://app.example/listen/";
	private static HttpServer server;
	/** The statistics forms received, newest last. */
	public static final List<Map<String, String>> tongji = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final JsonObject data;

	private StubServer(JsonObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Starts the server once, whoever asks first. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/catalogue.json", StandardCharsets.UTF_8))
				.getAsJsonObject();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			System.out.println("StubServer: port 80 already in use, taking it as the stub already running");
			return;
		}
		server.createContext("/", new StubServer(data));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.startsWith("/listen/api/Mobile.ashx") && query != null)
				answerText(ex, api(query.replace("op=", ""), form));
			else if (path.startsWith("/listen/api/Mobile.asmx/"))
				answerText(ex, subscribe(path.endsWith("/SubMenu"), form));
			else if (path.startsWith("/listen/audio/"))
				answer(ex, "audio/wav", wav(Integer.parseInt(find("items", id(path)).get("Duration").getAsString())));
			else if (path.startsWith("/listen/logo/"))
				answer(ex, "application/octet-stream", png(find("programs", id(path)).get("Color").getAsString()));
			else if (path.equals("/app/api/mobile_Update.ashx"))
				answerText(ex, data.get("update").toString());
			else if (path.startsWith("/app/api/files/"))
				answer(ex, "application/vnd.android.package-archive", ("unsigned stand-in for " + path).getBytes());
			else if (path.equals("/app/api/client_Utility.ashx")) {
				System.out.println("StubServer: statistics " + form);
				tongji.add(form);
				answerText(ex, "1");
			} else
				answer(ex, "text/plain", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer(ex, "text/plain", null);
		}
	}

	private String api(String op, Map<String, String> form) {
		String lang = form.get("lang"), level = form.get("level");
		if (op.equals("GetMenuList"))
			return toJson("programs", filter("programs", lang, level, null, null));
		if (op.equals("GetListenList")) {
			List<JsonObject> items = filter("items", lang, level, null, null);
			Collections.sort(items, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return b.get("ReleaseDate").getAsString().compareTo(a.get("ReleaseDate").getAsString());
				}
			});
			return toJson("items", items);
		}
		if (op.equals("GetMenuListenList2"))
			return toJson("items", filter("items", null, null, "CateID", form.get("proid")));
		if (op.equals("GetListen")) {
			JsonObject item = find("items", form.get("id"));
			if (item == null)
				return "";
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ListenArticles>");
			for (Map.Entry<String, JsonElement> field : withUrls("items", item).entrySet())
				xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue().getAsString()))
						.append("</").append(field.getKey()).append('>');
			return xml.append("</ListenArticles>").toString();
		}
		JsonObject user = find("users", form.get("userid"));
		if (user == null)
			return "[]";
		if (op.equals("GetMyMenuList")) {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement id : user.getAsJsonArray("Programs"))
				mine.add(find("programs", id.getAsString()));
			return toJson("programs", mine);
		}
		if (op.equals("GetUserListenList")) {
			JsonArray hists = new JsonArray();
			for (JsonElement e : user.getAsJsonArray("History")) {
				JsonObject hist = e.getAsJsonObject().deepCopy();
				JsonObject item = find("items", hist.get("ArticleID").getAsString());
				hist.addProperty("UserID", user.get("UserID").getAsString());
				hist.addProperty("UserName", user.get("UserName").getAsString());
				hist.addProperty("ArticleTitle", item.get("cTitle").getAsString());
				hist.addProperty("Lang", item.get("Lang").getAsString());
				hists.add(hist);
			}
			return hists.toString();
		}
		return "";
	}

	private synchronized String subscribe(boolean sub, Map<String, String> form) {
		JsonObject user = find("users", form.get("userid"));
		if (user == null || find("programs", form.get("menuid")) == null)
			return "<boolean>false</boolean>";
		JsonArray programs = user.getAsJsonArray("Programs");
		JsonElement id = new Gson().toJsonTree(form.get("menuid"));
		programs.remove(id);
		if (sub)
			programs.add(id);
		return "<boolean>true</boolean>";
	}

	/** Records of a kind by language and level ("all" and "0" filter nothing), or by one field. */
	private synchronized List<JsonObject> filter(String kind, String lang, String level, String key, String value) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject o = e.getAsJsonObject();
			if ((lang == null || lang.equals("all") || lang.equals(o.get("Lang").getAsString()))
					&& (level == null || level.equals("0") || level.equals(o.get("ListenLevel").getAsString()))
					&& (key == null || o.get(key).getAsString().equals(value)))
				result.add(o);
		}
		return result;
	}

	private synchronized JsonObject find(String kind, String id) {
		String key = kind.equals("users") ? "UserID" : "ID";
		for (JsonElement e : data.getAsJsonArray(kind))
			if (e.getAsJsonObject().get(key).getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	/** A copy with the urls that the app fetches: an item's audio, a program's logo. */
	private static JsonObject withUrls(String kind, JsonObject o) {
		JsonObject copy = o.deepCopy();
		String id = o.get("ID").getAsString();
		if (kind.equals("items"))
			copy.addProperty("AudioUrl", APP + "audio/" + id + ".wav");
		else
			copy.addProperty("Logo", APP + "logo/" + id + ".png");
		copy.remove("Color");
		return copy;
	}

	private static String toJson(String kind, List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list)
			array.add(withUrls(kind, o));
		return array.toString();
	}

	/** A 440 Hz tone, 8 kHz 8-bit mono PCM, as long as the item. */
	private static byte[] wav(int seconds) {
		int n = 8000 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
		out.writeBytes("RIFF".getBytes());
		writeInt(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes());
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, 8000, 4);
		writeInt(out, 8000, 4);
		writeInt(out, 1, 2);
		writeInt(out, 8, 2);
		out.writeBytes("data".getBytes());
		writeInt(out, n, 4);
		for (int i = 0; i < n; i++)
			out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write(value >> (8 * i));
	}

	private static byte[] png(String color) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String id(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.substring(0, name.indexOf('.'));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answerText(HttpExchange ex, String text) throws IOException {
		answer(ex, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** null answers 404. */
	private static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
