/*
 * Turns the values a game gives at init into the Event envelope, and each reported event into an
 * EventData. init starts LocationHelper, then replaces the single static instance. Game values are
 * kept as given, and the Device is built once from the context at that point. buildEvent stamps
 * the current time and turns the two enums into their values, giving null where an enum is null.
 * Every buildX method goes through build, which fills in a new id, the time, the IPv4 address and
 * the shared Device. It also adds the identity, the gyro and location reading, and the custom
 * object. Some methods then attach one extra section.
 */
package com.elvano.yad.core;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elvano.yad.YAD;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.Device;
import com.elvano.yad.model.Event;
import com.elvano.yad.model.EventData;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Operate;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.util.AppUtils;
import com.elvano.yad.util.CPSIDUtils;
import com.elvano.yad.util.LocationHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds the Event envelope from the init values and one EventData per reported event, with the
 * device, sensor and location sections.
 */
public class EventBuilder {
	// 客户端类型: Android
	private static final Integer APPTYPE_ANDROID = 1;

	/**
	 * Each init call replaces this. getInstance refuses to run before the first call.
	 */
	private static EventBuilder instance = null;

	private Integer gameId;
	private Integer opid;
	private String gameVersion;
	private String key;
	private String bundleId;
	private YAD.PlatformID platformId;
	private YAD.Debug debug;
	/**
	 * Taken once in the constructor, and the same object is set on every EventData. Its network
	 * type, operator and screen size therefore describe the device at init time.
	 */
	private Device device;

	/**
	 * The test init: no game values, the context that AppUtils holds.
	 */
	public static synchronized void init() {
		// All game values are null, so buildEvent reports null for platformId and debug.
		init(AppUtils.getAppContext(), null, null, null, null, null, null);
	}

	public static synchronized void init(Context context, Integer gameid,
			Integer opid, String gameversion, String key,
			YAD.PlatformID platformid, YAD.Debug debug) {
		// LocationHelper is started before the instance exists, because buildOperate calls
		// LocationHelper.getInstance on every build.
		LocationHelper.init(context);
		// The constructor dereferences context via getPackageName, so a null context fails here
		// with a NullPointerException.
		instance = new EventBuilder(context, gameid, opid, gameversion, key,
				platformid, debug);
	}

	public static EventBuilder getInstance() {
		if (instance == null) {
			// IllegalAccessError is an Error, so a catch of Exception around getInstance will not
			// stop it.
			throw new IllegalAccessError("EventBuilder has not been initialized!");
		}
		return instance;
	}

	private EventBuilder(Context context, Integer gameid, Integer opid,
			String gameversion, String key, YAD.PlatformID platformid,
			YAD.Debug debug) {
		this.gameId = gameid;
		this.opid = opid;
		this.gameVersion = gameversion;
		this.key = key;
		this.bundleId = context.getPackageName();
		this.platformId = platformid;
		this.debug = debug;
		this.device = buildDevice(context);
	}

	public Event buildEvent() {
		// ts is the moment the envelope is built, not the moment any of its events happened.
		return new Event(System.currentTimeMillis(), gameId, opid, gameVersion,
				key, APPTYPE_ANDROID, bundleId,
				platformId == null ? null : platformId.getValue(),
				debug == null ? null : debug.getValue());
	}

	public EventData buildOpen(Object custom) {
		// Open passes no identity, so no player is attached.
		return build("open", null, custom);
	}

	public EventData buildRegister(Identity identity, Object custom) {
		return build("register", identity, custom);
	}

	public EventData buildActive(Identity identity, Object custom) {
		return build("active", identity, custom);
	}

	public EventData buildLogin(Identity identity, Object custom) {
		return build("login", identity, custom);
	}

	public EventData buildLevel(Identity identity, Object custom) {
		return build("level", identity, custom);
	}

	public EventData buildRecharge(Identity identity, Pay pay, Object custom) {
		EventData data = build("recharge", identity, custom);
		data.setPay(pay);
		return data;
	}

	/**
	 * The ExitCustom is stored as the custom part, pr, like any other custom object.
	 */
	public EventData buildExit(Identity identity, ExitCustom custom) {
		return build("exit", identity, custom);
	}

	public EventData buildAdClick(Identity identity, ThirdpartyAd info,
			Object custom) {
		EventData data = build("adclick", identity, custom);
		data.setThirdpartyAd(info);
		return data;
	}

	public EventData buildAdView(Identity identity, ThirdpartyAd info,
			Object custom) {
		EventData data = build("adview", identity, custom);
		data.setThirdpartyAd(info);
		return data;
	}

	public EventData buildAppClick(Identity identity, ClickInfo info,
			Object custom) {
		EventData data = build("appclick", identity, custom);
		data.setClickInfo(info);
		return data;
	}

	public EventData buildUlinkClick(Object ulink, Object custom) {
		// A ulink click also carries no identity.
		EventData data = build("ulinkclick", null, custom);
		data.setUlinkInfo(ulink);
		return data;
	}

	public EventData buildCustom(String event, Identity identity, Object custom) {
		// The name is used as the event type unchecked, so a custom event may share a built-in
		// type such as "login".
		return build(event, identity, custom);
	}

	private EventData build(String et, Identity identity, Object custom) {
		// Each event gets its own random UUID and timestamp, and a fresh walk of the network
		// interfaces for the address.
		EventData data = new EventData(et, UUID.randomUUID().toString(),
				System.currentTimeMillis(), getIpAddress());
		data.setDevice(device);
		data.setIdentity(identity);
		data.setOperate(buildOperate());
		data.setPr(custom);
		return data;
	}

	private static Operate buildOperate() {
		LocationHelper helper = LocationHelper.getInstance();
		float[] gyro = helper.getGyro();
		if (gyro == null)
			gyro = new float[3];
		Location location = helper.getLocation();
		// Longitude becomes the first geo value and latitude the second. Both are cast from double
		// to float, and both are 0 without a fix.
		return new Operate(gyro[0], gyro[1], gyro[2],
				location == null ? 0 : (float) location.getLongitude(),
				location == null ? 0 : (float) location.getLatitude());
	}

	private static Device buildDevice(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null with no active network, and the network type is then null.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Integer.valueOf turns the partner id string into a number, for example "1234" into 1234.
		return new Device(null, null, null, Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID),
				Build.DEVICE, null, Build.MANUFACTURER, Build.MODEL,
				Build.VERSION.RELEASE,
				network == null ? null : network.getTypeName(),
				telephony.getNetworkOperatorName(), telephony.getNetworkOperator(),
				Locale.getDefault().getLanguage(), metrics.widthPixels,
				metrics.heightPixels, Integer.valueOf(CPSIDUtils.getCpsId()));
	}

	/**
	 * The first IPv4 address of the device that is not a loopback one, else null.
	 */
	private static String getIpAddress() {
		// Any exception while listing interfaces or addresses is printed and ends the search with
		// null.
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face
						.getInetAddresses())) {
					// Loopback and IPv6 addresses are skipped, and the first address left, in
					// enumeration order, is returned.
					if (!address.isLoopbackAddress()
							&& address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
