/*
 * Keeps one flag per account in a private preferences file, keyed by the account's name.
 * isInitialized reads false until initialize has been called for that name, and the flag stays set
 * from then on.
 */
package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether ContactObservingImporter has made its first pass for an account, kept per account name.
 */
public class ContactImporterInit {
  private static final String PREFS_NAME = "contact_importer_init";

  private final SharedPreferences prefs;
  private final Account account;

  public ContactImporterInit(Context context, Account account) {
    this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    this.account = account;
  }

  public boolean isInitialized() {
    // Accounts of different types that share a name also share this flag.
    return prefs.getBoolean(account.name, false);
  }

  public void initialize() {
    prefs.edit().putBoolean(account.name, true).apply();
  }
}
