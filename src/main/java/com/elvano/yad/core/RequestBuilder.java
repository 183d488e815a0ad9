/*
 * Wraps EventData into EventFormedRequest objects aimed at one endpoint, EVENTCOLLECTOR_HOST plus
 * EVENTCOLLECTOR_CMD, sent by POST. Each request carries a fresh Event from EventBuilder holding
 * one or more data items. The list form splits a batch into chunks of at most
 * Config.MAX_BUNDLE_DATA_SIZE.
 */
package com.elvano.yad.core;

import com.elvano.yad.model.Event;
import com.elvano.yad.model.EventData;
import com.elvano.yad.request.EventFormedRequest;
import com.elvano.yad.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对不同的网络地址和事件，构造Request
 *
 */
public class RequestBuilder {

	// 创建上传数据请求的参数
	public static final Request.Method EVENTCOLLECTOR_METHOD = Request.Method.POST;
	/**
	 * Not final, so it can be reassigned; each build reads the current value.
	 */
	public static String EVENTCOLLECTOR_HOST = "http://api.example/";
	public static final String EVENTCOLLECTOR_CMD = "v2/upload_event";

	private static final String TAG = "RequestBuilder";

	/**
	 * 通用创建上传数据请求函数
	 */
	public static EventFormedRequest buildEventCollect(EventData eventdata) {
		// The single-event form, used when no in-memory sender accepts an event.
		Event event = EventBuilder.getInstance().buildEvent();
		event.addData(eventdata);
		return EventFormedRequest.buildFormed(
				EVENTCOLLECTOR_METHOD, EVENTCOLLECTOR_HOST, EVENTCOLLECTOR_CMD,
				null, null, event);
	}

	/**
	 * 批量数据的,通用创建上传数据请求函数
	 */
	public static List<EventFormedRequest> buildEventCollect(
			List<EventData> eventdata) {
		List<EventFormedRequest> listrequest = new ArrayList<EventFormedRequest>();

		// 批量请求，不能超过默认的数量
		int requestcount = eventdata.size() / Config.MAX_BUNDLE_DATA_SIZE;
		// Ceiling division. For example, 7 items with a bundle size of 3 give 7 / 3 = 2 plus 1 for
		// the remainder, so 3 requests holding 3, 3 and 1 items. An empty list yields no requests.
		if (eventdata.size() % Config.MAX_BUNDLE_DATA_SIZE != 0)
			requestcount++;

		// 遍历创建请求体
		for (int i = 0; i < requestcount; i++) {
			// 每次遍历，都在构造一个请求
			Event event = EventBuilder.getInstance().buildEvent();
			// The index guard skips the slots past the end in the last, partial chunk.
			for (int j = 0; j < Config.MAX_BUNDLE_DATA_SIZE; j++) {
				if (i * Config.MAX_BUNDLE_DATA_SIZE + j < eventdata.size())
					event.addData(eventdata.get(i * Config.MAX_BUNDLE_DATA_SIZE
							+ j));
			}
			listrequest.add(EventFormedRequest.buildFormed(
					EVENTCOLLECTOR_METHOD, EVENTCOLLECTOR_HOST,
					EVENTCOLLECTOR_CMD, null, null, event));
		}
		return listrequest;
	}

}
