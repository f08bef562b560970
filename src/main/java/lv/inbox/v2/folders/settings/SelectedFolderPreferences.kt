/*
 * Builds the settings screen for one mail folder of one account. It first picks a preference XML
 * by the kind of folder, then attaches a listener to each preference that calls the matching
 * FolderViewModel action. The fragment arguments are injected before anything reads account or
 * folderName. Every handler goes through withContext, so it does nothing when the activity, model
 * or name is missing. Destructive actions ask for confirmation, run in lifecycleScope with a
 * handler that only logs failures, and then go back; rename and delete are also reported to the
 * host when it implements OnFolderChanged.
 */
package lv.inbox.v2.folders.settings

import android.accounts.Account
import android.app.Activity
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import lv.inbox.mailapp.MailAppApplication
import lv.inbox.mailapp.R
import lv.inbox.v2.folders.FolderActions
import lv.inbox.v2.folders.FolderViewModel
import lv.inbox.v2.folders.data.FolderOps
import timber.log.Timber

@FragmentWithArgs
class SelectedFolderPreferences : PreferenceFragmentCompat() {

    @Arg var account: Account? = null
    @Arg var folderName: String? = null

    private var notificationsEnabled: SwitchPreferenceCompat? = null
    private var renameFolder: Preference? = null
    private var folderResync: Preference? = null
    private var markAllAsRead: Preference? = null
    private var purgeAllMessages: Preference? = null
    private var deleteFolder: Preference? = null

    internal val log: Timber.Tree = Timber.tag("SelectedFolderPreferences")
    /**
     * Stays null when account is null or the fragment has no activity. It is created on first
     * access and scoped to this fragment, so it must not be read before injectArguments has filled
     * account.
     */
    private val model: FolderViewModel? by lazy {
        account?.let { account ->
            activity?.application?.let { app ->
                ViewModelProviders
                    .of(this, FolderViewModel.Factory(app, account))
                    .get(FolderViewModel::class.java)
            }
        }
    }

    /**
     * Optional host callback. Hosts are cast with as?, so an activity that doesn't implement it
     * still gets the action but receives no notification.
     */
    interface OnFolderChanged {
        fun onFolderRenamed(oldName: String, newName: String)
        fun onDeleted(folder: String)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.setTitle(R.string.select_folder)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first, because prefs, model and withContext all read the injected account and
        // folderName.
        SelectedFolderPreferencesBuilder.injectArguments(this)

        MailAppApplication.getComponent(context).inject(this)

        // The XML must be inflated before the findPreference calls below; otherwise they return
        // null and no listener is attached.
        prefs(rootKey)

        notificationsEnabled = findPreference<SwitchPreferenceCompat>("notification_enabled").also {
            it?.setOnPreferenceChangeListener { _, newValue ->
                log.d("notificationsEnabled?.setOnPreferenceChangeListener ${newValue}")
                withContext { act, fName, m ->
                    (newValue as? Boolean)?.let {
                        m.enableNotificationsForRun(act, fName, it)
                    }
                }
                // Returning true lets the switch change state even when withContext skipped the
                // call or newValue wasn't a Boolean.
                true
            }
        }
        model?.folders?.observe(this) { folders ->
            val folder = folders.firstOrNull { it.fullname == folderName }
            // Only an explicit false unchecks the switch. A folder that isn't found, or has a null
            // pushEnabled, gives null != false, which is true, so it shows as checked.
            notificationsEnabled?.isChecked = folder?.pushEnabled != false
            log.d("Folder ${folder?.fullname} s notifications enabled ${folder?.pushEnabled}")
        }

