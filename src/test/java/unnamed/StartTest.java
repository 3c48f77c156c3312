package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void introLeadsToTheMainMenuWhoseArrowsMoveTheSelection() throws Exception {
		Emu.toMenu(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.i("balance"));
		Emu.press(Emu.RIGHT, () -> Emu.i("balance") == 1);
		Emu.press(Emu.LEFT, () -> Emu.i("balance") == 0);
		// entry 7 is stepped over
		Emu.press(Emu.LEFT, () -> Emu.i("balance") == 8);
	}
}
