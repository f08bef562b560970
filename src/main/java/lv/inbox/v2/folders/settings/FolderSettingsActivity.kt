/*
 * Hosts the folder settings screen for one account: it first shows the folder list, then swaps in
 * the tapped folder's preferences on the fragment back stack. The account comes from the launching
 * intent in onCreate, and the view model and both fragments are built only when it is non-null.
 * The preferences fragment reports renames and deletions through callbacks that set a flag. Once
 * that flag is set, back restarts MainActivity in a new, cleared task instead of returning to the
 * list.
 */
package lv.inbox.v2.folders.settings

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import javax.inject.Inject
import lv.inbox.mailapp.MailAppApplication
import lv.inbox.mailapp.R
import lv.inbox.mailapp.activity.main.MainActivity
import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.applyTheme
import lv.inbox.v2.folders.FolderActions
import lv.inbox.v2.folders.FolderViewModel
import timber.log.Timber

class FolderSettingsActivity : AppCompatActivity(), FolderSettingsListFragment.OnFolderSelectedListener, SelectedFolderPreferences.OnFolderChanged {

    @Inject
    lateinit var prefs: Prefs

    private val log = Timber.tag("FolderSettingsActivity")
    private var account: Account? = null
    /**
     * Set by onDeleted or onFolderRenamed and never cleared, so after one change every later back
     * press restarts MainActivity.
     */
    private var folderHasBeenRenamed = false

    /**
     * Built on first access, after onCreate has read the account. It evaluates to null when no
     * account extra was passed, and lazy keeps that null for this instance.
     */
    private val model by lazy {
        account?.let {
            ViewModelProviders
                    .of(this, FolderViewModel.Factory(application, it))
                    .get(FolderViewModel::class.java)
        }
    }


    /**
     * Enabled from construction and registered with this activity as lifecycle owner, so it
     * handles every back press while the activity is started.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // After a folder change, restart the main activity in a fresh task
            if (folderHasBeenRenamed) {
                val intent = Intent(this@FolderSettingsActivity,
                    MainActivity::class.java
                )
                // CLEAR_TASK only works together with NEW_TASK, and together they finish every
                // activity in the current task, this one included, before MainActivity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else if (supportFragmentManager.backStackEntryCount > 0) {
                // With no rename or delete, back returns from a folder's preferences to the list.
                supportFragmentManager.popBackStack()
                // Popping does not rerun showFolderList, so the folder name set as title in
                // showFolderPreferences is put back here.
                setTitle(R.string.select_folder)
            } else {
                // From the list, back just closes this screen.
                finish()
            }
        }
    }

    companion object {
        /**
         * Key written by newIntent and read in onCreate; its value must be an Account.
         */
        val ARG_ACCOUNT = "account"

        fun newIntent(context: Context, user: Account): Intent {
            val intent = Intent(context, FolderSettingsActivity::class.java)
            intent.putExtra(ARG_ACCOUNT, user)
            return intent
        }

        /**
         * Returns null both when the extras or key are missing and when the stored value is not a
         * T. Being reified, the cast checks the real type, so getExtra<Account>(ARG_ACCOUNT)
         * yields the Account put by newIntent.
         */
        inline fun <reified T> Activity.getExtra(extra: String): T? = this.intent.extras?.get(extra) as? T
    }

    override fun onFolderSelected(folder: Folder) {
        showFolderPreferences(folder)
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before applyTheme, which reads prefs; reading the lateinit field
        // earlier would throw.
        MailAppApplication.getComponent(this).inject(this)

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // The theme is applied before setContentView so the layout inflates with it.
        applyTheme(this, prefs.getTheme())
        setContentView(R.layout.activity_folder_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)

        account = getExtra<Account>(ARG_ACCOUNT)

        // Runs on every onCreate, so each creation commits a fresh list fragment into the
        // container.
        showFolderList()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.folder_settings_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up goes through the same back callback, so it restarts, pops or finishes exactly
                // as the back key does.
                onBackPressed()
                true
            }

            R.id.menu_create_folder -> {
                // Passing model here triggers its lazy creation on first use.
                FolderActions.showCreateFolderDialog(this, model)
                true
            }

            else -> {
                log.d("Unhandled menu click")
                return super.onOptionsItemSelected(item)
            }
        }
    }


    private fun showFolderList() {
        setTitle(R.string.select_folder)
        account?.let {
            val fragment = FolderSettingsListFragmentBuilder.newFolderSettingsListFragment(it)
            // No back stack entry is added, so with only the list showing the count is 0 and back
            // finishes the activity.
            supportFragmentManager.beginTransaction().replace(R.id.folder_settings_fragment, fragment).commit()
        }
    }

    private fun showFolderPreferences(folder: Folder) {
        account?.let {
            // The title uses the folder's display name from getName, while the preferences
            // fragment is keyed by fullname.
            title = folder.getName(this)
            val preferences = SelectedFolderPreferencesBuilder.newSelectedFolderPreferences(it, folder.fullname)
            // addToBackStack makes backStackEntryCount greater than 0, which lets the back
            // callback pop to the list.
            supportFragmentManager.beginTransaction().replace(R.id.folder_settings_fragment, preferences).addToBackStack(null).commit()
        }
    }

    /**
     * A deletion sets the same flag as a rename, since either change triggers the same restart on
     * back.
     */
    override fun onDeleted(folder: String) {
        folderHasBeenRenamed = true
    }

    override fun onFolderRenamed(oldName: String, newName: String) {
        folderHasBeenRenamed = true
    }
}
