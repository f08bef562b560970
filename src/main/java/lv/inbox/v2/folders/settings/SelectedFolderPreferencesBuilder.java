/*
 * Carries an Account and a folder name into a SelectedFolderPreferences fragment through a Bundle.
 * The constructor stores them under "account" and "folderName", and build attaches that Bundle.
 * injectArguments, called later on the fragment, checks each key and passes the values to
 * setFolderName and setAccount.
 */
package lv.inbox.v2.folders.settings;

import android.accounts.Account;
import android.os.Bundle;

import androidx.annotation.NonNull;

public final class SelectedFolderPreferencesBuilder {
  private final Bundle mArguments = new Bundle();

  public SelectedFolderPreferencesBuilder(@NonNull Account account, @NonNull String folderName) {
    this.mArguments.putParcelable("account", account);
    this.mArguments.putString("folderName", folderName);
  }

  @NonNull
  public static SelectedFolderPreferences newSelectedFolderPreferences(@NonNull Account account,
      @NonNull String folderName) {
    return new SelectedFolderPreferencesBuilder(account, folderName).build();
  }

  @NonNull
  public Bundle buildBundle() {
    return new Bundle(this.mArguments);
  }

  public static final void injectArguments(@NonNull SelectedFolderPreferences fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
    } else {
      // folderName is checked and set before account. When both keys are missing, the error names
      // folderName. When only account is missing, the exception comes after setFolderName has
      // already run.
      if (!args.containsKey("folderName")) {
        throw new IllegalStateException("required argument folderName is not set");
      } else {
        fragment.setFolderName(args.getString("folderName"));
      }

      if (!args.containsKey("account")) {
        throw new IllegalStateException("required argument account is not set");
      } else {
        fragment.setAccount((Account)args.getParcelable("account"));
      }
    }
  }

  @NonNull
  public SelectedFolderPreferences build() {
    SelectedFolderPreferences fragment = new SelectedFolderPreferences();
    fragment.setArguments(this.mArguments);
    return fragment;
  }
}
