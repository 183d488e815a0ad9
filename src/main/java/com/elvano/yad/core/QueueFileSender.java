/*
 * Drains the shared disk QueueFile on its own single-thread schedule. Every lDelay, by default 180
 * seconds, a task removes entries one at a time, parses each back into an EventFormedRequest,
 * refreshes its timestamp and signature, and posts it. Network failures put the request back via
 * EventCollectorCore.saveToDisk and then sleep. Server-side rejections are re-queued with
 * errorSentCount raised until Config.DROPREQUEST_ERRORSENTCOUNT is reached, and then dropped.
 * Re-queued entries go to the tail, so the while loop meets them again in the same run as long as
 * the file is non-empty.
 */
package com.elvano.yad.core;

import com.google.gson.Gson;
import com.squareup.tape.QueueFile;
import com.elvano.yad.model.Event;
import com.elvano.yad.request.EventFormedRequest;
import com.elvano.yad.response.EventResp;
import com.elvano.yad.response.Response;
import com.elvano.yad.util.DebugUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QueueFileSender {
	public static boolean DEBUG = false;
	private static final String TAG = "QueueFileSender";
	/**
	 * 3 * 60 = 180 seconds with the default unit.
	 */
	private final static Long DEFAULT_DELAY = 3 * 60L; // 秒
	private final static TimeUnit DEFAULT_TIMEUNIT = TimeUnit.SECONDS;
	/**
	 * One thread per instance, so runs of this sender's drain task never overlap.
	 */
	private ScheduledExecutorService scheduledExecutor = Executors
			.newSingleThreadScheduledExecutor();

	private Long lDelay;
	private TimeUnit timeUnit;

	private QueueFile queueFile;

	private Gson gsonParser = new Gson();

	public QueueFileSender(QueueFile file) {
		this(file, null, null);
	}

	/**
	 * A null delay or unit falls back to the defaults. A null file is rejected before anything is
	 * scheduled.
	 */
	public QueueFileSender(QueueFile file, Long delay, TimeUnit timeunit) {
		if (delay == null)
			lDelay = DEFAULT_DELAY;
		else
			lDelay = delay;
		if (timeunit == null)
			timeUnit = DEFAULT_TIMEUNIT;
		else
			timeUnit = timeunit;

		if (file == null)
			throw new IllegalArgumentException("QueueFile can't be null!");

		queueFile = file;

		// The zero initial delay means the first drain starts right after construction. Each later
		// run starts lDelay after the previous one ends.
		scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// 如果队列中有数据
				while (queueFile.size() > 0) {
					try {
						byte[] byteRequest = null;
						// Peek and remove happen together under the queueFile lock, so another
						// sender locking the same file cannot take the same head. The entry is
						// gone before sending, and the failure paths re-add it.
						synchronized (queueFile) {
							byteRequest = queueFile.peek();
							queueFile.remove();
						}
						if (byteRequest != null) {
							EventFormedRequest formedrequest = gsonParser
									.fromJson(new String(byteRequest),
											EventFormedRequest.class);

							// calcSign runs after ts is replaced, so the signature is computed
							// over the new timestamp.
							refreshJsonRequest(formedrequest);

							boolean needsleep = false;
							try {
								Response response = HttpHelper
										.sendRequest(formedrequest);
								if (response != null
										&& response.statusCode == HttpURLConnection.HTTP_OK) {
									EventResp eventresponse = gsonParser
											.fromJson(response.strResponseBody,
													EventResp.class);
									if (eventresponse == null
											|| eventresponse.status != 0) {
										// For example, with a limit of 3, rejections one and two
										// re-queue the request and the third drops it.
										formedrequest.errorSentCount++;// 发送出错次数+1
										// 如果错误发送次数小于阈值，重新放入队列，第二次处理
										if (formedrequest.errorSentCount < Config.DROPREQUEST_ERRORSENTCOUNT) {
											EventCollectorCore.getInstance()
													.saveToDisk(formedrequest);
										}
									}
								} else {
									// Network failures never raise errorSentCount, so they never
									// drop a request.
									needsleep = true;
									// 没有发出去，重新放入队列
									EventCollectorCore.getInstance()
											.saveToDisk(formedrequest);
								}
							} catch (Exception e) {
								e.printStackTrace();
								DebugUtils
										.println("Exception got during sending. Sending procedure will sleep "
												+ Config.BADNETWORK_RESEND_DELAY
												+ " seconds");
								needsleep = true;
								// 没有发出去，重新放入队列
								EventCollectorCore.getInstance()
										.saveToDisk(formedrequest);
							}

							// The sleep happens on the executor thread and delays the rest of this
							// drain.
							if (needsleep) {
								try {
									Config.sleepAfterSendError();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (IOException e) {
						// A queue-file I/O error ends this run. The next one starts after lDelay.
						e.printStackTrace();
						break;
					} catch (RuntimeException e) {
						// A malformed entry is already off the queue; go on with the next one.
						e.printStackTrace();
					}
				}
			}
		}, 0, lDelay, timeUnit);
	}

	/**
	 * Rebuilds the timestamp and signature and writes them into the request's body.
	 */
	private void refreshJsonRequest(EventFormedRequest request) {
		// Parses the stored body into an Event, sets ts in milliseconds, recomputes the sign and
		// writes the JSON back into the request.
		Event event = gsonParser.fromJson(request.getBody(), Event.class);
		event.ts = System.currentTimeMillis();
		event.calcSign();
		request.fillBody(gsonParser.toJson(event));
	}

}
