/*
 * Covers My Page flows against a local GameServer whose clock is pinned to NOON in setUp. The
 * flows are login recovery of AP and BP, quest skips, the monthly attribute pick, the shop, card
 * level-up and equipping, the tutorial's area list, and the party choice after the Mugen party.
 * ALL_CARDS gives the player every master unit. Each test prepares rows through the helpers before
 * its taps, then checks rows and the screen dump.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;
import play.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	// 2026/06/01-12:00 in Japan
	private static final long NOON = 1780282800000L;
	// 全カード（100枚以上）を所持
	private static final String ALL_CARDS = "INSERT OR IGNORE INTO user_unit_t SELECT unit_id, 0, 0, 60, 1, 0, 0, 0, 0, 0, 0, 0,"
			+ " 0, 0, 0, 0, 0, 0, 1, 0 FROM unit_m";

	private GameServer server;
	private Device device;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		// With the clock pinned, login stamps and recovery amounts are exact rather than depending
		// on when the test runs.
		server.setClock(NOON);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginRecoversApAndBpByTheMinutesPassed() {
		device = Game.afterTutorial();
		// The stamp is kept in whole minutes since the epoch, hence NOON / 60000.
		assertEquals(NOON / 60000, query("SELECT user_pre_ap_stamp FROM user_t"));
		int ap = query("SELECT user_ap FROM user_t");
		int bp = query("SELECT user_bp FROM user_t");

		// Moving the server clock 90 minutes ahead before the restart makes that login count 90
		// minutes passed. The stored stamp then advances by exactly 90.
		server.setClock(NOON + 90 * 60000);
		device.restart();
		device.tap(270, 600);
		device.waitSeconds(6);
		String screen = device.screen();
		assertTrue(screen, screen.contains("今回ログイン：2026/06/01-13:30"));
		assertTrue(screen, screen.contains("90分経過"));
		assertTrue(screen, screen.contains("月間ログインボーナス"));
		// 2025年以外の記録は3倍、月間ボーナスは30,000
		assertEquals(ap + 90 * 3 + 30000, query("SELECT user_ap FROM user_t"));
		assertEquals(bp + 90 * 3 + 30000, query("SELECT user_bp FROM user_t"));
		assertEquals(NOON / 60000 + 90, query("SELECT user_pre_ap_stamp FROM user_t"));
		assertEquals(1, query("SELECT COUNT(*) FROM user_t WHERE user_pre_ap_time='2026/06/01-13:30'"));

		device.tap(270, 812);
		// 30270 is the 30,000 bonus plus 90 × 3 = 270 recovered AP, shown with grouping once the
		// tap has closed the bonus dialog.
		assertTrue(device.screen(), device.screen().contains(String.format("AP.%,d", ap + 30270)));
	}

	@Test
	public void skipOfAClearedQuestGivesItsGoldForItsAp() {
		device = Game.afterTutorial();
		// Marking 2001 cleared in area 2 is what makes the skip button appear on that stage.
		exec("INSERT INTO user_quest_t VALUES (2, 1, 2001)");
		int ap = query("SELECT user_ap FROM user_t");
		int money = query("SELECT user_money FROM user_t");

		device.tap(135, 908);
		device.tap(200, 175);
		device.tap(270, 692);
		assertTrue(device.screen(), device.screen().contains("★ステージ1"));
		device.tap(200, 175);
		assertTrue(device.screen(), device.screen().contains("button/quest/skip.png"));
		device.tap(380, 692);
		assertTrue(device.screen(), device.screen().contains("---Quest Clear!---"));
		// The skip spends the quest's 10 AP, pays its 200 gold, and leaves the area's progress row
		// at 2001.
		assertEquals(ap - 10, query("SELECT user_ap FROM user_t"));
		assertEquals(money + 200, query("SELECT user_money FROM user_t"));
		assertEquals(2001, query("SELECT quest_id FROM user_quest_t WHERE area_id=2"));
	}

	@Test
	public void skipInTheMugenAreaTakesNoDifficultyMultiplier() {
		// Difficulty 3 is set so that a multiplier would show. The asserts expect 65 AP and 1,300
		// gold, with none applied.
		device = Game.afterTutorial(ALL_CARDS, "INSERT INTO user_quest_t VALUES (13, 1, 13001)", "UPDATE user_t SET user_difficult=3");
		int ap = query("SELECT user_ap FROM user_t");
		int money = query("SELECT user_money FROM user_t");

		device.tap(135, 908);
		device.tap(200, 813);
		device.tap(270, 692);
		device.tap(200, 175);
		device.tap(380, 692);
		assertTrue(device.screen(), device.screen().contains("1,300ゴールドを獲得！"));
		assertEquals(ap - 65, query("SELECT user_ap FROM user_t"));
		assertEquals(money + 1300, query("SELECT user_money FROM user_t"));
	}

	@Test
	public void abyssOfAJuneMonthTakesTheSixthAttribute() {
		// 5月に始めて6月にログイン：ローグチャレンジ踏破済みなら月替わりで6月の属性（理）を選ぶ
		server.setClock(NOON - 24 * 60 * 60000);
		// Setup logs in a day before NOON. The restart at NOON is then the first login of a new
		// month, which makes the game pick that month's attribute for cards whose quest 8200 is
		// recorded.
		device = Game.afterTutorial(ALL_CARDS, "INSERT INTO user_quest_t VALUES (8, 1, 8200)");
		server.setClock(NOON);
		device.restart();
		device.tap(270, 600);
		device.waitSeconds(6);
		// A positive equip_3 marks the picked cards. At least one must exist, and none may have an
		// attr other than 6.
		assertTrue(0 < query("SELECT COUNT(*) FROM user_unit_t WHERE 0<equip_3"));
		assertEquals(0, query("SELECT COUNT(*) FROM user_unit_t u JOIN unit_m m ON u.unit_id=m.unit_id WHERE 0<u.equip_3 AND m.attr<>6"));
	}

	@Test
	public void shopBuysAndSells() {
		device = Game.afterTutorial();
		int money = query("SELECT user_money FROM user_t");

		device.tap(135, 908);
		device.tap(456, 110);
		device.tap(200, 180);
		device.tap(200, 180);
		// Two purchases of item 11 at 500 gold each cost 1000; selling one below returns 500, so
		// the net cost is 500.
		assertEquals(2, query("SELECT num FROM user_item_t WHERE item_id=11"));
		assertEquals(money - 1000, query("SELECT user_money FROM user_t"));

		device.tap(456, 117);
		assertTrue(device.screen(), device.screen().contains("button/shop/sale.png"));
		device.tap(200, 180);
		assertEquals(1, query("SELECT num FROM user_item_t WHERE item_id=11"));
		assertEquals(money - 500, query("SELECT user_money FROM user_t"));

		// 上限999,999,999を超える売却はアイテムも残す（再開時は月間ボーナスの表示を閉じる）
		exec("UPDATE user_t SET user_money=999999600");
		device.restart();
		device.tap(270, 600);
		device.waitSeconds(6);
		device.tap(270, 812);
		device.tap(135, 908);
		device.tap(456, 110);
		device.tap(456, 117);
		device.tap(200, 180);
		// 999,999,600 plus the 500 sale would reach 1,000,000,100, which is past the cap. So both
		// the item count and the money stay where they were.
		assertEquals(1, query("SELECT num FROM user_item_t WHERE item_id=11"));
		assertEquals(999999600, query("SELECT user_money FROM user_t"));
	}

	@Test
	public void cardLevelsUpAndEquipsAnItem() {
		device = Game.afterTutorial();
		exec("INSERT INTO user_item_t VALUES (11, 1, 0)");
		int money = query("SELECT user_money FROM user_t");

		device.tap(225, 908);
		device.tap(60, 102);
		device.tap(440, 860);
		device.tap(380, 612);
		device.tap(270, 712);
		// Reaching level 12 costs 1 for the first step, then 2, 4, 7, 11, 15, 21, 27, 33, 41 and
		// 49 for the steps from 2→3 up to 11→12, which sum to 210.
		assertEquals(12, query("SELECT MAX(lv) FROM user_unit_t"));
		// Lv1→2は1G、以降は((lv+1)³−lv³)/8の切り捨て
		assertEquals(money - 1 - 210, query("SELECT user_money FROM user_t"));

		device.tap(160, 612);
		device.tap(447, 925);
		device.tap(200, 50);
		// The only item 11 moves onto the level-12 card: equip_1 holds it and the stock drops to
		// zero.
		assertEquals(1, query("SELECT COUNT(*) FROM user_unit_t WHERE equip_1=11 AND lv=12"));
		assertEquals(0, query("SELECT num FROM user_item_t WHERE item_id=11"));
		assertTrue(device.screen(), device.screen().contains("sprite 420 899 item/11.png"));
	}

	@Test
	public void tutorialAreaListHidesAndLocksTheOtherAreas() {
		device = Game.started();
		device.tap(135, 908);
		String areas = device.screen();
		// Before the tutorial quest is recorded, the main quest row is left out of the area list.
		assertFalse(areas, areas.contains("メインクエスト"));
		// 2段目（非表示のエリア）をタップしても何も起きない
		device.tap(200, 233);
		// Comparing whole screen dumps proves the tap changed nothing at all.
		assertEquals(areas, device.screen());
	}

	@Test
	public void partyChosenAfterLeavingTheMugenPartyGoesToThePartyScreen() {
		device = Game.afterTutorial(ALL_CARDS);
		device.tap(135, 908);
		device.tap(200, 813);
		device.tap(270, 692);
		device.tap(200, 175);
		device.tap(270, 692);
		assertTrue(device.screen(), device.screen().contains("text 138 9: 夢幻回廊"));
		device.tap(270, 812);
		device.tap(160, 592);

		device.tap(315, 908);
		device.tap(270, 692);
		device.tap(200, 25);
		device.tap(200, 316);
		// The party screen opens with party 2 selectable, rather than staying tied to the Mugen
		// party shown above.
		assertTrue(device.screen(), device.screen().contains("text 132 9: パーティ2"));
	}

	/**
	 * Both helpers use the device field, so they work only after the test has assigned it.
	 */
	private int query(String sql) {
		return Game.count(device, sql);
	}

	private void exec(String sql) {
		Game.exec(device, sql);
	}
}
