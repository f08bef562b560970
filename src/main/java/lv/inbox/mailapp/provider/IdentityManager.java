/*
 * Provides the account's Identity from a TTL cache, fetching it from the REST client on a
 * background AsyncTask when the cache has no usable entry. getIdentity calls the listener directly
 * on a cache hit, or later from onPostExecute after a fetch, so callers must handle both immediate
 * and deferred callbacks. Entries are keyed by account name, and clearCache drops that key so the
 * next call fetches again.
 */
package lv.inbox.mailapp.provider;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import lv.inbox.mailapp.rest.MailRestClient;
import lv.inbox.mailapp.rest.model.Identity;
import lv.inbox.mailapp.rest.model.RestResultOfIdentity;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.TTLCache;

public class IdentityManager {

	private final TTLCache<Identity> cache;

	private final Account account;

	private final MailRestClient restClient;

	private final Prefs prefs;

	public interface IdentityResultListener {
		public void onIdentityRecieved(Identity identity);
	}

	public IdentityManager(Account account, MailRestClient restClient,
			Prefs prefs, TTLCache<Identity> cache) {
		this.restClient = restClient;
		this.prefs = prefs;
		this.cache = cache;
		this.account = account;
	}

	public void getIdentity(final IdentityResultListener listener) {
		Identity identity = cache.get(getKey());
		// A cached identity that reports itself empty is treated like a miss and fetched again.
		if (identity == null || identity.isEmpty()) {
			new AsyncFetchSig(new IdentityResultListener() {
				@Override
				public void onIdentityRecieved(Identity identity) {
					Log.d("lv.inbox.mailapp.provider.IdentityManager", "Identity AsyncFetchSig: " + identity);
					listener.onIdentityRecieved(identity);
					// Both successful results and the empty Identity built on error are stored for
					// 86,400,000 ms, which is 24 hours. The listener is told before the cache is
					// updated.
					if (identity != null) {
						cache.put(getKey(), identity, 86400000L); // Expire in 24 hours
					}
				}
			}, restClient).execute();
		} else {
			listener.onIdentityRecieved(identity);
		}
	}

	public void clearCache() {
		cache.remove(getKey());
	}

	private String getKey() {
		return "identity." + account.name;
	}

	private static class AsyncFetchSig extends
			AsyncTask<Void, Void, RestResultOfIdentity> {

		private final IdentityResultListener onResult;
		private final MailRestClient restClient;

		public AsyncFetchSig(IdentityResultListener onResult,
				MailRestClient restClient) {
			this.onResult = onResult;
			this.restClient = restClient;
		}

		@Override
		protected RestResultOfIdentity doInBackground(Void... ignore) {
			return restClient.getIdentity();
		}

		@Override
		protected void onPostExecute(RestResultOfIdentity result) {
			if (result.isError()) {
				onResult.onIdentityRecieved(new Identity());
			} else {
				onResult.onIdentityRecieved(result.getResult());
			}
		}
	}
}
