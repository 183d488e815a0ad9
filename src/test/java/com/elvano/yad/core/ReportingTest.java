/*
 * Checks each kind of event from the game's call to the signed post at TestCollector. Before each
 * test it writes an empty archive whose one entry names partner 1234 and points the app's
 * sourceDir at it. It then inits the shared SDK with gameId 7, opid 3, "1.2.0", "game-key",
 * DEFAULT and DEBUG, sets the collector to answer status 0 and clears earlier posts. next and
 * nextEvents also check the upload path and the sign. The tests cover lifecycle events, a recharge
 * with its envelope fields, model validation, ad, click, ulink and custom events, batching, and
 * rejection to disk. They also cover a plain JsonRequest, gyro and location gating, the partner id
 * and the build variant.
 */
package com.elvano.yad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.request.JsonRequest;
import com.elvano.yad.request.ParamMap;
import com.elvano.yad.request.Request;
import com.elvano.yad.response.Response;
import com.elvano.yad.util.AppUtils;
import com.elvano.yad.util.CPSIDUtils;
import com.elvano.yad.util.LocationHelper;
import com.elvano.yad.util.VersionUtils;
import com.google.gson.JsonObject;
import com.squareup.tape.QueueFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each kind of event, as a game reports it, reaching the collector. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	private final Identity player = new Identity("player-1", "s1", 5, "role-9");
	private EventCollectorCore core;
	private TestCollector collector;

	@Before
	public void startSdk() throws Exception {
		// the game's archive names its partner; the first init reads it
		archive("META-INF/cps_1234");
		core = TestCollector.initCore();
		collector = TestCollector.get();
		// The reply and the posts are reset, since earlier tests on the same collector may have
		// changed them.
		collector.reply = 0;
		collector.posts.clear();
	}

	private static void archive(String entry) throws Exception {
		File apk = File.createTempFile("game", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The entry has no content; only its name matters.
			zip.putNextEntry(new ZipEntry(entry));
		}
		// The application now reads its archive from this temporary file.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
	}

	private JsonObject next(String et) throws Exception {
		JsonObject data = collector.nextEvents(1).get(0);
		assertEquals(et, data.get("et").getAsString());
		return data;
	}

	private static String account(JsonObject data) {
		return data.getAsJsonObject("identity").get("account").getAsString();
	}

	@Test
	public void lifecycleEventsCarryTheirTypeAndPlayer() throws Exception {
		ExitCustom exit = new ExitCustom();
		exit.last_login = 1000L;
		core.openEvent(Collections.singletonMap("channel", "store"));
		core.registerEvent(player, null);
		core.activeEvent(player, null);
		core.loginEvent(player, null);
		core.levelEvent(player, null);
		core.exitEvent(player, exit);

		// The six events may arrive in several posts; nextEvents flattens their data arrays.
		List<JsonObject> events = collector.nextEvents(6);
		List<String> types = new ArrayList<String>();
		for (JsonObject data : events)
			types.add(data.get("et").getAsString());
		assertEquals(Arrays.asList("open", "register", "active", "login", "level", "exit"), types);
		assertEquals("store", events.get(0).getAsJsonObject("pr").get("channel").getAsString());
		// Open is built with a null identity, and Gson omits null fields by default, so the key is
		// absent.
		assertFalse(events.get(0).has("identity"));
		for (JsonObject data : events.subList(1, 6))
			assertEquals("player-1", account(data));
		// last_login reaches the collector inside pr.
		assertEquals(1000L, events.get(5).getAsJsonObject("pr").get("last_login").getAsLong());
	}

	@Test
	public void paymentTravelsInAnEnvelopeOfTheGame() throws Exception {
		core.payEvent(player, new Pay("order-1", 6.0f), null);

		JsonObject event = collector.next().event();
		TestCollector.assertSigned(event);
		// The values come from TestCollector.initCore: DEFAULT gives platformId 0, DEBUG gives
		// "debug", and source is Config.SDK_VERSION.
		assertEquals(7, event.get("gameId").getAsInt());
		assertEquals(3, event.get("opid").getAsInt());
		assertEquals("1.2.0", event.get("game_version").getAsString());
		assertEquals("game-key", event.get("key").getAsString());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
				event.get("bundle_id").getAsString());
		assertEquals(0, event.get("platformId").getAsInt());
		assertEquals("debug", event.get("debug").getAsString());
		assertEquals(Config.SDK_VERSION, event.get("source").getAsString());
		JsonObject data = event.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("recharge", data.get("et").getAsString());
		assertEquals("order-1", data.getAsJsonObject("pay").get("order_id").getAsString());
		// A delta of 0 holds because 6.0 is exact in a float.
		assertEquals(6.0f, data.getAsJsonObject("pay").get("money").getAsFloat(), 0);
		assertEquals("player-1", account(data));
	}

	@Test
	public void modelsRefuseMissingRequiredValues() {
		// An empty account and a null amount are each refused when the model is built.
		assertThrows(IllegalArgumentException.class, () -> new Identity("", "s1", 5, "role-9"));
		assertThrows(IllegalArgumentException.class, () -> new Pay("order-1", null));
	}

	@Test
	public void adViewAndClickCarryTheAd() throws Exception {
		ThirdpartyAd ad = new ThirdpartyAd();
		ad.thirdparty_ad_id = "ad-1";
		core.adviewEvent(player, ad, null);
		// The same ad object is reported twice and must appear in both events.
		core.adclickEvent(player, ad, null);

		List<JsonObject> events = collector.nextEvents(2);
		assertEquals("adview", events.get(0).get("et").getAsString());
		assertEquals("adclick", events.get(1).get("et").getAsString());
		for (JsonObject data : events)
			assertEquals("ad-1", data.getAsJsonObject("thirdparty_ad").get("thirdparty_ad_id").getAsString());
	}

	@Test
	public void appClickCarriesTheClick() throws Exception {
		ClickInfo click = new ClickInfo();
		click.click_event = "tap";
		click.click_pos_x = 12.0;
		// Only the event name and x are set; y stays unset.
		core.appclickEvent(player, click, null);

		JsonObject info = next("appclick").getAsJsonObject("click_info");
		assertEquals("tap", info.get("click_event").getAsString());
		assertEquals(12.0, info.get("click_pos_x").getAsDouble(), 0);
	}

	@Test
	public void ulinkClickCarriesTheLink() throws Exception {
		core.ulinkclickEvent(Collections.singletonMap("link", "u-1"), null);

		// The map given as the link ends up under ulink_info.
		assertEquals("u-1", next("ulinkclick").getAsJsonObject("ulink_info").get("link").getAsString());
	}

	@Test
	public void customEventGoesUnderItsOwnName() throws Exception {
		core.sendCustom("guild_join", player, Collections.singletonMap("guild", "g-1"));

		JsonObject data = next("guild_join");
		assertEquals("g-1", data.getAsJsonObject("pr").get("guild").getAsString());
		assertEquals("player-1", account(data));
	}

	@Test
	public void eventsQueuedTogetherLeaveInBundlesOfAtMostMax() throws Exception {
		collector.hold = new CountDownLatch(1);
		core.openEvent(null);
		// The open post is taken here, and the collector holds its reply, so the next events pile
		// up behind the blocked sender.
		collector.next(); // the sender now waits on the collector, while the rest queue up
		for (int i = 0; i < 2 * Config.MAX_BUNDLE_DATA_SIZE + 5; i++)
			core.levelEvent(player, null);
		collector.hold.countDown();

		List<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++)
			sizes.add(collector.next().event().getAsJsonArray("data").size());
		// 2 × 10 + 5 = 25 levels leave as bundles of 10, 10 and 5 once the hold is lifted.
		assertEquals(Arrays.asList(Config.MAX_BUNDLE_DATA_SIZE, Config.MAX_BUNDLE_DATA_SIZE, 5), sizes);
	}

	@Test
	public void batchRejectedByTheCollectorIsKeptOnDisk() throws Exception {
		collector.hold = new CountDownLatch(1);
		core.openEvent(null);
		collector.next();
		// Eleven levels fill one bundle of 10 and a second bundle of 1.
		for (int i = 0; i < Config.MAX_BUNDLE_DATA_SIZE + 1; i++)
			core.levelEvent(player, null);
		collector.reply = 1;
		collector.hold.countDown();

		// the open and the first of the batch's two requests are rejected; all three are kept
		collector.next();
		QueueFile queue = core.getQueueFileCache();
		TestCollector.awaitSize(queue, 3);
		// Cleared so these kept requests do not reach other tests sharing this queue.
		queue.clear();
	}

	@Test
	public void anyObjectPostsAsJson() throws Exception {
		ParamMap params = new ParamMap();
		params.put("game", "7 b");
		// The parameter "7 b" is URL-encoded by getUrl into the query "game=7+b", and the map
		// becomes the JSON body.
		JsonRequest request = JsonRequest.build(Request.Method.POST, collector.url, "v1/echo",
				params, null, Collections.singletonMap("level", 5));

		Response response = HttpHelper.sendRequest(request);
		assertEquals(200, (int) response.statusCode);
		// The collector's answer to reply 0 is {"status":0,"message":""}.
		assertTrue(response.strResponseBody.contains("\"status\":0"));
		TestCollector.Post post = collector.next();
		assertEquals("/v1/echo", post.path);
		assertEquals("game=7+b", post.query);
		assertEquals("application/json", post.contentType);
		assertEquals("{\"level\":5}", post.body);
	}

	@Test
	public void locationAndGyroscopeGoOnlyBehindThePermission() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.5);
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyroscope);
		// LocationHelper is restarted after the gyroscope is added. Without the location
		// permission, it must give no location.
		LocationHelper.init(app);
		assertNull(LocationHelper.getInstance().getLocation());

		// After the permission is granted, one gyro reading of 0.25, 0.5 and 0.75 is sent to
		// listeners.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(gyroscope, new float[] {0.25f, 0.5f, 0.75f}).build());
		core.openEvent(null);

		JsonObject operate = next("open").getAsJsonObject("operate");
		// geo_x is the longitude and geo_y the latitude, and both values are exact as floats.
		assertEquals(116.5f, operate.get("geo_x").getAsFloat(), 0);
		assertEquals(39.5f, operate.get("geo_y").getAsFloat(), 0);
		assertEquals(0.25f, operate.get("gyro_x").getAsFloat(), 0);
		assertEquals(0.75f, operate.get("gyro_z").getAsFloat(), 0);
	}

	@Test
	public void partnerIdComesFromTheArchiveElseZero() throws Exception {
		core.openEvent(null);
		// The archive entry cps_1234 gives the device cps_id 1234.
		assertEquals(1234, next("open").getAsJsonObject("device").get("cps_id").getAsInt());

		archive("META-INF/MANIFEST.MF");
		// An archive with no partner entry is read through the context AppUtils holds, and must
		// give "0".
		AppUtils.init(RuntimeEnvironment.getApplication());
		assertEquals("0", CPSIDUtils.getCpsId());
	}

	@Test
	public void buildIsRelease() {
		// The test build must count as release only.
		assertTrue(VersionUtils.isReleaseVersion());
		assertFalse(VersionUtils.isPreVersion());
		assertFalse(VersionUtils.isDebugVersion());
	}
}
