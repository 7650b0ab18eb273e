// Stands in for the game's two web servers, backup.example (idIssue6, saveData, loadData) and
// www.game-server.example (itemRecieve, itemRecieveOk, minuteStamp): one in-memory server, routed by path,
// that the JVM reaches as its HTTP proxy and, for https URLs, as its HTTPS proxy (a CONNECT tunnel to the
// same server over TLS, with a certificate for both hosts that keytool makes for the run and that only
// this JVM trusts), so the game's fixed URLs arrive here unchanged.
package play;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GameServer {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd-HH:mm").withZone(ZoneId.of("Asia/Tokyo"));

	private static final String STORE_PASS = "stand-in";
	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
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
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public static GameServer start() throws IOException {
		GameServer s = new GameServer();
		s.server.start();
		s.secure.start();
		Thread accept = new Thread(s::tunnel);
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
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
		secure.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	// A key pair and self-signed certificate for both hosts, made once per JVM by the JDK's keytool
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			File store = File.createTempFile("game-server", ".p12");
			store.delete();
			try {
				Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-alias", "game-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
						"-dname", "CN=backup.example", "-ext", "SAN=dns:backup.example,dns:www.game-server.example",
						"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", STORE_PASS)
						.redirectErrorStream(true).start();
				p.getInputStream().readAllBytes();
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					ks.load(in, STORE_PASS.toCharArray());
				}
				KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
				keys.init(ks, STORE_PASS.toCharArray());
				TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
				trust.init(ks);
				SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
				c.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
				tls = c;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			} finally {
				store.delete();
			}
		}
		return tls;
	}

	private void tunnel() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				Thread t = new Thread(() -> connect(client));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	// Reads the client's CONNECT request, answers it, then passes bytes both ways to the TLS server
	private void connect(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> pipe(in, target));
			up.setDaemon(true);
			up.start();
			pipe(target.getInputStream(), c);
		} catch (IOException e) {
			// either side closed
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// A password is taken over TLS only
		String reply = ex instanceof HttpsExchange || !f.containsKey("user_pw") ? answer(ex.getRequestURI().getPath(), f) : null;
		byte[] out = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// A form body, a=b&c=d, each value URL-decoded
	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			f.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
