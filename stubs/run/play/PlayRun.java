// The play run: starts the server stand-in and GameActivity under Robolectric, then works a script of lines
// (wait, tap, swipe, hold, key back, type, ok, cancel, restart, screen), printing what each shows.
// mvn -q test-compile exec:exec -Dplay=SCRIPT [-Dgift=USERID,ITEM,COUNT]
package play;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayRun {

	public static void main(String[] args) throws Exception {
		System.setProperty("play.script", args[0]);
		GameServer server = GameServer.start();
		for (int i = 1; i < args.length; i++) {
			if (!args[i].isEmpty()) {
				String[] g = args[i].split(",");
				server.queueGift(g[0], Integer.parseInt(g[1]), Integer.parseInt(g[2]));
			}
		}
		Result result = JUnitCore.runClasses(PlayRun.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// The game leaves some cursors open; their leak warnings would bury the screen.
		dalvik.system.CloseGuard.setEnabled(false);
		Device device = new Device().start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			System.out.print(device.run(line));
			for (String news : device.news()) {
				System.out.println(news);
			}
		}
	}
}
