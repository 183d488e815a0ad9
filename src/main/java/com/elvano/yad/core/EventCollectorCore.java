/*
 * Turns app events into EventData through EventBuilder and hands each one to the first of several
 * EventSender threads that will take it. When every sender refuses, because it is paused or
 * finished, the event becomes a single-event request and is appended as JSON to a disk-backed
 * QueueFile. QueueFileSender drains that file on a schedule. One of the init methods must run
 * before getInstance. The senders call back into getInstance().saveToDisk from their own threads,
 * so this one QueueFile is shared by the caller, every EventSender and every QueueFileSender.
 */
package com.elvano.yad.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.tape.QueueFile;
import com.elvano.yad.YAD;
import com.elvano.yad.model.ClickInfo;
import com.elvano.yad.model.EventData;
import com.elvano.yad.model.ExitCustom;
import com.elvano.yad.model.Identity;
import com.elvano.yad.model.Pay;
import com.elvano.yad.model.ThirdpartyAd;
import com.elvano.yad.request.EventFormedRequest;
import com.elvano.yad.util.AppUtils;
import com.elvano.yad.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EventCollectorCore {
	private static final String TAG = "EventCollectorCore";

	/**
	 * Only gates the debug print of the cache queue size during construction.
	 */
	public static Boolean DEBUG = false;
	/**
	 * Name of the queue file under the app's files directory. Both public constructors pass a null
	 * cache file, so this name is the one used.
	 */
	private static final String DEFAULT_CACHE_FILE = "cache_28a1calkcc1";

	private EventBuilder eventBuilder;
	private Context appContext;
	private QueueFile queueFileCache;

	/**
	 * Default counts used when the private constructor gets nulls: three in-memory sender threads
	 * and one disk-queue sender.
	 */
	private int requestSenderCount = 3;
	private int queuefileSenderCount = 1;

	private EventSender[] eventSenders;
	private QueueFileSender[] queueFileSenders;

	/**
	 * Set once by either init; getInstance throws IllegalAccessError until then.
	 */
	private static EventCollectorCore instance = null;

	/**
	 * The test init: the instance takes the context that AppUtils holds.
	 */
	public static synchronized void init() {
		// 检查是否是在测试环境中
		Config.ensureTesting();

		// 防止重复初始化
		if (instance != null) {
			// Unlike the app init below, which only logs and returns, this variant throws on a
			// second call.
			throw new IllegalAccessError("YAD has already been initialized!");
		}

		// EventBuilder must be initialised before construction, since the constructor reads
		// EventBuilder.getInstance().
		EventBuilder.init();

		instance = new EventCollectorCore();
	}

	public static synchronized void init(Context context, Integer gameid,
			Integer opid, String gameversion, String key,
			YAD.PlatformID platformid, YAD.Debug debug) {
		// 防止重复初始化
		if (instance != null) {
			Log.e(TAG, "YAD has already been initialized!");
			return;
		}

		if (context == null)
			throw new IllegalArgumentException("context: " + context);

		// Only the application context is passed on, so the singleton does not keep a short-lived
		// caller Context alive.
		AppUtils.init(context.getApplicationContext());
		EventBuilder.init(context.getApplicationContext(), gameid, opid,
				gameversion, key, platformid, debug);

		// Runs last because the constructor depends on AppUtils and EventBuilder being initialised
		// just above.
		instance = new EventCollectorCore(context.getApplicationContext());
	}

	public static EventCollectorCore getInstance() {
		if (instance == null) {
			throw new IllegalAccessError(
					"EventColllector has not been initialized!");
		}
		return instance;
	}

	/**
	 * Takes its context from AppUtils, so AppUtils must already hold one.
	 */
	public EventCollectorCore() {
		this(AppUtils.getAppContext(), null, null, null);
	}

	public EventCollectorCore(Context context) {
		this(context, null, null, null);
	}

	/**
	 * A null argument falls back to DEFAULT_CACHE_FILE, requestSenderCount or queuefileSenderCount
	 * respectively.
	 */
	private EventCollectorCore(Context context, String cachefile,
			Integer sendercount, Integer filesendercount) {
		appContext = context.getApplicationContext();
		eventBuilder = EventBuilder.getInstance();

		if (cachefile == null)
			cachefile = DEFAULT_CACHE_FILE;

		// 初始化文件缓存队列
		String filePath = appContext.getFilesDir().getPath() + "/" + cachefile;
		File file = new File(filePath);
		// If opening the file throws, the error is only printed and queueFileCache stays null.
		// QueueFileSender's constructor then rejects it with IllegalArgumentException.
		try {
			queueFileCache = new QueueFile(file);
			if (DEBUG)
				DebugUtils.println("queueFileCache.size: "
						+ queueFileCache.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (sendercount == null)
			sendercount = requestSenderCount;

		// 初始化数据发送Sender
		eventSenders = new EventSender[sendercount];
		// Each thread starts at once and blocks on its own queue until events arrive.
		for (int i = 0; i < eventSenders.length; i++) {
			EventSender sender = new EventSender();
			sender.start();
			eventSenders[i] = sender;
		}

		if (filesendercount == null)
			filesendercount = queuefileSenderCount;

		// 初始化缓存数据发送功能
		queueFileSenders = new QueueFileSender[filesendercount];
		// All file senders share one QueueFile. Each schedules its own drain task inside its
		// constructor, so no start call is needed here.
		for (int i = 0; i < queueFileSenders.length; i++) {
			QueueFileSender sender = new QueueFileSender(queueFileCache);
			queueFileSenders[i] = sender;
		}
	}

	/**
	 * Only the EventSender threads are signalled. Each writes its pending batch to disk and then
	 * leaves its run loop.
	 */
	public void finish() {
		for (int i = 0; i < eventSenders.length; i++) {
			eventSenders[i].finish();
		}
	}

	public void openEvent(Object custom) {
		EventData data = eventBuilder.buildOpen(custom);
		send(data);
	}

	public void registerEvent(Identity identity, Object custom) {
		EventData data = eventBuilder.buildRegister(identity, custom);
		send(data);
	}

	public void activeEvent(Identity identity, Object custom) {
		EventData data = eventBuilder.buildActive(identity, custom);
		send(data);
	}

	public void loginEvent(Identity identity, Object custom) {
		EventData data = eventBuilder.buildLogin(identity, custom);
		send(data);
	}

	public void levelEvent(Identity identity, Object custom) {
		EventData data = eventBuilder.buildLevel(identity, custom);
		send(data);
	}

	public void payEvent(Identity identity, Pay payinfo, Object custom) {
		EventData data = eventBuilder.buildRecharge(identity, new Pay(payinfo),
				custom);
		send(data);
	}

	public void exitEvent(Identity identity, ExitCustom custom) {
		EventData data = eventBuilder.buildExit(identity, custom);
		send(data);
	}

	public void adclickEvent(Identity identity, ThirdpartyAd info,
			Object custom) {
		EventData data = eventBuilder.buildAdClick(identity, info, custom);
		send(data);
	}

	public void adviewEvent(Identity identity, ThirdpartyAd info, Object custom) {
		EventData data = eventBuilder.buildAdView(identity, info, custom);
		send(data);
	}

	public void appclickEvent(Identity identity, ClickInfo info, Object custom) {
		EventData data = eventBuilder.buildAppClick(identity, info, custom);
		send(data);
	}

	public void ulinkclickEvent(Object ulink, Object custom) {
		EventData data = eventBuilder.buildUlinkClick(ulink, custom);
		send(data);
	}

	public void sendCustom(String event, Identity identity, Object custom) {
		EventData data = eventBuilder.buildCustom(event, identity, custom);
		send(data);
	}

	/**
	 * Prefers an in-memory sender. If none accepts, the event goes straight to the disk queue,
	 * wrapped alone in a request.
	 */
	private void send(EventData eventdata) {
		boolean added = dispatchToRequestSender(eventdata);
		if (!added) {
			EventFormedRequest request = RequestBuilder
					.buildEventCollect(eventdata);
			saveToDisk(request);
		}
	}

	/**
	 * First fit in array order: sender 0 takes every event while it accepts, and later senders get
	 * events only when earlier ones refuse. For example, with sender 0 paused an event lands on
	 * sender 1.
	 */
	private boolean dispatchToRequestSender(EventData eventdata) {
		for (int i = 0; i < eventSenders.length; i++) {
			EventSender eventSender = eventSenders[i];
			if (eventSender.add(eventdata)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null request is ignored. Otherwise Gson serialises it and the bytes, in the platform
	 * default charset, are appended as one queue entry. On IOException the trace is printed and
	 * the request is not stored.
	 */
	public void saveToDisk(EventFormedRequest request) {
		if (request == null)
			return;
		try {
			queueFileCache.add(new Gson().toJson(request).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty list does nothing. Each request becomes its own queue entry, in list order.
	 */
	public void saveToDisk(List<EventFormedRequest> requestlist) {
		if (requestlist == null || requestlist.size() == 0)
			return;
		for (EventFormedRequest eventFormedRequest : requestlist) {
			saveToDisk(eventFormedRequest);
		}
	}

	public QueueFile getQueueFileCache() {
		return queueFileCache;
	}
}
