/*
 * Checks that EffectManager drops finished effects from its list and from a save. An explosion is
 * drawn until it has run out and then a blood effect is added. The list is written with save and
 * read back with load through a byte array.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** EffectManager keeps only the effects still running, in its list and in a save. */
public class EffectManagerTest {
	@Test
	public void aSaveHoldsOnlyTheEffectsStillRunning() {
		Play p = Play.fresh();
		EffectManager effects = new EffectManager();
		effects.addExplosion(10, 100);
		for (int i = 0; i < 6; i++)
			effects.drawAll(p.g);
		effects.addBlood(20, 120);
		Vector list = (Vector) Play.get(effects, "effects");
		// After six draws the spent explosion is still listed. The save below skips it, and only
		// the next drawAll removes it from the list.
		assertEquals(2, list.size());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		effects.save(new DataOutputStream(bytes));
		EffectManager loaded = new EffectManager();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Vector back = (Vector) Play.get(loaded, "effects");
		assertEquals(1, back.size());
		Explosion blood = (Explosion) back.elementAt(0);
		assertEquals(Explosion.TYPE_BLOOD, blood.kind);
		assertEquals(20, blood.x);

		effects.drawAll(p.g);
		assertEquals(1, list.size());
	}
}
