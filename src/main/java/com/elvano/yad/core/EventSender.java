/*
 * A worker thread that collects EventData from its blocking queue, groups it into requests via
 * RequestBuilder and posts them one by one through HttpHelper. The control markers PAUSE and
 * FINISH travel through the same queue as the data. threadStatus mirrors them so that add can
 * refuse new events immediately from the caller's thread. After a network failure the unsent
 * requests go to EventCollectorCore's disk queue and the thread pauses itself. Once the sleep ends
 * it returns to IDLE and accepts events again.
 */
package com.elvano.yad.core;

import com.google.gson.Gson;
import com.elvano.yad.model.EventData;
import com.elvano.yad.request.EventFormedRequest;
import com.elvano.yad.response.EventResp;
import com.elvano.yad.response.Response;
import com.elvano.yad.util.DebugUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EventSender extends Thread {
	public static boolean DEBUG = false;

	private static final String TAG = "EventSender";

	/**
	 * Holds EventData and EventSenderStatus markers mixed together. Any other object would fail
	 * the cast during classification.
	 */
	public LinkedBlockingQueue<Object> blockingQueue = new LinkedBlockingQueue<Object>();

	// 一次pull最长时长（秒）
	private static final int PULL_TIMEOUT = 180;

	/**
	 * Running totals: events taken from the queue and requests built from them.
	 */
	public int processedEventData = 0;
	public int processedJsonRequest = 0;

	/**
	 * Holds an EventSenderStatus ordinal. add reads it on caller threads while run and pause write
	 * it here, hence the atomic.
	 */
	private AtomicInteger threadStatus = new AtomicInteger(EventSenderStatus.IDLE.ordinal());

	private Gson gsonParser = new Gson();

	@Override
	public void run() {
		super.run();

		// Reused across loop passes and cleared at the start of each.
		List<Object> listdatas = new ArrayList<Object>();
		List<EventData> listeventdata = new ArrayList<EventData>();
		// Kept outside the send loop so that after a break it holds the index of the failing
		// request.
		int j = 0;

		while (true) {
			try {
				// PULL_TIMEOUT秒以内没有新数据，发送已经处理的数据
				Object header = blockingQueue.poll(PULL_TIMEOUT,
						TimeUnit.SECONDS);
				// The header was polled with a wait of up to PULL_TIMEOUT seconds. A null header
				// plus an empty queue yields an empty list.
				listdatas.clear();

				if (header != null)
					listdatas.add(0, header);

				// poll 所有数据（一次最多可取出 队列当时的数据量）
				for (Object data = blockingQueue.poll(); data != null; data = blockingQueue
						.poll()) {
					listdatas.add(data);
				}

				if (DEBUG)
					DebugUtils.println("blockingQueue: listdatas.size: "
							+ listdatas.size());

				// Nothing arrived within the timeout, so wait again.
				if (listdatas.size() == 0)
					continue;

				// 对数据分类
				boolean bpause = false;
				boolean bfinish = false;
				listeventdata.clear();
				// Markers take effect only after the whole batch is classified. Events drained
				// together with PAUSE or FINISH are therefore saved to disk, not posted.
				for (Object data : listdatas) {
					if (data instanceof EventSenderStatus) {
						if (data == EventSenderStatus.PAUSE) {
							bpause = true;
						} else if (data == EventSenderStatus.FINISH) {
							bfinish = true;
						}
					} else {
						listeventdata.add((EventData) data);
					}
				}

				processedEventData += listeventdata.size();

				// 构造发送列表
				List<EventFormedRequest> list = RequestBuilder
						.buildEventCollect(listeventdata);

				processedJsonRequest += list.size();

				// 处理异步指令
				if (bfinish) {
					// The batch is stored rather than sent, and returning ends the thread for
					// good.
					EventCollectorCore.getInstance().saveToDisk(list);
					return;
				}

				// After the sleep the status goes back to IDLE, so add accepts events again.
				if (bpause) {
					EventCollectorCore.getInstance().saveToDisk(list);
					try {
						Config.sleepAfterSendError();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					threadStatus.set(EventSenderStatus.IDLE.ordinal());
					continue;
				}

				// 尝试发送数据
				if (list.size() > 0) {
					boolean sendbreak = false;
					// Requests are posted strictly in order, and the first failure stops the rest.
					for (j = 0; j < list.size(); j++) {
						EventFormedRequest jsonrequest = list.get(j);

						try {
							Response response = HttpHelper
									.sendRequest(jsonrequest);
							if (response != null
									&& response.statusCode == HttpURLConnection.HTTP_OK) {
								EventResp eventresponse = gsonParser.fromJson(
										response.strResponseBody,
										EventResp.class);
								// A server-side error stops the batch without a pause; this request
								// and the rest of the batch go to the disk queue.
								if (eventresponse == null
										|| eventresponse.status != 0) {
									// 服务端返回错误，停止本批次发送
									EventCollectorCore.getInstance().saveToDisk(
											list.subList(j, list.size()));
									sendbreak = false;
									break;
								} else {
									sendbreak = false;
								}
							} else {
								// A null response or non-200 status counts as a network failure.
								sendbreak = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendbreak = true;
						}
						// 发送出错
						if (sendbreak) {
							break;
						}
					}

					// 发送出错后，将未发送的数据重新存入文件队列
					if (sendbreak) {
						// For example, with 3 requests and a failure at j = 1, one request is
						// removed from the head and the remaining 2, including the failed one, are
						// saved.
						int count = list.size();

						// 如果出错，先将已经发送的去除
						for (int i = 0; i < j && i < count; i++) {
							list.remove(0);
						}

						// 将未发到的数据，放入文件存储
						EventCollectorCore.getInstance().saveToDisk(list);

						// 暂停处理
						pause();
					}

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * The status is set before the marker is queued, so add refuses at once. The marker wakes the
	 * blocked poll.
	 */
	public void finish(){
		threadStatus.set(EventSenderStatus.FINISH.ordinal());
		blockingQueue.add(EventSenderStatus.FINISH);
	}

	/**
	 * Refuses while PAUSE or FINISH is set. Otherwise it offers to an unbounded
	 * LinkedBlockingQueue.
	 */
	public Boolean add(EventData eventdata) {
		if (DEBUG)
			DebugUtils.println("add eventdata to blockingQueue, queue size: "
					+ blockingQueue.size() + " threadStatus: " + threadStatus);

		int status = threadStatus.get();
		if(status==EventSenderStatus.FINISH.ordinal()
				|| status==EventSenderStatus.PAUSE.ordinal() ){
			return false;
		}
		return blockingQueue.offer(eventdata);
	}

	/**
	 * Called by run itself after a send error. The PAUSE marker is picked up on the next pass,
	 * which saves that batch and sleeps.
	 */
	public void pause() {
		threadStatus.set(EventSenderStatus.PAUSE.ordinal());
		blockingQueue.add(EventSenderStatus.PAUSE);
	}
}