        renameFolder = findPreference<Preference?>("rename_folder").also {
            it?.setOnPreferenceClickListener {
                withContext { c, fName, m ->
                    val ofc = c as? OnFolderChanged
                    FolderActions.showRenameFolderDialog(c, m, fName) {
                        ofc?.onFolderRenamed(fName, it)
                    }
                }
                log.d("XXX rename_folder $folderName")
                true
            }
        }
        folderResync = findPreference<Preference?>("folder_resync").also {
            it?.setOnPreferenceClickListener {
                withContext { act, fName, m ->
                    this@SelectedFolderPreferences.lifecycleScope.launch(exceptionHandler) {
                        log.d("folder resync for $fName")
                        m.folderResync(act, fName)
                        AlertDialog.Builder(act)
                            .setTitle(R.string.Resync)
                            .setMessage(R.string.resync_might_take_some_time)
                            .setNeutralButton(R.string.ok) { d, _ ->
                                d.dismiss()
                            }.show()
                    }
                }
                true
            }
        }
        markAllAsRead = findPreference<Preference?>("mark_all_as_read").also {
            it?.setOnPreferenceClickListener {
                log.d("mark all as read for $folderName")
                withContext { _, fName, m ->
                    account?.let { a -> m.markAllAsRead(a, fName) }
                }
                true
            }
        }
        purgeAllMessages = findPreference<Preference?>("purge_all_messages").also {
            it?.setOnPreferenceClickListener {
                log.d("purge all messages for $folderName")
                withContext { act, fName, m ->
                    confirmAction(R.string.confirm_purge_all, act) {
                        this@SelectedFolderPreferences.lifecycleScope.launch(exceptionHandler) {
                            log.d("Purging all messages in ${fName}")
                            // Awaiting first means the screen closes only after the purge
                            // finishes. If the purge throws, the handler logs it and the screen
                            // stays open.
                            m.purgeFolder(act, fName).await()
                            act.onBackPressed()
                        }
                    }
                }
                true
            }
        }
        deleteFolder = findPreference<Preference?>("delete_folder").also {
            it?.setOnPreferenceClickListener {
                withContext { act, fName, m ->
                    confirmAction(R.string.confirm_delete_folder, act) {
                        log.d("deleting folder: $fName")
                        // The cast is captured before launching, so the coroutine uses the same
                        // activity reference that was checked here.
                        val ofc: OnFolderChanged? = act as? OnFolderChanged
                        this@SelectedFolderPreferences.lifecycleScope.launch(exceptionHandler) {
                            m.deleteFolder(act, fName).await()
                            ofc?.onDeleted(fName)
                            act.onBackPressed()
                        }
                    }
                }
                true
            }
        }
    }

    private fun prefs(rootKey: String?) {
        // With no folder name nothing is inflated, and every findPreference call below returns
        // null.
        val name = folderName ?: return
        // The checks run in order and the first match wins, so a name accepted by more than one
        // FolderOps test gets the earlier layout.
        when {
            FolderOps.isTrashDraftSent(name) -> {
                setPreferencesFromResource(R.xml.folder_preferences_trash_draft_sent, rootKey)
            }
            FolderOps.isSpecial(name) -> {
                setPreferencesFromResource(R.xml.folder_preferences_outbox, rootKey)
            }
            FolderOps.isDefault(name) -> {
                setPreferencesFromResource(R.xml.folder_preferences_default, rootKey)
            }
            else -> {
                setPreferencesFromResource(R.xml.folder_preferences_user, rootKey)
            }
        }
    }

    // Runs f only when the activity, the view model and the folder name are all available.
    private fun withContext(f: (Activity, String, FolderViewModel) -> Unit) {
        activity?.let { a ->
            model?.let { m ->
                folderName?.let { name ->
                    f(a, name, m)
                }
            }
        }
    }

    /**
     * andThen runs only from the positive button; the negative button just dismisses, so nothing
     * is done on cancel.
     */
    internal fun confirmAction(@StringRes confirmation: Int, activity: Activity, andThen: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.confirmation)
            .setMessage(confirmation)
            .setPositiveButton(R.string.yes) { _, _ ->
                andThen()
            }
            .setNegativeButton(R.string.no) { d, _ ->
                d.dismiss()
            }.show()
    }

    /**
     * Shared by every launched action. It logs the exception and does nothing else, so a failed
     * action gives the user no feedback.
     */
    internal val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        log.e(exception, "Error")
    }
}
