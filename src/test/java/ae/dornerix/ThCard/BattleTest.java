/*
 * Robolectric tests that play quests by tapping fixed coordinates and then check the database: AP
 * and money, progress rows, first-clear items and the saved battle string in user_battle_t.
 * waitFor polls the screen every 0.1 s for up to 200 tries, about 20 s, then asserts, so a battle
 * that never shows the expected text fails and reports the last screen. Some tests set state with
 * SQL before restarting, including a hand-written save string that MainScene resumes from.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	private Device device;

	@Test
	public void winGivesRewardsAndProgress() {
		toTutorialList();
		int money = query("SELECT user_money FROM user_t");
		startQuest1001();
		waitFor("---Quest Clear!---");
		// Difficulty 1 has no lower difficulty, so the multiplier is 1: exactly need_ap leaves the
		// starting 50000 and exactly money is added.
		assertEquals(50000 - query("SELECT need_ap FROM quest_m WHERE quest_id=1001"), query("SELECT user_ap FROM user_t"));
		assertEquals(money + query("SELECT money FROM quest_m WHERE quest_id=1001"), query("SELECT user_money FROM user_t"));
		assertEquals(1001, query("SELECT quest_id FROM user_quest_t WHERE area_id=1 AND diff=1"));
		assertEquals(query("SELECT first_prize_num FROM quest_m WHERE quest_id=1001"),
				query("SELECT u.num FROM user_item_t u, quest_m q WHERE u.item_id=q.first_prize_id AND q.quest_id=1001"));
		// A win must also reset the saved battle to NULL.
		assertEquals(0, query("SELECT COUNT(*) FROM user_battle_t WHERE user_battle_id=1 AND data<>'NULL'"));

		device.tap(270, 692);
		waitFor("★ステージ1");
		assertTrue(device.screen(), device.screen().contains("button/bottom/4.png"));
	}

	@Test
	public void weakPartyLosesAndGainsNothing() {
		toTutorialList();
		// With HP and ATK at 1 the party loses, and no money, progress row or first-clear item may
		// appear.
		exec("UPDATE user_unit_t SET hp=1, atk=1");
		int money = query("SELECT user_money FROM user_t");
		startQuest1001();
		waitFor("---Quest Failed---");
		assertEquals(money, query("SELECT user_money FROM user_t"));
		assertEquals(0, query("SELECT COUNT(*) FROM user_quest_t"));
		assertEquals(0, query("SELECT COUNT(*) FROM user_item_t u, quest_m q WHERE u.item_id=q.first_prize_id AND q.quest_id=1001"));
		assertEquals(0, query("SELECT COUNT(*) FROM user_battle_t WHERE user_battle_id=1 AND data<>'NULL'"));

		device.tap(270, 692);
		waitFor("ステージ1");
		assertTrue(device.screen(), !device.screen().contains("★"));
	}

	@Test
	public void stoppedBattleResumesWithoutSpendingAgain() {
		toTutorialList();
		// ATK 1 keeps the battle going long enough to restart in the middle of it.
		exec("UPDATE user_unit_t SET atk=1");
		startQuest1001();
		waitFor("TURN 2");
		device.restart();
		int ap = query("SELECT user_ap FROM user_t");
		assertEquals(50000 - query("SELECT need_ap FROM quest_m WHERE quest_id=1001"), ap);

		// Reads the turn prefix, the text before the first #, out of the saved string.
		int turn = query("SELECT substr(data, 1, instr(data, '#') - 1) FROM user_battle_t WHERE user_battle_id=1");
		assertTrue(turn >= 2);

		device.tap(270, 600);
		waitFor("TURN ");
		assertTrue(device.screen(), device.screen().contains("TURN " + turn + "\n"));
		waitFor("TURN " + (turn + 1) + "\n");
		// The resumed board first shows the saved turn and then the next one, while AP stays the
		// same, proving the resume charged nothing.
		assertEquals(ap, query("SELECT user_ap FROM user_t"));

		device.restart();
		device.tap(270, 800);
		waitFor("AP.");
		// After another restart and the tap at (270, 800), the saved battle must be gone.
		assertEquals(0, query("SELECT COUNT(*) FROM user_battle_t WHERE user_battle_id=1 AND data<>'NULL'"));
	}

	@Test
	public void attributeScalesDamage() {
		toTutorialList();
		// 自陣：火ATK100、光ATK100／敵陣：地ATK100、火ATK1000（いずれもHP10000）
		exec("UPDATE user_t SET user_quest_id=1001");
		// This save string means turn 0, an empty deck, fire and light field cards with turn 0,
		// and earth and fire enemies that appear on turn 1. Both sides therefore act on the first
		// tick, and nothing is drawn.
		exec("UPDATE user_battle_t SET data='0##22811,10000,100,1,0/22821,10000,100,4,0"
				+ "#10041,10000,100,3,1/10051,10000,1000,1,1' WHERE user_battle_id=1");
		device.restart();
		device.tap(270, 600);
		waitFor("TURN 1");
		String s = device.screen();
		// 地へ：火150＋光100
		assertTrue(s, s.contains("text 30 172: HP9750"));
		assertTrue(s, s.contains("text 118 172: HP10000"));
		// 火へ：地50（不利）＋火500（同属性）
		assertTrue(s, s.contains("text 30 552: HP9450"));
		assertTrue(s, s.contains("text 118 552: HP10000"));
	}

	@Test
	public void hardFirstWinPaysNormalsShareAndClearsBoth() {
		// HARD difficulty with ATK 99999 makes a win certain.
		device = Game.afterTutorial("UPDATE user_t SET user_difficult=2", "UPDATE user_unit_t SET atk=99999");
		int ap = query("SELECT user_ap FROM user_t");
		int money = query("SELECT user_money FROM user_t");
		device.tap(135, 908);
		device.tap(200, 175);
		device.tap(270, 692);
		device.tap(200, 175);
		// 倍率3＝HARD 2＋NORMAL未クリア分1（need_ap 10、money 200）
		waitFor("消費ＡＰ：30【下位難度分増加】");
		device.tap(380, 590);
		waitFor("---Quest Clear!---");
		assertEquals(ap - 30, query("SELECT user_ap FROM user_t"));
		assertEquals(money + 600, query("SELECT user_money FROM user_t"));
		// battleEnd records both difficulties and pays the prize for each, because NORMAL was
		// still uncleared and was counted in the multiplier of 3 (AP 10 × 3 = 30, money 200 × 3 =
		// 600).
		assertEquals(2, query("SELECT COUNT(*) FROM user_quest_t WHERE area_id=2 AND quest_id=2001 AND diff IN (1, 2)"));
		assertEquals(2 * query("SELECT first_prize_num FROM quest_m WHERE quest_id=2001"),
				query("SELECT u.num FROM user_item_t u, quest_m q WHERE u.item_id=q.first_prize_id AND q.quest_id=2001"));
	}

	@Test
	public void rogueChallengeDrawsFromAllOwnedCardsNotTheEmptyParty() {
		// With every party slot at 0, the deck can only come from owned cards.
		device = Game.afterTutorial("UPDATE user_party_t SET unit_id=0");
		device.tap(135, 908);
		device.tap(200, 697);
		device.tap(200, 175);
		// An initial field of ten happens in MainScene only for area 8 quests up to 8100; with 8
		// owned cards, draw(10) moves every one of them onto the field.
		waitFor("初期自陣：１０");
		device.tap(380, 590);
		waitFor("TURN 0");
		// 所持8枚がすべて初期自陣（10枚）に並ぶ
		String s = device.screen();
		for (int id : new int[]{22811, 22821, 22831, 16011, 16021, 16031, 18011, 18021}) {
			assertTrue(s, s.contains("charas/" + id + "_1.png"));
		}
	}

	// 新規ゲームでチュートリアルのクエスト一覧を開く
	private void toTutorialList() {
		device = Game.started();
		device.tap(135, 900);
		waitFor("チュートリアル");
		device.tap(270, 175);
		waitFor("ステージ1");
	}

	private void startQuest1001() {
		device.tap(270, 175);
		waitFor("消費ＡＰ");
		device.tap(380, 590);
		waitFor("TURN ");
	}

	private void waitFor(String text) {
		// Up to 200 waits of 0.1 s, stopping early once the text appears.
		for (int i = 0; i < 200 && !device.screen().contains(text); i++) {
			device.waitSeconds(0.1f);
		}
		assertTrue(device.screen(), device.screen().contains(text));
	}

	private int query(String sql) {
		return Game.count(device, sql);
	}

	private void exec(String sql) {
		Game.exec(device, sql);
	}
}
