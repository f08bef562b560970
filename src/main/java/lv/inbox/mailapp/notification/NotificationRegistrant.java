/*
 * Obtains the Firebase messaging token and sends it, with the names of all accounts of the app's
 * account type, to the push API. Registration is a chain of asynchronous steps: the token fetch,
 * then the API call on the io scheduler, then, on completion, saving the token and the registered
 * flag before the listener is told. A failure at any step goes to the listener's onError and
 * leaves the stored preferences untouched.
 */
package lv.inbox.mailapp.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import lv.inbox.mailapp.rest.retrofit.PushApiService;
import lv.inbox.mailapp.util.AndroidUtils;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.mailapp.util.UserPrefs;

import rx.schedulers.Schedulers;

/**
 * Registers this device's push token with the push API for the app's accounts.
 */
public class NotificationRegistrant {

    public interface Factory {
        NotificationRegistrant create(Account account);
    }

    public interface RegistrationListener {
        void onRegistration(String regid);

        void onError(Throwable t);
    }

    private final Context context;
    private final Prefs prefs;
    private final UserPrefs userPrefs;
    private final PushApiService pushApiService;

    public NotificationRegistrant(Context context, Prefs prefs, UserPrefs userPrefs, PushApiService pushApiService) {
        this.context = context;
        this.prefs = prefs;
        this.userPrefs = userPrefs;
        this.pushApiService = pushApiService;
    }

    /**
     * Fetches the push token and registers it; the listener hears the outcome on a background
     * thread. On success the token is kept as the registration id and the account is marked
     * registered.
     */
    public void registerAsync(RegistrationListener listener) {
        // Without a service, the error is reported at once on the calling thread and no token is
        // fetched.
        if (pushApiService == null) {
            listener.onError(new IllegalStateException("No push API service"));
            return;
        }
        // Items emitted by the register call are ignored. Only completion counts as success, so a
        // call that ends in an error never reaches the saves.
        FirebaseMessaging.getInstance().getToken()
                .addOnFailureListener(listener::onError)
                .addOnSuccessListener(token -> pushApiService
                        .register(AndroidUtils.getGCMRegister(token, context, accountNames()))
                        .subscribeOn(Schedulers.io())
                        .subscribe(ignored -> {
                        }, listener::onError, () -> {
                            // The token is saved before the listener runs, so the listener can
                            // already read it from prefs.
                            prefs.setRegId(token);
                            userPrefs.setRegisteredWithGCM(true);
                            listener.onRegistration(token);
                        }));
    }

    private List<String> accountNames() {
        List<String> names = new ArrayList<>();
        // Collects every account of the app's type on the device, not just one, so a single
        // registration covers them all.
        for (Account account : AccountManager.get(context).getAccountsByType(new AppConf(context).getAccountType())) {
            names.add(account.name);
        }
        return names;
    }
}
