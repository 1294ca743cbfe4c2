import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The story that opens the first game: only -21 skips it, and it ends by itself. */
public class StoryPanelTest {
	@Test
	public void onlyTheLeftSoftKeySkipsTheStoryWhichOtherwiseEndsByItself() {
		Play p = Play.fresh().toMainMenu();
		p.key(p.fire);
		p.frames(11);
		p.key(p.fire);
		p.key(Play.SOFT_RIGHT);
		p.key(53);
		p.frames(1);
		assertEquals(p.game.STATE_STORY, p.game.state);
		int frames = p.until(2, 400);
		assertEquals(2, p.game.state);
		// ten lines rise a pixel a frame from the bottom edge until they end above hudTop - 34
		int fontHeight = app.ui.ScreenUtil.font.getHeight();
		assertEquals(p.game.frameHeight - (p.game.hudTop - 34 - 10 * fontHeight - 1), frames + 1);
	}
}
