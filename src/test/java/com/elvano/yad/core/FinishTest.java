/*
 * Checks finish while a sender is blocked. The collector holds the reply to open, while login and
 * level wait behind it. After finish, the exit event goes straight to the disk queue. Releasing
 * the hold lets the waiting events land there too, after exit, and nothing more is posted.
 */
package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvano.yad.model.Identity;
import com.google.gson.JsonObject;
import com.squareup.tape.QueueFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

	@Test
	public void finishKeepsWhatSendersHeldAndWhatComesAfterOnDisk() throws Exception {
		Identity player = new Identity("player-1", "s1", 5, "role-9");
		EventCollectorCore core = TestCollector.initCore();
		TestCollector collector = TestCollector.get();
		QueueFile queue = core.getQueueFileCache();
		// While this latch is up, the collector's handler records each post and then waits before
		// answering.
		collector.hold = new CountDownLatch(1);
		core.openEvent(null);
		collector.next(); // the sender now waits on the collector, holding what comes next
		core.loginEvent(player, null);
		core.levelEvent(player, null);

		core.finish();
		core.exitEvent(player, null);
		// Only the exit is on disk yet; login and level are still held by the blocked sender.
		assertEquals(1, queue.size());
		collector.hold.countDown();
		TestCollector.awaitSize(queue, 2);

		List<String> types = new ArrayList<String>();
		for (JsonObject event : TestCollector.kept(queue))
			for (int i = 0; i < event.getAsJsonArray("data").size(); i++)
				types.add(event.getAsJsonArray("data").get(i).getAsJsonObject().get("et").getAsString());
		assertEquals(Arrays.asList("exit", "login", "level"), types);
		// No post may follow within 500 ms, so nothing was sent after finish.
		assertNull(collector.posts.poll(500, TimeUnit.MILLISECONDS));
	}
}
