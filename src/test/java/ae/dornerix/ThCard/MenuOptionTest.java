/*
 * Drives the menus reached from My Page after the tutorial: party editing and copying, summons and
 * the point exchange, sound toggles with the news and help pages, the backup screen, and the
 * back-key exit dialog. A fresh local GameServer runs around each test. Every check reads either
 * the screen dump or the database file through Game, so each result follows from taps at fixed
 * screen coordinates.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;
import play.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MenuOptionTest {

	private GameServer server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, and tearDown stops it even when the test fails.
		server = GameServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void partyEditsAndCopiesAParty() {
		device = Game.afterTutorial();
		device.tap(315, 908);
		device.tap(270, 692);
		// 1段目は 16011, 22811, 18011, 18021, 16021（22811 は編成済み）
		device.tap(160, 100);
		device.tap(60, 100);
		assertEquals(16011, query("SELECT unit_id FROM user_party_t WHERE party_no=1 AND sort_no=0"));
		// ドラッグは指を離したカードに効く
		device.swipe(60, 300, 370, 100);
		// Both counts being 1 shows the drop added 18021 to party 1 while 16011 stayed, and
		// neither card was duplicated.
		assertEquals(1, query("SELECT COUNT(*) FROM user_party_t WHERE party_no=1 AND unit_id=18021"));
		assertEquals(1, query("SELECT COUNT(*) FROM user_party_t WHERE party_no=1 AND unit_id=16011"));

		device.hold(270, 100, 1.5f);
		assertTrue(device.screen(), device.screen().contains("[称号]カード18011"));
		device.tap(270, 400);
		assertTrue(device.screen(), device.screen().contains(": 4/30"));

		device.tap(200, 25);
		device.tap(420, 30);
		device.tap(420, 320);
		// Thirty rows match on both slot and unit, so every slot of party 2 now equals the same
		// slot of party 1.
		assertEquals(30, query("SELECT COUNT(*) FROM user_party_t a, user_party_t b WHERE a.party_no=1 AND b.party_no=2"
				+ " AND a.sort_no=b.sort_no AND a.unit_id=b.unit_id"));
		device.tap(200, 316);
		assertTrue(device.screen(), device.screen().contains(": パーティ2"));
		assertTrue(device.screen(), device.screen().contains(": 4/30"));
	}

	@Test
	public void summonsOneAndTenAndExchangesPoints() {
		// The update runs inside afterTutorial before its restart, so the game loads 1000 summon
		// points at that login.
		device = Game.afterTutorial("UPDATE user_t SET user_gacha_pt=1000");
		int stone = query("SELECT user_stone FROM user_t");
		device.tap(405, 908);

		device.tap(390, 810);
		device.tap(60, 180);
		device.tap(500, 864);
		assertTrue(device.screen(), device.screen().contains("属性："));
		device.tap(270, 810);
		device.tap(440, 920);
		device.tap(380, 810);
		// The exchange took 100 of the 1000 points set above and added one 11051 card.
		assertEquals(900, query("SELECT user_gacha_pt FROM user_t"));
		assertEquals(1, query("SELECT COUNT(*) FROM user_unit_t WHERE unit_id=11051"));

		device.tap(270, 400);
		device.tap(405, 908);
		device.tap(150, 700);
		device.waitSeconds(3);
		// A single summon costs 300 stones. The wait gives its result screen time to finish.
		assertEquals(stone - 300, query("SELECT user_stone FROM user_t"));
		assertTrue(device.screen(), device.screen().contains("gacha/message"));

		device.tap(270, 400);
		device.tap(390, 700);
		device.waitSeconds(7);
		// The ten-summon costs 3000 more, so the total drop from the starting stones is 300 + 3000
		// = 3300.
		assertEquals(stone - 3300, query("SELECT user_stone FROM user_t"));
		// Splitting on the marker and subtracting one counts how often it appears: ten messages
		// for ten cards.
		assertEquals(10, device.screen().split("gacha/smessage").length - 1);
		device.tap(270, 400);
		assertTrue(device.screen(), device.screen().contains(": カード召喚"));
	}

	@Test
	public void optionsToggleSoundsAndShowNewsAndHelpTexts() {
		device = Game.afterTutorial();
		device.tap(495, 908);
		device.tap(200, 349);
		device.tap(200, 407);
		// Mode 0 is MODE_PRIVATE on the same file that holds dbRev. The default of 1 makes the
		// assertions fail if the flags were never written.
		SharedPreferences pre = device.activity.getSharedPreferences("PrefrencesFile", 0);
		assertEquals(0, pre.getInt("bgmFlg", 1));
		assertEquals(0, pre.getInt("soundFlg", 1));
		assertTrue(device.screen(), device.screen().contains("ＢＧＭ切替[ＯＦＦ]"));
		assertTrue(device.screen(), device.screen().contains("効果音切替[ＯＦＦ]"));

		device.tap(200, 175);
		device.tap(200, 233);
		assertTrue(device.screen(), device.screen().contains("text 60 68: 2026/12/05 Ver1.47.0"));
		device.tap(495, 812);
		assertTrue(device.screen(), device.screen().contains("text 60 68: 2026/11/21 Ver1.46.0"));
		device.tap(44, 812);
		device.tap(44, 812);
		device.tap(44, 812);
		assertTrue(device.screen(), device.screen().contains("text 60 68: 2025/08/13 Ver1.1.0"));
		device.tap(270, 810);
		assertFalse(device.screen(), device.screen().contains("bg/information.png"));
		// 65件を10件ずつ：7ページ目は5件
		for (int i = 0; i < 6; i++) {
			device.tap(495, 812);
		}
		// Six presses move from page 1 to page 7, the last one. Its buttons are counted with the
		// same split trick used for the summon messages.
		assertTrue(device.screen(), device.screen().contains("更新履歴（7/7）"));
		assertEquals(5, device.screen().split("button/base.png").length - 1);

		device.tap(270, 810);
		device.tap(200, 233);
		device.tap(200, 233);
		assertTrue(device.screen(), device.screen().contains("text 60 68: ■クエスト/EN/カードの移動"));
		device.tap(270, 810);
		assertFalse(device.screen(), device.screen().contains("bg/information.png"));
	}

	@Test
	public void backupScreenReopensWithinTheMenusFirstSeconds() {
		device = Game.afterTutorial();
		device.tap(495, 908);
		device.tap(270, 291);
		device.waitSeconds(3);
		device.tap(270, 850);
		device.waitSeconds(1);
		device.tap(270, 812);
		device.tap(495, 908);
		device.tap(270, 291);
		device.waitSeconds(3);
		// The second opening of the backup screen, made shortly after the first was closed, must
		// still show the load button.
		assertTrue(device.screen(), device.screen().contains("button/data/load.png"));
	}

	@Test
	public void backKeyAsksThenYesClosesTheApp() {
		device = Game.started();
		// The back key opens the exit dialog. The left answer closes only the dialog; the right
		// answer ends the app, which the device reports in its news.
		device.back();
		assertTrue(device.screen(), device.screen().contains("アプリを終了します。"));
		device.tap(150, 670);
		assertFalse(device.screen(), device.screen().contains("アプリを終了します。"));
		device.back();
		device.tap(380, 670);
		assertTrue(device.news().contains("app closed"));
	}

	/**
	 * Both helpers act on the device field, so a test must assign it before calling them.
	 */
	private int query(String sql) {
		return Game.count(device, sql);
	}

	private void exec(String sql) {
		Game.exec(device, sql);
	}
}
