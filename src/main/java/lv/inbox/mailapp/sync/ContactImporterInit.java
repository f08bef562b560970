package lv.inbox.mailapp.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the contact importer has made its first pass for an account.
 */
public class ContactImporterInit {

  private static final String PREFS = "contact_importer_init";

  private final SharedPreferences prefs;
  private final Account account;

  public ContactImporterInit(Context context, Account account) {
    this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    this.account = account;
  }

  public boolean isInitialized() {
    return prefs.getBoolean(account.name, false);
  }

  public void initialize() {
    prefs.edit().putBoolean(account.name, true).apply();
  }
}
