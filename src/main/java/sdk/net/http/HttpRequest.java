/*
 * Describes one HTTP call for HttpExecutor: a URL, an optional byte body or body stream with its
 * length, and a success flag set from the reply.
 */
package sdk.net.http;

import java.io.IOException;
import java.io.InputStream;

import sdk.framework.core.log.Logger;
import sdk.framework.core.task.TaskEvent;

public abstract class HttpRequest extends TaskEvent {
	String url;
	byte[] requestData;
	InputStream bodyStream;
	long bodyLength;
	public boolean success;

	public HttpRequest(String url) {
		Logger.info("PushSdk", "http url:" + url);
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public void onResponse(byte[] responseData) throws IOException {
		// Reset first, so a null reply or one shorter than 7 bytes leaves the request failed.
		this.success = false;

		if (responseData != null) {
			Logger.info("PushSdk", "http:responseData: " + new String(responseData));

			Logger.debug("http:responseData:--- ", new String(responseData));

			// the reply counts as successful when it carries "ok" at offset 5
			if ((responseData.length >= 7) && (responseData[5] == 111)
					&& (responseData[6] == 107))
				this.success = true;
		}
	}
}
