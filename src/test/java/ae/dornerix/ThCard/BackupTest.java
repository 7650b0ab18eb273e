/*
 * Robolectric tests that drive the title screen's Data menu by tapping fixed coordinates, with a
 * GameServer started for each test, then compare text dumps of the player tables taken before and
 * after. save() and load() restart the device, wait for the title, step through the menu and
 * return the screen text; dump() and text() read the database file directly. Together they check
 * that saving keeps the same ID, that a wiped install loads back identical rows, and that refused,
 * cancelled or bad loads leave every table unchanged.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ae.dornerix.ThCard.Game.count;
import static ae.dornerix.ThCard.Game.exec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;
import play.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * These are the tables whose rows must survive a save and load; dump() walks them in this
	 * order.
	 */
	private static final String[] USER_TABLES = { "user_t", "user_unit_t", "user_party_t", "user_party_name_t",
			"user_item_t", "user_quest_t", "user_buy_log", "discharge_t" };

	private GameServer server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		device = Game.started();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void saveThenLoadOnAFreshInstallRestoresThePlayer() {
		tutorialDone();
		String first = save();
		String id = text("user_code"), pw = text("user_password");
		assertTrue(first, first.contains("ID：" + id + " / パスワード：" + pw));
		// The generated password shown next to the ID must be eight characters long.
		assertEquals(8, pw.length());

		// 2回目は同じIDのまま、変えたデータを送る
		exec(device, "UPDATE user_unit_t SET lv=9, exp=123 WHERE unit_id=(SELECT MIN(unit_id) FROM user_unit_t)");
		exec(device, "INSERT INTO user_item_t VALUES (20, 5, 1)");
		exec(device, "UPDATE user_party_t SET unit_id=16011 WHERE party_no=2 AND sort_no=0");
		exec(device, "INSERT INTO user_quest_t VALUES (2, 1, 2001)");
		exec(device, "INSERT INTO user_buy_log VALUES (2, 7, 3, 'tok', 20000)");
		exec(device, "UPDATE user_t SET user_name='A&B+C%41 D'");
		save();
		// A second save must reuse the ID issued by the first one.
		assertEquals(id, text("user_code"));
		String before = dump();

		// Deleting the database and clearing preferences stands in for a fresh install; the title
		// then shows "ID：―" because no ID exists yet.
		device.activity.deleteDatabase("ThCard.db");
		device.activity.getSharedPreferences("PrefrencesFile", Context.MODE_PRIVATE).edit().clear().commit();
		device.restart();
		assertTrue(device.screen().contains("ID：―"));
		String loaded = load(id, pw);
		assertTrue(loaded, loaded.contains("データロードが完了しました。 /  / ID：" + id + " / パスワード：" + pw));
		// Equal dumps cover every changed row, including the level, item, party, progress,
		// purchase and the name containing &, +, % and a space.
		assertEquals(before, dump());
	}

	@Test
	public void secondLoadWithin24HoursIsRefusedAndChangesNothing() {
		tutorialDone();
		// 購入ログが空でも（途中の区切りが空）ロードできる
		exec(device, "DELETE FROM user_buy_log");
		save();
		String id = text("user_code"), pw = text("user_password");
		assertTrue(load(id, pw).contains("データロードが完了しました。"));
		exec(device, "UPDATE user_item_t SET num=55");
		String before = dump();

		String refused = load(id, pw);
		// The refusal must report the load count and keep the local num=55 change, showing nothing
		// was overwritten.
		assertTrue(refused, refused.contains("データロードに失敗しました。") && refused.contains("ロード回数：1"));
		assertEquals(before, dump());
	}

	@Test
	public void saveBeforeTheTutorialSendsNothing() {
		String s = save();
		assertTrue(s, s.contains("チュートリアルを完了すると"));
		// user_code still holds the text 'null', so no ID was issued.
		assertEquals(0, count(device, "SELECT COUNT(*) FROM user_t WHERE user_code<>'null'"));
	}

	@Test
	public void loadCancelledOrWithAWrongOrEmptyPasswordFailsAndChangesNothing() {
		device.restart();
		device.tap(270, 700);
		device.waitSeconds(6);
		device.tap(270, 700);
		// Cancelling the ID input must give a toast and the failure screen.
		device.cancel();
		device.waitSeconds(0.1f);
		assertTrue(device.news().contains("toast: 入力をキャンセルしました。"));
		assertTrue(device.screen(), device.screen().contains("データロードに失敗しました。"));

		tutorialDone();
		save();
		String before = dump();
		String wrong = load(text("user_code"), text("user_password") + "x");
		// A wrong password reports an error code; empty credentials fail and show the OK button,
		// and neither changes any table.
		assertTrue(wrong, wrong.contains("Error_dataRestoreHttp_12"));
		String empty = load("", "");
		assertTrue(empty, empty.contains("データロードに失敗しました。") && empty.contains("button/confirmOk.png"));
		assertEquals(before, dump());
	}

	/**
	 * Writes the two rows that save() then treats as a finished tutorial; without them
	 * saveBeforeTheTutorialSendsNothing gets the refusal message.
	 */
	private void tutorialDone() {
		exec(device, "INSERT INTO user_quest_t VALUES (1, 1, 1005)");
		exec(device, "UPDATE user_t SET user_demo_no=1");
	}

	// タイトルのDataからSAVE
	private String save() {
		device.restart();
		device.tap(270, 700);
		device.waitSeconds(6);
		device.tap(270, 350);
		device.waitSeconds(1);
		return device.screen();
	}

	// タイトルのDataからLOAD、IDとパスワードを入力
	private String load(String id, String pw) {
		device.restart();
		device.tap(270, 700);
		device.waitSeconds(6);
		device.tap(270, 700);
		device.type(id);
		device.ok();
		device.type(pw);
		device.ok();
		device.waitSeconds(2);
		return device.screen();
	}

	private String text(String column) {
		return dumpOf("SELECT " + column + " FROM user_t").trim();
	}

	private String dump() {
		StringBuilder sb = new StringBuilder();
		for (String table : USER_TABLES) {
			// Ordering by the first two columns gives both dumps the same row order, so equal
			// strings mean equal data.
			sb.append(table).append('\n').append(dumpOf("SELECT * FROM " + table + " ORDER BY 1, 2"));
		}
		return sb.toString();
	}

	private String dumpOf(String sql) {
		// A separate connection opened with flags 0 (read-write) on the app's file; the finally
		// block closes it after every query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(device.activity.getDatabasePath("ThCard.db").getPath(), null, 0);
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// getString renders each column, and an SQL NULL is appended as the text null;
					// columns are joined by | and each row ends with a newline.
					sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
				}
			}
		} finally {
			db.close();
		}
		return sb.toString();
	}
}
