/*
 * Starts the game with no server and checks the title screen's ID line and its three buttons. It
 * then taps Start and checks My Page's header, the starting AP, BP and money, and the first bottom
 * tab.
 */
package ae.dornerix.ThCard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheTitleThenMyPage() {
		Device device = new Device().start();
		String title = device.screen();
		assertTrue(title, title.contains("text 10 0: ID：―"));
		assertTrue(title, title.contains(": Ver1.47.0"));
		assertTrue(title, title.contains("button/initial/start.png"));
		assertTrue(title, title.contains("button/initial/data.png"));
		assertTrue(title, title.contains("button/initial/reset.png"));

		device.tap(270, 600);
		// Six seconds covers the move from the title to My Page, the same wait Game.started uses.
		device.waitSeconds(6);
		String myPage = device.screen();
		assertTrue(myPage, myPage.contains("sprite 0 0 common/headerBox.png"));
		assertTrue(myPage, myPage.contains(": AP.50,000"));
		assertTrue(myPage, myPage.contains(": BP.50,000"));
		assertTrue(myPage, myPage.contains(": 99,999,999"));
		assertTrue(myPage, myPage.contains("button 0 856 90x104 tag 100001 button/bottom/1.png"));
	}
}
