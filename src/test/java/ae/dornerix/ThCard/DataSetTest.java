/*
 * Checks the database the game builds on its first start, and rebuilds when the stored master
 * revision is old. Each test starts the game through Game.started and then reads counts straight
 * from the database file with Game.count. The expected numbers therefore depend on the shipped
 * master data and on the player rows written at first start.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ae.dornerix.ThCard.Game.count;
import static ae.dornerix.ThCard.Game.exec;
import static ae.dornerix.ThCard.Game.started;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest {

	@Test
	public void firstStartFillsEveryTable() {
		Device device = started();
		assertEquals(101, count(device, "SELECT COUNT(*) FROM unit_m"));
		assertEquals(100, count(device, "SELECT COUNT(*) FROM unit_m WHERE rare > 0"));
		assertTrue(count(device, "SELECT COUNT(*) FROM item_m WHERE prize > 0") >= 10);
		assertEquals(17, count(device, "SELECT COUNT(DISTINCT area_id) FROM area_m"));
		assertEquals(5, count(device, "SELECT COUNT(*) FROM quest_m WHERE quest_id BETWEEN 1001 AND 1005"));
		// These two NOT EXISTS counts check references: every quest has at least one enemy row,
		// and every enemy row names a unit that exists in unit_m.
		assertEquals(0, count(device, "SELECT COUNT(*) FROM quest_m q WHERE NOT EXISTS (SELECT 1 FROM quest_enemy_m e WHERE e.quest_id = q.quest_id)"));
		assertEquals(0, count(device, "SELECT COUNT(*) FROM quest_enemy_m e WHERE NOT EXISTS (SELECT 1 FROM unit_m u WHERE u.unit_id = e.unit_id)"));
		assertEquals(1, count(device, "SELECT COUNT(*) FROM user_t"));
		assertEquals(900, count(device, "SELECT COUNT(*) FROM user_party_t"));
		assertEquals(8, count(device, "SELECT COUNT(*) FROM user_unit_t"));
		assertEquals(1, count(device, "SELECT COUNT(*) FROM user_battle_t WHERE user_battle_id = 1 AND data = 'NULL'"));
	}

	@Test
	public void olderMasterRevisionRebuildsMastersAndKeepsThePlayer() {
		Device device = started();
		exec(device, "INSERT INTO user_quest_t VALUES (1, 1, 1001)");
		exec(device, "DELETE FROM unit_m");
		// A dbRev of 1 makes the restart see an older master revision. The emptied unit_m and the
		// quest row added above then show that masters are refilled while player tables survive.
		device.activity.getSharedPreferences("PrefrencesFile", Context.MODE_PRIVATE).edit().putInt("dbRev", 1).commit();

		device.restart();
		device.tap(270, 600);
		device.waitSeconds(6);
		assertEquals(101, count(device, "SELECT COUNT(*) FROM unit_m"));
		assertEquals(8, count(device, "SELECT COUNT(*) FROM user_unit_t"));
		assertEquals(1, count(device, "SELECT COUNT(*) FROM user_quest_t WHERE quest_id = 1001"));
	}
}
