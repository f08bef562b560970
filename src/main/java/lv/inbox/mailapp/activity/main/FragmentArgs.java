/*
 * Carries an account, a folder and a from-main-activity flag to a fragment through its arguments
 * Bundle. ArgBuilder puts them under fixed keys, and build() returns the bundle that is set as the
 * arguments. FragmentArgs later reads them back from the same fragment under the same keys. A key
 * that was never set reads as null, or false for the flag.
 */
package lv.inbox.mailapp.activity.main;

import android.accounts.Account;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Reads a fragment's arguments, written by ArgBuilder.
 */
public class FragmentArgs {
    /**
     * The class-name prefix keeps these keys from clashing with other entries in the same bundle.
     */
    private static final String ACCOUNT = FragmentArgs.class.getName() + ".ACCOUNT";
    private static final String FOLDER = FragmentArgs.class.getName() + ".FOLDER";

    private final Fragment fragment;

    private FragmentArgs(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentArgs newInstance(Fragment fragment) {
        return new FragmentArgs(fragment);
    }

    public Account getAccount() {
        // Needs the fragment's arguments to have been set, because getArguments returns null
        // otherwise.
        return fragment.getArguments().getParcelable(ACCOUNT);
    }

    public String getAccountName() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    public String getFolder() {
        return fragment.getArguments().getString(FOLDER);
    }

    public boolean isFromMainActivity() {
        // Uses EnvelopeListFragment's constant as the key, so both classes read and write one
        // shared entry.
        return fragment.getArguments().getBoolean(EnvelopeListFragment.FROM_MAIN_ACTIVITY);
    }

    public static class ArgBuilder {
        private final Bundle bundle = new Bundle();

        public static ArgBuilder newInstance() {
            return new ArgBuilder();
        }

        public ArgBuilder setAccount(Account account) {
            bundle.putParcelable(ACCOUNT, account);
            return this;
        }

        public ArgBuilder setFolder(String folder) {
            bundle.putString(FOLDER, folder);
            return this;
        }

        public ArgBuilder setFromMainActivity(boolean fromMainActivity) {
            bundle.putBoolean(EnvelopeListFragment.FROM_MAIN_ACTIVITY, fromMainActivity);
            return this;
        }

        public Bundle build() {
            // Returns the builder's own bundle, so later setter calls on this builder still change
            // it.
            return bundle;
        }
    }
}
