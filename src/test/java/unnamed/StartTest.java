package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void introLeadsToTheMainMenuWhoseArrowsMoveTheSelection() throws Exception {
		Emu.toMenu(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.i("balance"));
		Emu.key(Emu.RIGHT);
		assertEquals(1, Emu.i("balance"));
		Emu.key(Emu.LEFT);
		Emu.key(Emu.LEFT);
		assertEquals(8, Emu.i("balance"));
	}
}
