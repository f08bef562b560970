/*
 * Packs a required Account into a Bundle under the key "account" and reads it back into a
 * FolderSettingsListFragment. build or newFolderSettingsListFragment attaches the arguments, and
 * injectArguments must run later on that fragment to restore the account through setAccount.
 */
package lv.inbox.v2.folders.settings;

import android.accounts.Account;
import android.os.Bundle;

import androidx.annotation.NonNull;

public final class FolderSettingsListFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public FolderSettingsListFragmentBuilder(@NonNull Account account) {
    this.mArguments.putParcelable("account", account);
  }

  @NonNull
  public static FolderSettingsListFragment newFolderSettingsListFragment(@NonNull Account account) {
    return new FolderSettingsListFragmentBuilder(account).build();
  }

  @NonNull
  public Bundle buildBundle() {
    // Returns a copy, so changes by the caller do not reach the builder's own arguments.
    return new Bundle(this.mArguments);
  }

  public static final void injectArguments(@NonNull FolderSettingsListFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      // Fails fast when the fragment was created without setArguments, for example through its
      // bare constructor.
      throw new IllegalStateException("No arguments set. Have you set up this Fragment with the corresponding FragmentArgs Builder? ");
    } else {
      if (!args.containsKey("account")) {
        throw new IllegalStateException("required argument account is not set");
      } else {
        fragment.setAccount((Account)args.getParcelable("account"));
      }
    }
  }

  @NonNull
  public FolderSettingsListFragment build() {
    FolderSettingsListFragment fragment = new FolderSettingsListFragment();
    // The builder's own Bundle is attached rather than a copy, so reusing this builder shares one
    // Bundle between fragments.
    fragment.setArguments(this.mArguments);
    return fragment;
  }
}
