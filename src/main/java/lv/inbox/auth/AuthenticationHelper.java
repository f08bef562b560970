/*
 * Finds the app's active Android account and gets bearer tokens for it through AccountManager,
 * wrapping the asynchronous callbacks in RxJava 1 Observables. getAccount either starts account
 * creation when no account of the configured type exists, or passes Prefs a listener that can show
 * a picker dialog. Either way it then chains into getAccessToken before emitting the account.
 * Token reads try the "Bearer" token type first, then a token stored under the account type. The
 * active user name kept in Prefs is the state these paths share.
 */
package lv.inbox.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.rest.AuthorizationException;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;

import rx.Observable;
import rx.Subscriber;

public class AuthenticationHelper {
    public static final String TAG = AuthenticationHelper.class.getName();

    public Context context;
    /**
     * Used by the token methods, while invalidateAccessToken, getAccount and isValidAccount call
     * AccountManager.get(context) instead.
     */
    public final AccountManager accountManager;
    public Prefs prefs;
    public AppConf appConf;

    public AuthenticationHelper(Context context, Prefs prefs, AppConf appConf, AccountManager accountManager) {
        this.context = context;
        this.prefs = prefs;
        this.appConf = appConf;
        this.accountManager = accountManager;
    }

    public void invalidateAccessToken(String token) {
        // A null token is ignored without calling AccountManager.
        if (token == null) {
            return;
        }
        AccountManager.get(context)
                .invalidateAuthToken(appConf.getAccountType(), token);
    }

    public Account getCachedAccount() {
        // The stored name must still match an account of the configured type, ignoring case. The
        // Account is built from the stored spelling, and null is returned otherwise.
        if (this.prefs.getActiveUser() != null && isValidAccount(this.prefs.getActiveUser())) {
            return new Account(prefs.getActiveUser(), appConf.getAccountType());
        }
        return null;
    }

