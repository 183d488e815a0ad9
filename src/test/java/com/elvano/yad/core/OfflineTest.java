/*
 * Tests the disk queue. Each test uses the SDK started once per JVM against the loopback
 * TestCollector, with earlier posts cleared. It covers four things: events kept during an outage,
 * the disk sender meeting the outage again, delivery once the collector is back with fresh
 * envelope timestamps, and a malformed entry that must not block a valid one. The last test covers
 * a request rejected with a non-zero status, which is posted exactly DROPREQUEST_ERRORSENTCOUNT
 * times and then dropped.
 */
package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvano.yad.model.Identity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.tape.QueueFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What can't be sent waits in the disk queue, and QueueFileSender delivers it later. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	private final Identity player = new Identity("player-1", "s1", 5, "role-9");
	private EventCollectorCore core;
	private TestCollector collector;
	private QueueFile queue;

	@Before
	public void startSdk() throws Exception {
		core = TestCollector.initCore();
		collector = TestCollector.get();
		queue = core.getQueueFileCache();
		collector.posts.clear();
	}

	@Test
	public void keptOnDiskWhileDownThenDeliveredRefreshed() throws Exception {
		// DOWN makes the collector answer HTTP 503 to every post.
		collector.reply = TestCollector.DOWN;
		// each sender tries once, keeps its event on disk and pauses
		for (int i = 1; i <= 3; i++) {
			core.loginEvent(player, null);
			// Each login must add exactly one entry before the next is reported.
			TestCollector.awaitSize(queue, i);
			Thread.sleep(100);
		}
		core.levelEvent(player, null);
		assertEquals(4, queue.size());
		// The fourth event reaches disk with no post while the three senders pause, so there are 4
		// entries but only 3 posts.
		assertEquals(3, collector.posts.size());
		collector.posts.clear();

		// the disk sender meets the same outage, and puts back what it took
		new QueueFileSender(queue, 100L, TimeUnit.MILLISECONDS);
		collector.next();
		TestCollector.awaitSize(queue, 4);

		// Taken before the collector comes back, so every delivered ts must be no earlier. This
		// shows the envelopes are rebuilt at send time.
		long back = System.currentTimeMillis();
		collector.reply = 0;
		new QueueFileSender(queue, 100L, TimeUnit.MILLISECONDS);
		TestCollector.awaitSize(queue, 0);

		List<String> types = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			JsonObject event = collector.next().event();
			TestCollector.assertSigned(event);
			assertTrue(event.get("ts").getAsLong() >= back);
			types.add(event.getAsJsonArray("data").get(0).getAsJsonObject().get("et").getAsString());
		}
		// Sorted because the order of delivery is not checked.
		Collections.sort(types);
		assertEquals(Arrays.asList("level", "login", "login", "login"), types);
	}

	@Test
	public void malformedEntryDoesNotStopTheDiskSender() throws Exception {
		File file = File.createTempFile("queue", ".tape");
		// Deleted so QueueFile starts a new, empty file at this path.
		file.delete();
		file.deleteOnExit();
		QueueFile own = new QueueFile(file);
		// An unreadable entry ahead of a valid open request. Both must leave the queue, and the
		// open must still arrive.
		own.add("not a request".getBytes());
		own.add(new Gson().toJson(RequestBuilder.buildEventCollect(
				EventBuilder.getInstance().buildOpen(null))).getBytes());
		collector.reply = 0;
		new QueueFileSender(own, 100L, TimeUnit.MILLISECONDS);

		TestCollector.awaitSize(own, 0);
		assertEquals("open", collector.nextEvents(1).get(0).get("et").getAsString());
	}

	@Test
	public void rejectedRequestIsRetriedThenDropped() throws Exception {
		// A status of 1 is a rejection, not a network error.
		collector.reply = 1;
		core.saveToDisk(RequestBuilder.buildEventCollect(EventBuilder.getInstance().buildOpen(null)));
		new QueueFileSender(queue, 100L, TimeUnit.MILLISECONDS);
		TestCollector.awaitSize(queue, 0);

		// Exactly 3 posts, then none within 500 ms, so the request was dropped.
		for (int i = 0; i < Config.DROPREQUEST_ERRORSENTCOUNT; i++)
			collector.next();
		assertNull(collector.posts.poll(500, TimeUnit.MILLISECONDS));
	}
}
