/*
 * Sends one Request synchronously over HttpURLConnection. It copies the headers, writes
 * buildBody() as UTF-8 and returns a Response holding the status code and message. The body is
 * filled in only on 200. The callers in this package treat a null response or a non-200 status as
 * a network failure. I/O errors propagate as IOException.
 */
package com.elvano.yad.core;

import com.elvano.yad.request.Request;
import com.elvano.yad.response.Response;
import com.elvano.yad.util.DebugUtils;
import com.elvano.yad.util.MiscUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {

	public static Boolean DEBUG = false;

	public static Response sendRequest(Request request) throws IOException {

		Response response;
		// The URL and getBody() must be non-empty, although the bytes actually written come from
		// buildBody().
		if (request == null || MiscUtils.isEmpty(request.getUrl())
				|| MiscUtils.isEmpty(request.getBody()))
			throw new IllegalArgumentException("invalid argument! request: "
					+ request + " url: " + request.getUrl() + " json: "
					+ request.getBody());

		// The debug dump prints each header as key:value and shows null values as empty.
		if (DEBUG) {
			String strheaders = "[";
			Iterator<Map.Entry<String, String>> it = request.getHeaders()
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				strheaders += " "
						+ pair.getKey()
						+ ":"
						+ (pair.getValue() == null ? "" : pair
								.getValue());
			}
			strheaders += " ]";
			DebugUtils.println("--->>>" + " method: " + request.getMethod()
					+ " url: " + request.getUrl() + " body: "
					+ request.getBody() + " header: " + strheaders);
		}

		StringBuffer responseBody = new StringBuffer("");
		URL urladdr = new URL(request.getUrl());

		HttpURLConnection connection = (HttpURLConnection) urladdr
				.openConnection();
		connection.setRequestMethod(request.getMethod().name());

		Iterator<Map.Entry<String, String>> it = request.getHeaders()
				.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, String> pair = it.next();

			connection
					.setRequestProperty(pair.getKey(), pair.getValue());

		}

		// setDoOutput allows getOutputStream, which opens the connection. The later connect() call
		// is then ignored.
		connection.setDoOutput(true);
		byte[] outputInBytes = request.buildBody().getBytes("UTF-8");
		OutputStream stream = connection.getOutputStream();
		stream.write(outputInBytes);
		stream.close();

		connection.connect();

		// The input stream is obtained before the status code is read.
		InputStream inputStream = connection.getInputStream();
		int status = connection.getResponseCode();
		response = new Response();
		response.statusCode = status;
		response.strMessage = connection.getResponseMessage();

		if (status == HttpURLConnection.HTTP_OK) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			// readLine drops line breaks, so a multi-line body is joined without separators.
			while ((line = rd.readLine()) != null) {
				responseBody.append(line);
			}

			if (DEBUG)
				DebugUtils.println("<<<---" + " "
						+ connection.getResponseCode() + " response: "
						+ responseBody);
			// For any status other than 200, strResponseBody is left unset.
			response.strResponseBody = responseBody.toString();
		} else {
			if (DEBUG)
				DebugUtils.println("<<<---" + " !!! "
						+ connection.getResponseCode());
		}
		inputStream.close();

		return response;
	}

}
