/*
 * Performs one HttpRequest with Apache HttpClient and hands the request back to the TaskManager
 * queue. A request with neither a byte body nor a body stream goes as GET, otherwise as POST, with
 * the stream taking precedence over the bytes. Only a 200 reply is read: its body goes to
 * onResponse, then the request itself is enqueued and the queue woken so its handling continues
 * there. Other statuses and failures are thrown on unchanged, and whenever a client was created
 * its connection manager is shut down on the way out.
 */
package sdk.net.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import sdk.framework.core.log.Logger;
import sdk.framework.core.manager.TaskManager;
import sdk.framework.core.task.BaseTask;

public class HttpExecutor extends BaseTask {
	public HttpRequestBase currentRequest;
	public HttpClient httpClient;
	public HttpRequest request;

	public HttpExecutor(HttpRequest httpRequest) {
		super(0);
		this.request = httpRequest;
	}

	@Override
	public final int getType() {
		return -2147483639;
	}

	@Override
	public final void execute() {
		try {
			super.execute();
			// 10 is Android's background priority, so the transfer yields to foreground work.
			android.os.Process.setThreadPriority(10);
			if ((this.request == null) || (this.request.url == null)) {
				// Returns before any client exists, so nothing is sent or enqueued.
				return;
			}
			HttpResponse httpResponse;
			Logger.info("PushSdk", "-----------" + this.request.url + "-----------");
			this.httpClient = new DefaultHttpClient();
			if ((this.request.requestData == null)
					&& (this.request.bodyStream == null)) {
				HttpGet get = new HttpGet(URI.create(this.request.url));
				// Kept so dispose can abort the request in flight.
				this.currentRequest = get;
				httpResponse = this.httpClient.execute(get);
			} else {
				HttpPost post = new HttpPost(URI.create(this.request.url));
				this.currentRequest = post;
				if (this.request.bodyStream != null) {
					InputStream is = this.request.bodyStream;
					InputStreamEntity entity = new InputStreamEntity(is,
							this.request.bodyLength);
					post.setEntity(entity);
				} else {
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							this.request.requestData);
					InputStreamEntity entity = new InputStreamEntity(
							byteArrayInputStream, this.request.requestData.length);
					post.setEntity(entity);
				}

				httpResponse = this.httpClient.execute(post);
			}
			// Any other status, e.g. 204, counts as failure and skips both onResponse and the
			// enqueue.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new Exception("Http response code is : "
						+ httpResponse.getStatusLine().getStatusCode());
			}
			byte[] resData = EntityUtils.toByteArray(httpResponse.getEntity());

			this.request.onResponse(resData);
			// Enqueued only after onResponse has set success, so the queued request carries its
			// result.
			TaskManager.getInstance().enqueue(this.request);
			TaskManager.getInstance().wakeUp();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		} finally {
			HttpClient client = this.httpClient;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	public void cancel() {
		// Only sets the flag; aborting an in-flight request is done by dispose.
		cancelled = true;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	public void dispose() {
		super.dispose();
		if (this.currentRequest != null) {
			this.currentRequest.abort();
		}
		this.httpClient = null;
	}

	// passes checked exceptions on unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
