package lv.inbox.mailapp.rest;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.gson.Gson;

import lv.inbox.mailapp.rest.model.RestResource;
import lv.inbox.mailapp.rest.model.RestResult;
import lv.inbox.mailapp.rest.model.RestResultOfMessage;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.SimpleCache;

/**
 * Loads one message by URI, delivering a cached copy when one exists and caching every successful
 * network result. The remote-images flag is stamped onto every result it delivers, whether cached
 * or fresh.
 */
public class MessageLoader extends AsyncTaskLoader<RestResultOfMessage> {
    private static final String TAG = MessageLoader.class.getName();

    private RestResultOfMessage mData;
    private final MailRestClient mailService;
    private final String resource;
    private final RestResource restResource;

    private final boolean remoteImages;
    private SimpleCache cache;
    private final Gson gson = new Gson();

    public MessageLoader(Context context, String resource, AppConf appConf, boolean remoteImages) {
        super(context);
        this.remoteImages = remoteImages;
        restResource = new RestResource(appConf, null, null);
        mailService = new MailRestClient(restResource, context.getApplicationContext());
        this.resource = resource;

        mData = new RestResultOfMessage();
    }

    @Override
    public RestResultOfMessage loadInBackground() {
        Log.d(TAG, "Loading in background");
        try {
            // On any failure mData keeps its previous value, which starts as an empty
            // RestResultOfMessage, so the caller still gets a result object.
            mData = mailService.getMessageByUri(resource);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Only successful results are written, so a failed load never replaces a good cached copy.
        if (mData.isResult()) {
            writeCache(resource, mData);
        }
        return mData;
    }


    @Override
    public void deliverResult(RestResultOfMessage data) {
        data.setShowRemoteImages(remoteImages);
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
        } else {
            RestResultOfMessage oldData = mData;
            mData = data;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }

            // At this point we can release the resources associated with
            // 'oldData' if needed; now that the new result is delivered we
            // know that it is no longer in use.
            if (oldData != null && oldData != data) {
                releaseResources(oldData);
            }
        }
    }

    /**
     * Starts an asynchronous load of the message data. When the result is ready the callbacks
     * will be called on the UI thread. If a cached result exists for the resource it is
     * passed to the callbacks immediately.
     * <p/>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {

        // A cache hit is delivered without forceLoad, so no network request is made while a cached
        // copy exists.
        RestResultOfMessage oldCache = readCache(resource);
        if (oldCache != null) {
            Log.d(TAG, "Cache hit by key=" + resource);
            deliverResult(oldCache);
        } else {
            Log.d(TAG, "Cache miss by key=" + resource);
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(RestResultOfMessage data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Helper function to take care of releasing resources associated with an
     * actively loaded data set.
     */
    private void releaseResources(RestResultOfMessage oldData) {
        // Nothing to release for this data.
    }


    /**
     * Created on first use because it needs getContext(). The cache is tied to the user who is
     * active at that moment.
     */
    private SimpleCache getCache() {
        if (cache == null) {
            cache = new SimpleCache(getContext(), TAG, new Prefs(getContext()).getActiveUser());
        }
        return cache;
    }

    private void writeCache(String name, RestResult data) {
        getCache().writeCache(name, data);
    }

    private RestResultOfMessage readCache(String name) {
        return getCache().readCache(name, RestResultOfMessage.class);
    }

    /**
     * Uses the same TAG namespace as getCache, but with no user.
     */
    public static void clearCache(Context context) {
        new SimpleCache(context, TAG, null).clearByPrefix();
    }
}
