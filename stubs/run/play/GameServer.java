// Stands in for the game's two web servers, backup.example (idIssue6, saveData, loadData) and
// www.game-server.example (itemRecieve, itemRecieveOk, minuteStamp): one in-memory HTTP server that
// the JVM reaches as its HTTP proxy, so the game's fixed URLs arrive here unchanged; routed by path.
package play;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GameServer {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd-HH:mm").withZone(ZoneId.of("Asia/Tokyo"));

	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> saves = new HashMap<>();
	private final Map<String, List<Long>> loads = new HashMap<>();
	private final List<String[]> gifts = new ArrayList<>(); // {arc id, user id, item id, count}, oldest first
	private final SecureRandom random = new SecureRandom();
	private int nextArcId = 1;
	private Long clock;

	private GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static GameServer start() throws IOException {
		GameServer s = new GameServer();
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized void queueGift(String userId, int itemId, int count) {
		gifts.add(new String[] { String.valueOf(nextArcId++), userId, String.valueOf(itemId), String.valueOf(count) });
	}

	public synchronized void setClock(long epochMillis) {
		clock = epochMillis;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply = answer(ex.getRequestURI().getPath(), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] out = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// Raw a=b&c=d text, as the game writes it (nothing encoded); data= takes the rest of the body
	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		while (!body.isEmpty()) {
			if (body.startsWith("data=")) {
				f.put("data", body.substring(5));
				break;
			}
			int amp = body.indexOf('&');
			String pair = amp < 0 ? body : body.substring(0, amp);
			int eq = pair.indexOf('=');
			f.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			body = amp < 0 ? "" : body.substring(amp + 1);
		}
		return f;
	}

	private synchronized String answer(String path, Map<String, String> f) {
		long now = clock != null ? clock : System.currentTimeMillis();
		String id = f.get("user_id");
		boolean match = id != null && passwords.containsKey(id) && passwords.get(id).equals(f.get("user_pw"));
		switch (path) {
		case "/com/arcolle/idIssue6.html":
			String newId;
			do {
				newId = Long.toString(10_000_000L + random.nextInt(900_000_000), 36);
			} while (passwords.containsKey(newId));
			passwords.put(newId, f.getOrDefault("user_pw", ""));
			return "OK/" + newId;
		case "/com/arcolle/saveData.html":
			if (!match || f.get("data") == null) return "NG";
			saves.put(id, f.get("data"));
			return "OK";
		case "/com/arcolle/loadData.html":
			if (!match || !saves.containsKey(id)) return "ERR";
			List<Long> times = loads.computeIfAbsent(id, k -> new ArrayList<>());
			times.removeIf(t -> now - t >= DAY);
			if (!times.isEmpty()) return "NG#" + times.size();
			times.add(now);
			return "OK#" + saves.get(id);
		case "/com/arcolle/itemRecieve.html":
			for (String[] g : gifts) {
				if (g[1].equals(id)) return "OK/" + g[0] + "/" + g[2] + "/" + g[3];
			}
			return "NG";
		case "/com/arcolle/itemRecieveOk.html":
			for (Iterator<String[]> it = gifts.iterator(); it.hasNext();) {
				if (it.next()[0].equals(f.get("itemArcId"))) it.remove();
			}
			return "OK";
		case "/minuteStamp.html":
			return STAMP.format(Instant.ofEpochMilli(now)) + "@" + Math.floorDiv(now, 60_000L);
		default:
			return null;
		}
	}
}
