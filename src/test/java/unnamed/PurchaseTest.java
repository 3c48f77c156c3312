package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * Screen 4, the SMS purchase, with easyMode set by the test (the build keeps it off). The tests
 * share one game and run in name order: a and b start and end in the main menu, c ends in a game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {


	private static int statik(String name) throws Exception {
		return ((Number) Emu.get(Emu.game.getClass(), name)).intValue();
	}

	private static boolean hasOrder(int channel) throws Exception {
		return (Boolean) Emu.call(Emu.game, "loadOrderRecord", Emu.get(Emu.game, "chargeKey"), channel);
	}

	/** From the main menu, a new game with easyMode on opens the purchase of one more level. */
	private static void openLevelPurchase() throws Exception {
		if (Emu.midlet == null) {
			Emu.toMenu(Emu.SOFT_RIGHT);
		}
		Emu.set(Emu.game, "easyMode", true);
		Emu.press(Emu.FIRE, () -> Emu.i("nextScreen") == 4 && Emu.i("score2") == 30);
	}

	/** Sends from state 30 and waits for the end of the send. */
	private static void send() throws Exception {
		Emu.press(Emu.SOFT_LEFT, () -> Emu.i("score2") != 30);
		Emu.waitFor("the send", 5, () -> Emu.i("score2") == 35 || Emu.i("score2") == 38);
	}

	@Test
	public void aUnpaidSendFailsGrantsNothingAndRetries() throws Exception {
		openLevelPurchase();
		String text = (String) Emu.get(Emu.game, "currentText");
		assertTrue(text, text.startsWith("购买完整剧情，您需要花费4元（不含通讯费），需发送4条收费短信，您已经发送0条短信。"));
		// one press scrolls one line
		Emu.press(Emu.DOWN, () -> Emu.i("cursor") != 0);
		Thread.sleep(300);
		assertEquals(1, Emu.i("cursor"));
		Emu.press(Emu.UP, () -> Emu.i("cursor") == 0);
		send();
		assertEquals(38, Emu.i("score2"));
		assertEquals(0, Emu.i("musicLevel"));
		assertEquals(0, statik("sentCount"));
		assertFalse(hasOrder(4));
		// the right key tries again, then leaves
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("score2") == 30);
		Thread.sleep(300);
		assertEquals(4, Emu.i("nextScreen"));
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("nextScreen") == 2);
		assertEquals(12, Emu.i("state"));
	}

	@Test
	public void bOrderSurvivesARestart() throws Exception {
		openLevelPurchase();
		Connection.paid = true;
		try {
			send();
		} finally {
			Connection.paid = false;
		}
		assertEquals(35, Emu.i("score2"));
		Emu.press(Emu.SOFT_LEFT, () -> Emu.i("score2") == 30);
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("nextScreen") == 2);
		// a restart: the order fields and the store's cache start empty
		Emu.park(true, 0);
		Class screen = Emu.game.getClass();
		Emu.set(screen, "sentCount", (byte) 0);
		Emu.set(screen, "limit", (byte) 0);
		Emu.set(screen, "extraInfo", null);
		Emu.set(Emu.game, "shop", Emu.type("Shop").newInstance());
		Emu.set(Emu.game, "nextScreen", 2);
		openLevelPurchase();
		String text = (String) Emu.get(Emu.game, "currentText");
		assertTrue(text, text.contains("需发送4条收费短信，您已经发送1条短信。") && text.contains("欢迎您继续"));
		assertEquals(1, statik("sentCount"));
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("nextScreen") == 2);
	}

	@Test
	public void cPaidSendsUpToLimitGrantTheItemAndDeleteTheOrder() throws Exception {
		openLevelPurchase();
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("nextScreen") == 2);
		// a plain new game, then the items page with item 0 used up
		Emu.set(Emu.game, "easyMode", false);
		Emu.press(Emu.FIRE, () -> Emu.i("nextScreen") == 10);
		Emu.waitFor("play", 10, () -> Emu.i("playState") == 18);
		Emu.press(Emu.SOFT_RIGHT, () -> Emu.i("nextScreen") == 2 && Emu.i("state") == 22);
		Emu.park(true, 0);
		((int[]) Emu.get(Emu.game, "inventory"))[0] = 0;
		Emu.set(Emu.game, "easyMode", true);
		Emu.set(Emu.game, "nextScreen", 2);
		Emu.press(Emu.FIRE, () -> Emu.i("nextScreen") == 4);
		assertTrue(((String) Emu.get(Emu.game, "currentText")).contains("需发送2条收费短信"));
		Connection.sent.clear();
		Connection.paid = true;
		try {
			send();
			assertTrue(hasOrder(0));
			Emu.press(Emu.SOFT_LEFT, () -> Emu.i("score2") == 30);
			assertEquals(0, ((int[]) Emu.get(Emu.game, "inventory"))[0]);
			send();
		} finally {
			Connection.paid = false;
		}
		Emu.press(Emu.SOFT_LEFT, () -> Emu.i("nextScreen") == 2);
		assertEquals(22, Emu.i("state"));
		assertEquals(5, ((int[]) Emu.get(Emu.game, "inventory"))[0]);
		assertEquals(5, ((Integer) Emu.call(Emu.game, "loadInt", 14)).intValue());
		assertFalse(hasOrder(0));
		assertEquals(2, Connection.sent.size());
		assertEquals("10660000 X89600808203010801", Connection.sent.elementAt(1));
	}
}
