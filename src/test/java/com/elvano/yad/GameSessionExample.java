/*
 * A runnable example of one player's session. It points the SDK at a collector, taken from the
 * yad.host property or a loopback default, and inits it with the game's values. It then reports,
 * in order, open, register, login, level, a recharge, an ad view, a click, a custom event and
 * exit. It waits three seconds before finish, so the background senders can post.
 */
package com.elvano.yad;

import com.elvano.yad.core.EventCollectorCore;
import com.elvano.yad.core.RequestBuilder;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The SDK's example: a game's part, reporting one player's session. Robolectric is its Android
 * host; start the collector first (python3 stubs/collector.py), then
 * mvn -q test -Dtest=GameSessionExample [-Dyad.host=http://host:port/]
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionExample {

	@Test
	public void reportOnePlayersSession() throws Exception {
		// The host is assigned before init and before any event is reported.
		RequestBuilder.EVENTCOLLECTOR_HOST = System.getProperty("yad.host", "http://127.0.0.1:8765/");
		EventCollectorCore.init(RuntimeEnvironment.getApplication(), 1001, 42, "1.0.3",
				"demo-key", YAD.PlatformID.DEFAULT, YAD.Debug.DEBUG);
		EventCollectorCore yad = EventCollectorCore.getInstance();
		// The account must not be empty; Identity refuses an empty one.
		Identity player = new Identity("player-1", "s1", 2, "role-1");

		yad.openEvent(null);
		yad.registerEvent(player, null);
		yad.loginEvent(player, null);
		yad.levelEvent(player, null);
		// Money is required; Pay refuses null money.
		yad.payEvent(player, new Pay("order-1", 6.0f), null);
		ThirdpartyAd ad = new ThirdpartyAd();
		ad.thirdparty_ad_id = "ad-1";
		ad.is_finished = 1;
		yad.adviewEvent(player, ad, null);
		ClickInfo click = new ClickInfo();
		click.click_event = "start_button";
		click.click_pos_x = 540.0;
		click.click_pos_y = 1200.0;
		yad.appclickEvent(player, click, null);
		// The custom name becomes the event type, and the map becomes pr.
		yad.sendCustom("tutorial_done", player, Collections.singletonMap("step", 5));
		yad.exitEvent(player, new ExitCustom());

		Thread.sleep(3000); // the senders post in the background
		// Per FinishTest, finish keeps whatever is still pending on disk rather than posting it.
		// Without the sleep, later events may stay queued.
		yad.finish();
	}
}
