/*
 * Tests the ad-removal purchase and gifts against the test billing client, which cancels every
 * flow, and a local GameServer. Each test starts from a player past the tutorial who has logged in
 * to the server. user() snapshots stones, summon points, user_etc_6 and the buy-log row count, so
 * a test can compare values before and after. The paid case reaches the scene's private purchase
 * listener by reflection and passes it a Purchase built from JSON.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;
import play.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private GameServer server;
	private Device device;

	// Tutorial marked done, then a real login against the server stores the server date
	@Before
	public void loggedIn() throws Exception {
		server = GameServer.start();
		device = Game.afterTutorial();
		// A stamp above zero shows the login reached the server before any purchase is tried.
		assertTrue(Game.count(device, "SELECT user_pre_ap_stamp FROM user_t") > 0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void unpaidPurchaseChangesNothing() {
		int[] before = user();
		toPurchase();
		assertTrue(device.screen(), device.screen().contains("購入をキャンセルしました。"));
		// A cancelled flow must leave all four snapshot values unchanged.
		assertArrayEquals(before, user());

		device.tap(270, 692);
		device.waitSeconds(3);
		assertTrue(device.screen(), device.screen().contains("common/headerBox.png"));
	}

	@Test
	public void paidPurchaseCreditsTheBundle() throws Exception {
		int[] before = user();
		toPurchase();
		// The listener is a private field of the current scene, which is a MenuBuyItem here, so
		// reflection is needed. In this Purchase, purchaseState 0 reads as PURCHASED.
		Field f = MenuBuyItem.class.getDeclaredField("purchaseUpdateListener");
		f.setAccessible(true);
		((PurchasesUpdatedListener) f.get(device.activity.getEngine().getScene())).onPurchasesUpdated(
				BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(new Purchase("{\"purchaseState\":0,\"purchaseToken\":\"tok1\"}", "")));
		device.waitSeconds(1);

		// The bundle adds 109,800 stones, 30,000 to user_etc_6 and one buy-log row, and no summon
		// points.
		assertArrayEquals(new int[] { before[0] + 109800, before[1], before[2] + 30000, before[3] + 1 }, user());
	}

	@Test
	public void giftComesOnce() {
		Game.exec(device, "UPDATE user_t SET user_code='gift1'");
		// The gift is queued for the code written just above, so the server can match it to this
		// player.
		server.queueGift("gift1", 1, 500);
		int stone = Game.count(device, "SELECT user_stone FROM user_t");
		toCheck();
		assertEquals(stone + 500, Game.count(device, "SELECT user_stone FROM user_t"));

		device.tap(270, 692);
		device.waitSeconds(3);
		device.tap(270, 812); // the login's monthly bonus
		toCheck();
		// The second check finds no new gift, so the stones stay at the first credit of 500.
		assertEquals(stone + 500, Game.count(device, "SELECT user_stone FROM user_t"));
		assertTrue(device.screen(), device.screen().contains("support@mail.example"));
	}

	// Options → ad removal → YES
	private void toPurchase() {
		device.tap(495, 908);
		device.waitSeconds(1);
		device.tap(270, 583);
		device.waitSeconds(1);
		device.tap(380, 692);
		device.waitSeconds(3);
	}

	// Options → purchase check
	private void toCheck() {
		device.tap(495, 908);
		device.waitSeconds(1);
		device.tap(270, 641);
		device.waitSeconds(3);
	}

	// stones, summon points, user_etc_6, buy log rows
	private int[] user() {
		return new int[] { Game.count(device, "SELECT user_stone FROM user_t"), Game.count(device, "SELECT user_gacha_pt FROM user_t"),
				Game.count(device, "SELECT user_etc_6 FROM user_t"), Game.count(device, "SELECT COUNT(*) FROM user_buy_log") };
	}
}
