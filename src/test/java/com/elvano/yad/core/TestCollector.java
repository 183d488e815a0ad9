package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvano.yad.YAD;
import com.elvano.yad.model.Event;
import com.elvano.yad.request.EventFormedRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.tape.QueueFile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The tests' own collector on loopback: records every request and answers with the status it is
 * set to, or with HTTP 503 while down; while hold is up, it answers nothing.
 */
public class TestCollector {
	public static final int DOWN = 503;

	public static class Post {
		public String path;
		public String query;
		public String contentType;
		public String body;

		/** The Event that the form field data carries. */
		public JsonObject event() {
			assertTrue(body, body.startsWith("data="));
			return JsonParser.parseString(
					URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8))
					.getAsJsonObject();
		}
	}

	private static TestCollector instance;

	public final LinkedBlockingQueue<Post> posts = new LinkedBlockingQueue<Post>();
	public volatile int reply = 0;
	public volatile CountDownLatch hold = new CountDownLatch(0);
	public final String url;

	private TestCollector() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Starts once per test JVM and points the SDK at it. */
	public static synchronized TestCollector get() throws IOException {
		if (instance == null)
			instance = new TestCollector();
		RequestBuilder.EVENTCOLLECTOR_HOST = instance.url;
		return instance;
	}

	/** The game's init, against this collector; only the first call of a JVM starts the SDK. */
	public static EventCollectorCore initCore() throws IOException {
		get();
		EventCollectorCore.init(RuntimeEnvironment.getApplication(), 7, 3, "1.2.0", "game-key",
				YAD.PlatformID.DEFAULT, YAD.Debug.DEBUG);
		return EventCollectorCore.getInstance();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Post post = new Post();
		post.path = exchange.getRequestURI().getPath();
		post.query = exchange.getRequestURI().getRawQuery();
		post.contentType = exchange.getRequestHeaders().getFirst("Content-type");
		try (InputStream in = exchange.getRequestBody()) {
			post.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		posts.add(post);
		try {
			hold.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (reply == DOWN) {
			exchange.sendResponseHeaders(DOWN, -1);
		} else {
			byte[] answer = ("{\"status\":" + reply + ",\"message\":\"\"}").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}

	public Post next() throws InterruptedException {
		Post post = posts.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request reached the collector", post);
		return post;
	}

	/**
	 * The events of the next posts, until there are count of them; each post must be a signed
	 * upload.
	 */
	public List<JsonObject> nextEvents(int count) throws InterruptedException {
		List<JsonObject> events = new ArrayList<JsonObject>();
		while (events.size() < count) {
			Post post = next();
			assertEquals("/" + RequestBuilder.EVENTCOLLECTOR_CMD, post.path);
			JsonObject event = post.event();
			assertSigned(event);
			for (JsonElement data : event.getAsJsonArray("data"))
				events.add(data.getAsJsonObject());
		}
		assertEquals(count, events.size());
		return events;
	}

	public static void assertSigned(JsonObject event) {
		Event expected = new Event();
		expected.ts = event.get("ts").getAsLong();
		expected.gameId = event.get("gameId").getAsInt();
		expected.calcSign();
		assertEquals(expected.sign, event.get("sign").getAsString());
	}

	public static void awaitSize(QueueFile queue, int size) throws InterruptedException {
		for (int i = 0; i < 100 && queue.size() != size; i++)
			Thread.sleep(100);
		assertEquals(size, queue.size());
	}

	/** The Events of the requests kept in the disk queue, in their order. */
	public static List<JsonObject> kept(QueueFile queue) throws IOException {
		List<JsonObject> events = new ArrayList<JsonObject>();
		queue.forEach((in, length) -> {
			EventFormedRequest request = new Gson().fromJson(
					new String(in.readNBytes(length)), EventFormedRequest.class);
			events.add(JsonParser.parseString(request.getBody()).getAsJsonObject());
		});
		return events;
	}
}
