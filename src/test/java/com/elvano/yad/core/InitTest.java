/*
 * Checks init: a null context is refused with IllegalArgumentException, and the first real init
 * starts with an empty disk queue and delivers an open event. A second init leaves the running
 * instance in place.
 */
package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elvano.yad.YAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@Test
	public void initRefusesNullContextThenStartsOnce() throws Exception {
		try {
			EventCollectorCore.init(null, 7, 3, "1.2.0", "game-key",
					YAD.PlatformID.DEFAULT, YAD.Debug.DEBUG);
			fail("a null context was taken");
		} catch (IllegalArgumentException expected) {
		}

		EventCollectorCore core = TestCollector.initCore();
		// Nothing is kept on disk after a fresh start.
		assertEquals(0, core.getQueueFileCache().size());
		core.openEvent(null);
		assertEquals("open", TestCollector.get().nextEvents(1).get(0).get("et").getAsString());

		// a second init logs and keeps the running SDK
		TestCollector.initCore();
		// The second init must return the same object, not a new one.
		assertSame(core, EventCollectorCore.getInstance());
	}
}
