import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.score.ScoreStore;

/** The record stores: the ranking's five scores and the saved game's flag. */
public class StoresTest {
	@Test
	public void theRankingStartsAtFiveZerosAndSortsANewLastEntryIntoPlace() {
		Play.fresh();
		assertArrayEquals(new int[5], new ScoreStore().loadScores());
		new ScoreStore().saveScores(new int[] {50, 40, 30, 20, 60});
		assertArrayEquals(new int[] {60, 50, 40, 30, 20}, new ScoreStore().loadScores());
	}

	@Test
	public void aScoreEntersTheRankingOnlyWhenItBeatsTheLastEntry() {
		Play p = Play.fresh();
		new ScoreStore().saveScores(new int[] {90, 70, 50, 30, 10});
		p.game.score = 10;
		p.game.navigate("主菜单");
		assertArrayEquals(new int[] {90, 70, 50, 30, 10}, new ScoreStore().loadScores());
		p.game.score = 11;
		p.game.navigate("主菜单");
		assertArrayEquals(new int[] {90, 70, 50, 30, 11}, new ScoreStore().loadScores());
	}

	@Test
	public void theSaveFlagIsTheStageThatTheSaveWritesFirst() {
		Play p = Play.fresh();
		assertFalse(new GameStore().isSaved());
		p.quietPlay();
		p.game.stage = 3;
		assertTrue(new GameStore().saveGame(p.game));
		GameStore store = new GameStore();
		assertTrue(store.isSaved());
		p.game.stage = 1;
		store.loadStage(p.game);
		assertEquals(3, p.game.stage);
	}
}