    public Observable<Account> getAccount(Activity activity) {
        // Nothing happens until subscription, and each subscription lists the accounts again and
        // builds its own listener.
        return Observable.create(subscriber -> {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(appConf.getAccountType());
            Prefs.SelectedAccountListener activeAccountListener = new Prefs.SelectedAccountListener() {
                @Override
                public void onAccountRecieved(Account account) {
                    prefs.setActiveUser(account.name);
                    // The account is emitted only after a token is obtained, and a token error
                    // ends this Observable with that error.
                    getAccessToken(account, activity).subscribe((String s) -> {
                        // If the stored active user changed in the meantime, the stored name wins:
                        // picking account "a" while Prefs now hold "b" emits Account "b" of the
                        // configured type.
                        if (prefs.getActiveUser() != null && !prefs.getActiveUser().equals(account.name)) {
                            subscriber.onNext(new Account(prefs.getActiveUser(), appConf.getAccountType()));
                        } else {
                            subscriber.onNext(account);
                        }
                        subscriber.onCompleted();
                    }, subscriber::onError);
                }

                @Override
                public void selectActiveAccount(Account[] accounts) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.select_account);

                    AccountArrayAdapter accountArrayAdapter = new AccountArrayAdapter(activity);
                    accountArrayAdapter.addAll(accounts);

                    // The dialog cannot be dismissed, so the user must choose. The picked name is
                    // saved here and again in onAccountRecieved.
                    builder.setAdapter(accountArrayAdapter, (dialog, i) -> {
                        Account account = accountArrayAdapter.getItem(i);
                        prefs.setActiveUser(account.name);
                        onAccountRecieved(account);
                    })
                            .setCancelable(false);
                    builder.create().show();
                }
            };

            // When no account of this type exists, AccountManager is asked to add one, with the
            // account type also passed as the token type. The new name and type are read from the
            // result bundle.
            if (accounts.length < 1) {
                accountManager.addAccount(appConf.getAccountType(), appConf.getAccountType(), null, null,
                        activity, (AccountManagerFuture<Bundle> future) -> {
                            try {
                                Bundle result = future.getResult();
                                String newAccountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                String newAccountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                                activeAccountListener.onAccountRecieved(new Account(newAccountName, newAccountType));
                            } catch (OperationCanceledException e) {
                                Log.e(TAG, "Account requesting canceled", e);
                                subscriber.onError(e);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while requesting account", e);
                                subscriber.onError(e);
                            }
                        }, null);
            } else {
                // When one or more accounts exist, Prefs decides through activeAccountListener
                // which account to use.
                prefs.getSelectedAccount(accounts, activeAccountListener);
            }
        });
    }

    public final String getCachedAccessToken(Account account) {
        // Reads only the cache and never contacts an authenticator. A null or empty value counts
        // as absent.
        String accessToken = accountManager.peekAuthToken(account, "Bearer");
        if (accessToken == null || accessToken.isEmpty()) {
            // Fall back to a token stored under the account type and store it as the Bearer token
            accessToken = accountManager.peekAuthToken(account, appConf.getAccountType());
            if (accessToken != null && !accessToken.isEmpty()) {
                // Copying the token under Bearer means the next call is answered by the first
                // peek.
                accountManager.setAuthToken(account, "Bearer", accessToken);
                return accessToken;
            } else {
                return null;
            }
        }
        return accessToken;
    }

    public String getAccessTokenBlocking(Account account) {
        String accessToken = getCachedAccessToken(account);
        if (accessToken == null) {
            // Wraps the checked AuthorizationException in a RuntimeException so callers need not
            // declare it.
            throw new RuntimeException(new AuthorizationException("access_token is null"));
        } else {
            return accessToken;
        }
    }

    public rx.Observable<String> getAccessTokenSync(Account account) {
        return rx.Observable.create(subscriber -> {
            try {
                // Runs on the subscribing thread and never prompts. A missing token reaches the
                // subscriber as an AuthorizationException.
                String accessToken = getCachedAccessToken(account);
                if (accessToken == null) {
                    throw new AuthorizationException("access_token is null");
                } else {
                    subscriber.onNext(accessToken);
                }
            } catch (Throwable e) {
                subscriber.onError(e);
            }

            subscriber.onCompleted();
        });
    }

    public rx.Observable<String> getAccessToken(Account account, Activity activity) {
        return rx.Observable.create(subscriber -> {
            try {
                String accessToken = accountManager.peekAuthToken(account, "Bearer");
                // Unlike getCachedAccessToken, an empty string counts as a token here, and a
                // fallback token is not copied under Bearer.
                if (accessToken == null) {
                    accessToken = accountManager.peekAuthToken(account, appConf.getAccountType());
                }
                if (accessToken != null) {
                    subscriber.onNext(accessToken);
                    subscriber.onCompleted();
                    return;
                }
                // On a cache miss AccountManager may show its UI on this activity, and because the
                // Handler is null the callback runs on the main thread.
                accountManager.getAuthToken(account, "Bearer", null, activity,
                        future -> {
                            String newAccessToken;
                            try {
                                newAccessToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                // The new token is saved in Prefs under the account name before it
                                // is emitted.
                                prefs.setAccessTokenForAccount(account.name, newAccessToken);
                                subscriber.onNext(newAccessToken);
                            } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                                subscriber.onError(e);
                            }
                        }, null);
            } catch (IllegalArgumentException e) {
                // The account no longer exists: clear the stored preferences and terminate
                if (e.getMessage().equals("no such account")) {
                    prefs.clear();
                    // The process ends right after Prefs are cleared, so the subscriber receives
                    // no terminal event.
                    System.exit(1);
                }
            }
        });
    }

    public rx.Observable<String> getAccessToken(Account account, Handler handler) {
        return rx.Observable.create((Subscriber<? super String> subscriber) -> {
            try {
                // This variant skips the cache peek and passes false, so no notification is raised
                // on authentication failure. The callback is delivered on the given handler.
                accountManager.getAuthToken(account, "Bearer", false,
                        future -> {
                            String newAccessToken;
                            try {
                                newAccessToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                prefs.setAccessTokenForAccount(account.name, newAccessToken);
                                subscriber.onNext(newAccessToken);
                            } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                                subscriber.onError(e);
                            }
                        }, handler);
            } catch (IllegalArgumentException e) {
                // An account that no longer exists is handled the same way as in the Activity
                // variant.
                if (e.getMessage().equals("no such account")) {
                    prefs.clear();
                    System.exit(1);
                }
            }
        });
    }

    public final boolean isValidAccount(String accountName) {
        // Accounts are listed again on each call. Matching ignores case, so "User" matches "user",
        // and a null name or an empty list gives false.
        Account[] accounts = AccountManager.get(context)
                .getAccountsByType(appConf.getAccountType());

        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(accountName)) {
                return true;
            }
        }
        return false;
    }
}
