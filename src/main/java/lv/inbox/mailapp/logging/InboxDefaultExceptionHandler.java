/*
 * Handles an uncaught exception: it logs the crash, builds a GelfMessage through
 * CrashMessageBuilder, posts it as JSON to the configured GELF host on a background AsyncTask, and
 * then kills the process. setAccount can be called at any time before a crash to attach the
 * current account's name. The upstream handler passed in is invoked only when the HTTP send
 * throws.
 */
package lv.inbox.mailapp.logging;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.LinkedList;
import java.util.List;

import lv.inbox.http.client.http.Header;
import lv.inbox.http.client.http.Request;
import lv.inbox.http.client.http.UrlConnectionClient;
import lv.inbox.http.client.http.mime.TypedJson;
import lv.inbox.http.client.http.mime.TypedOutput;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;

public class InboxDefaultExceptionHandler implements UncaughtExceptionHandler {

	private static final String TAG = InboxDefaultExceptionHandler.class
			.getName();

	private final UncaughtExceptionHandler upstreamHandler;

	private final Context context;

	private Account account;

	private final AppConf appConf;

	public InboxDefaultExceptionHandler(Context context,
			UncaughtExceptionHandler upstreamHandler, AppConf appConf) {
		this.context = context;
		this.appConf = appConf;
		this.upstreamHandler = upstreamHandler;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {

		Log.e(TAG, throwable.getMessage(), throwable);

		// A RuntimeException that wraps a cause is reported as that cause. For example, a
		// RuntimeException wrapping an IOException sends the IOException's message and trace,
		// while the log call above keeps the original throwable.
		Throwable ex;
		try {
			if (throwable instanceof RuntimeException && throwable.getCause() != null) {
				ex = throwable.getCause();
			} else {
				ex = throwable;
			}
		} catch (Throwable e) {
			ex = throwable;
		}

		final GelfMessage message = makeMessage(ex);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// The user agent carries the app version code, and the client uses the default
				// message size limit.
				UrlConnectionClient client = new UrlConnectionClient(
						"InboxMailApp/" + AndroidUtils.getAppVerionCode(context),
						AppConf.DEFAULT_MAX_MESSAGE_SIZE);
				List<Header> headers = new LinkedList<Header>();
				headers.add(new Header("Content-Type", "application/json"));

				String jsonpayload = message.toJson();
				Log.d(TAG, "Sedning report, length: " + jsonpayload.length());

				TypedOutput requestBody = new TypedJson(jsonpayload);

				Request request = new Request("POST", appConf.getGELFHost(),
						headers, requestBody);

				// After a failed send, the upstream handler receives the original throwable, not
				// the unwrapped one.
				try {
					client.execute(request);
				} catch (Exception e) {
					upstreamHandler.uncaughtException(thread, throwable);
					Log.e(TAG, e.getMessage(), e);
				}
				endApplication();
				return null;
			}

			@Override
			protected void onPostExecute(Void nVoid) {
				endApplication();
			}
		}.execute();
	}

	private void endApplication() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	private GelfMessage makeMessage(Throwable throwable) {
		return new CrashMessageBuilder().setException(throwable)
						.setAccount(account)
						.setContext(context)
						.setAppConf(appConf).build();
	}
}
