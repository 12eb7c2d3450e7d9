package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers that the app talks to, which can't be had here:
 * <ul>
 * <li>the radio's API under /haotingFM/ (Store.load's ?p= calls: lists, paged by 7, content,
 * version, keys), worked from catalogue.txt in the data folder; a page after the first with no
 * rows is answered with no list;</li>
 * <li>the files that the catalogue names: pictures under /haotingFM/, the launcher's background
 * pictures under /apk/bg/, the update archive, and the programmes' audio, made as tones;</li>
 * <li>Weibo, a sign-in and posting service, as a plain stand-in: the OAuth 1.0 steps (request
 * token, authorisation, access token with the user's id) and the status upload with its picture,
 * kept in {@link #posts}; a status text that the same user has already posted is refused with
 * 400. It checks tokens, not signatures.</li>
 * </ul>
 * Start: {@code java stubs/server/stub/StubServer.java [port]} from the project folder, then
 * run the app with {@code -Dhaoting.server=http://localhost:<port>}.
 */
public class StubServer {
	static final int PAGE = 7;
	static final int NEWEST = 6;
	static final int TONE_SECONDS = 10;
	static final int TONE_RATE = 16000;

	private final File dir;
	private final HttpServer http;
	private String[] version;
	private final List<String[]> categories = new ArrayList<>();
	private final List<String[]> comperes = new ArrayList<>();
	private final List<String[]> items = new ArrayList<>();
	private final Map<String, Boolean> keys = new ConcurrentHashMap<>();
	// request token -> callback, then verifier; access token -> user id
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<>();
	private final Map<String, String> users = new ConcurrentHashMap<>();

	/** Path and query of every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** Each accepted key upload: key, ver, addr, type. */
	public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
	/** Each status posted to Weibo: user id, status text, picture size in bytes. */
	public final List<String[]> posts = new CopyOnWriteArrayList<>();
	/** While set, every request gets 503, as when the servers can't be reached. */
	public volatile boolean down;

	public StubServer(int port, File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath())) {
			String[] f = line.split("\t");
			switch (f[0]) {
			case "version": version = f; break;
			case "category": categories.add(f); break;
			case "compere": comperes.add(f); break;
			case "item": items.add(f); break;
			}
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File("stubs/data"));
		System.out.println("stand-in server on http://localhost:" + s.port()
				+ "/ (run the app with -Dhaoting.server=http://localhost:" + s.port() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		Map<String, String> q = params(query);
		try {
			// While down, every request gets a 503 answer. Servers that truly can't be reached
			// send no HTTP answer at all, so the app meets a connection failure instead.
			if (down) {
				send(ex, 503, "text/plain", new byte[0]);
			} else if (path.startsWith("/haotingFM/") && q.containsKey("p")) {
				send(ex, 200, "application/json; charset=utf-8", api(q, "http://"
						+ ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/oauth/") || path.startsWith("/statuses/")) {
				weibo(ex, path, q);
			} else if (path.endsWith(".mp3")) {
				// Every path ending in .mp3 gets the same generated WAV tone, sent as audio/wav,
				// even a name the catalogue lacks. A file server would send the named MP3 or a
				// 404.
				send(ex, 200, "audio/wav", tone());
			} else {
				File file = new File(dir, path.replaceFirst("^/(haotingFM|apk)/", "/"));
				if (file.isFile()) {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String api(Map<String, String> q, String base) {
		List<String> rows = new ArrayList<>();
		switch (q.get("p")) {
		case "newitem":
			List<String[]> newest = new ArrayList<>(items);
			newest.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
			for (String[] i : newest.subList(0, Math.min(NEWEST, newest.size()))) {
				rows.add(item(i, base));
			}
			break;
		case "item":
		case "itemlist":
			// item filters by category (catid, or all), itemlist by compere (id)
			String id = q.get("p").equals("item") ? q.get("catid") : q.get("id");
			int column = q.get("p").equals("item") ? 4 : 3;
			List<String[]> found = new ArrayList<>();
			for (String[] i : items) {
				if ("all".equals(id) || i[column].equals(id)) {
					found.add(i);
				}
			}
			for (String[] i : page(found, q)) {
				rows.add(item(i, base));
			}
			break;
		case "moderator":
			for (String[] c : page(comperes, q)) {
				rows.add(json("id", Long.valueOf(c[1]), "name", c[2], "pic", c[3], "content", c[5]));
			}
			break;
		case "content":
			for (String[] i : items) {
				if (i[1].equals(q.get("id"))) {
					rows.add(json("id", Long.valueOf(i[1]), "content", i[8]));
				}
			}
			break;
		case "category":
		case "category_new":
			for (String[] c : categories) {
				rows.add(json("id", Long.valueOf(c[1]), "name", c[2], "pic", c[3]));
			}
			break;
		case "version":
			rows.add(json("version", Long.valueOf(version[1]), "download", base + version[2]));
			break;
		case "getkey":
			String key = UUID.randomUUID().toString();
			keys.put(key, true);
			rows.add(json("code", key));
			break;
		case "upstream":
			boolean issued = keys.containsKey(q.get("key"));
			if (issued) {
				uploads.add(q);
			}
			rows.add(json("info", issued ? "success" : "failure"));
			break;
		default:
			throw new IllegalArgumentException("unknown p=" + q.get("p"));
		}
		if (rows.isEmpty() && q.containsKey("page") && Integer.parseInt(q.get("page")) > 1) {
			// past the last page the answer holds no list, which the app reads as the end
			return "{\"response\":null}";
		}
		return "{\"response\":[" + String.join(",", rows) + "]}";
	}

	private static List<String[]> page(List<String[]> all, Map<String, String> q) {
		int from = (Integer.parseInt(q.get("page")) - 1) * PAGE;
		return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
	}

	private String item(String[] i, String base) {
		String[] compere = comperes.get(0);
		for (String[] c : comperes) {
			if (c[1].equals(i[3])) {
				compere = c;
			}
		}
		String[] audio = (i[7] + ",,").split(",", -1);
		return json("id", Long.valueOf(i[1]), "title", i[2], "name", compere[2], "pic", i[5],
				"cover_big", i[6], "mp3", base + audio[0],
				"mp3_2", audio[1].isEmpty() ? "" : base + audio[1],
				"mp3_3", audio[2].isEmpty() ? "" : base + audio[2], "weibo", compere[4]);
	}

	private void weibo(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		Map<String, String> oauth = new LinkedHashMap<>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		// The OAuth parameters are read only from the Authorization header; oauth_token alone is
		// also taken from the query. OAuth 1.0 allows all of them in the query or a form body as
		// well.
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		String token = oauth.getOrDefault("oauth_token", q.get("oauth_token"));
		String reply = null;
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
			String requestToken = UUID.randomUUID().toString();
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			reply = "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
			// the user's approval in the browser: back to the app's callback with a verifier
			String verifier = UUID.randomUUID().toString();
			// Any known request token is sent straight back with a verifier. An OAuth 1.0 provider
			// first has the user sign in and approve.
			verifiers.put(token, verifier);
			String callback = callbacks.get(token);
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(ex, 302, "text/plain", new byte[0]);
			return;
		} else if (path.equals("/oauth/access_token") && token != null
				&& oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove(token))) {
			callbacks.remove(token);
			String accessToken = UUID.randomUUID().toString();
			String userId = String.valueOf(1000 + users.size());
			users.put(accessToken, userId);
			reply = "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=" + userId;
		} else if (path.equals("/statuses/upload.json") && token != null && users.containsKey(token)) {
			Map<String, byte[]> parts = multipart(ex);
			String status = new String(parts.get("status"), StandardCharsets.UTF_8);
			String user = users.get(token);
			if (posts.stream().anyMatch(p -> p[0].equals(user) && p[1].equals(status))) {
				// a status that this user has already posted is refused, as the app expects of Weibo
				send(ex, 400, "text/plain", "repeated status".getBytes(StandardCharsets.UTF_8));
				return;
			}
			posts.add(new String[] { user, status, String.valueOf(parts.get("pic").length) });
			reply = json("id", Long.valueOf(posts.size()), "text", status);
		}
		if (reply == null) {
			send(ex, 401, "text/plain", "token refused".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps each byte as one char, so the parts can be cut as text
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headEnd > 0 && name.find()) {
				String content = part.substring(headEnd + 4, part.length() - 2);
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	/** A WAV tone of TONE_SECONDS seconds, 8-bit mono. */
	private static byte[] tone() throws IOException {
		int samples = TONE_SECONDS * TONE_RATE;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.write(le(36 + samples, 4));
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.write(le(16, 4));
		out.write(le(1, 2)); // PCM
		out.write(le(1, 2)); // mono
		out.write(le(TONE_RATE, 4));
		out.write(le(TONE_RATE, 4)); // bytes a second
		out.write(le(1, 2));
		out.write(le(8, 2));
		out.write("data".getBytes(StandardCharsets.US_ASCII));
		out.write(le(samples, 4));
		for (int i = 0; i < samples; i++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / TONE_RATE)));
		}
		return out.toByteArray();
	}

	private static byte[] le(int value, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** A JSON object of the given names and values; numbers stay bare, text is quoted. */
	private static String json(Object... nameValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < nameValues.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(nameValues[i].toString())).append(':');
			Object v = nameValues[i + 1];
			sb.append(v instanceof Number ? v.toString() : quote(v.toString()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
