/*
 * Shows one account's mail folders in a pull-to-refresh list and routes folder actions to a view
 * model and to the host activity. onCreate fills the account argument and injected fields, then
 * onCreateView reads the lazily built model, observes its folder and loading data, and wires tap,
 * long-press and settings handlers. A tap either opens the outbox screen or passes the folder name
 * to the host activity. A long press opens a context menu whose resync, mark-read, create, delete
 * and rename items call the model. The host activity must implement both SelectedFolderProvider
 * and FolderSelectedListener, since both are reached through casts of the activity.
 */
package lv.inbox.v2.folders

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import lv.inbox.mailapp.MailAppApplication
import lv.inbox.mailapp.R
import lv.inbox.mailapp.activity.outbox.OutboxActivity
import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.mailapp.sync.MailSyncRequester
import lv.inbox.mailapp.util.Prefs
import lv.inbox.mailapp.widget.FullScreenLoadingProgress
import lv.inbox.mailapp.widget.InboxFragment
import lv.inbox.v2.folders.settings.FolderSettingsActivity
import javax.inject.Inject
import timber.log.Timber

@FragmentWithArgs
@StabilityInferred(parameters = 0)
class FolderListFragment : InboxFragment() {

    /**
     * Taken from the host activity in onCreateView; the long-press handler reads it to learn which
     * folder is currently shown.
     */
    private lateinit var selectedFolderProvider : FolderRecyclerViewAdapter.SelectedFolderProvider

    /**
     * Filled by injectArguments in onCreate; while null, the model is null, no sync is requested
     * and every model action is skipped.
     */
    @Arg
    var account: Account? = null

    private var layoutManager: RecyclerView.LayoutManager? = null
    internal val log = Timber.tag(TAG)

    @Inject
    lateinit var syncRequester: MailSyncRequester

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var am: AccountManager

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var cursorAdapter: FolderRecyclerViewAdapter


    /**
     * Built on first read, which needs both the account and the injected application, so it must
     * not be read before onCreate has run injection.
     */
    internal val model : FolderViewModel? by lazy {
        account?.let {
            ViewModelProviders.of(
                this,
                FolderViewModel.Factory(application, it)
            ).get(FolderViewModel::class.java)
        }
    }

    /**
     * Forces a folder-list sync each time the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        requestFolderSync(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Keeps this instance across configuration changes, so the lazy model and injected fields
        // are not rebuilt.
        retainInstance = true
        // Arguments and injection must both be in place before onCreateView first reads the model.
        FolderListFragmentBuilder.injectArguments(this)
        MailAppApplication.getComponent(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log.d(TAG, "OnCreate")
        // Throws ClassCastException when the host activity does not implement
        // SelectedFolderProvider.
        selectedFolderProvider = activity as FolderRecyclerViewAdapter.SelectedFolderProvider

        cursorAdapter = FolderRecyclerViewAdapter(
            FolderRecyclerViewAdapter.Companion.PushDisabledVisibility.Gone, true, R.layout.folder_list_item,
            activity as Activity,
            activity as FolderRecyclerViewAdapter.SelectedFolderProvider,
            getLayoutInflater(savedInstanceState)
        )

        // Observers are bound to the view lifecycle, so they detach with the view and are
        // registered again for a recreated view; a delivered list hides the spinner even if
        // loading is still reported.
        model?.folders?.observe(viewLifecycleOwner) {
            log.i("Folder list for ${account?.name}: $it")
            cursorAdapter.submitList(it)
            loading.hide()
        }
        model?.isLoading?.observe(viewLifecycleOwner) {
            if (it) {
                loading.show()
            } else {
                loading.hide()
            }
        }
        // The root view is the refresh layout itself; the observers above only receive values once
        // the view is started, which is after this assignment, so loading can touch swipeRefresh.
        swipeRefresh = inflater.inflate(R.layout.folder_list, container, false) as SwipeRefreshLayout
        //Refresh listener
        swipeRefresh.setOnRefreshListener {
            log.d(TAG, "On Refresh")
            requestFolderSync(true)
        }
        // Opens folder settings only when both a context and an account are present.
        swipeRefresh.findViewById<View>(R.id.folder_settings_item).setOnClickListener {
            context?.let { ctx ->
                account?.let { acc ->
                    startActivity(FolderSettingsActivity.newIntent(ctx, acc))
                }
            }

        }
        val recycler = swipeRefresh.findViewById<RecyclerView>(R.id.listView)

        recycler.adapter = cursorAdapter
        // A single-column vertical staggered grid, which lays out as a plain list.
        layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recycler.layoutManager = layoutManager
        recycler.itemAnimator = DefaultItemAnimator()

        cursorAdapter.setOnFolderClickListener(object : FolderRecyclerViewAdapter.OnFolderClickListener {
            override fun onItemClick(v: View, folder: Folder) {
                log.d(TAG, "Selected Folder: $folder")
                showFolderByName(folder.getFullname())
            }
        })

        // Inside the anonymous listener, this refers to the listener, so the fragment is captured
        // here.
        val self = this
        cursorAdapter.setOnFolderLongClickListener(object : FolderRecyclerViewAdapter.OnFolderClickListener {
            // Falls back to the inbox when the affected folder is the one currently shown
            private fun gotoInboxWhenCurrentAbsent(fragment: FolderListFragment, folder: Folder) {
                val selectedFolder = fragment.selectedFolderProvider.selectedFolder()
                if (selectedFolder == folder.getFullname()) {
                    fragment.showFolderByName("INBOX")
                }
            }

            override fun onItemClick(v: View, folder: Folder) {
                val ctx = context ?: return
                PopupMenu(ctx, v).apply {
                    // INBOX gets its own menu, default folders a second and user folders a third,
                    // so each menu offers only the items that apply to that kind of folder.
                    if (folder.getFullname() == "INBOX") {
                        inflate(R.menu.folder_list_context_inbox)
                    } else if (folder.isDefaultFolder) {
                        inflate(R.menu.folder_list_context_default)
                    } else {
                        inflate(R.menu.folder_list_context_user)
                    }
                    // Handled ids return true to consume the click; any other id returns false.
                    setOnMenuItemClickListener { item ->
                        val itemId = item.itemId
                        if (itemId == R.id.resync) {
                            self.context?.let {userContext ->
                                self.lifecycleScope.launch (self.exceptionHandler) {
                                    self.log.d(TAG, "fullResync:requestSync")
                                    self.model?.folderResync(userContext, folder.fullname)
                                }

                            }
                            return@setOnMenuItemClickListener true
                        } else if (itemId == R.id.mark_all_as_read) {
                            self.log.d(TAG, "MARKING ALL AS READ")
                            // A local copy lets the null check smart-cast the mutable account
                            // property.
                            val account = self.account
                            if (account != null) {
                                self.markAllAsRead(account, folder.getFullname())
                            }
                            return@setOnMenuItemClickListener true

                        }else if (itemId == R.id.create_folder) {
                            FolderActions.showCreateFolderDialog(self.activity, self.model)
                            return@setOnMenuItemClickListener true
                        } else if (itemId == R.id.delete_folder) {
                            var activity = self.activity
                            if (activity != null) {
                                // Deletion is only started; the switch to INBOX happens at once
                                // without waiting for the result.
                                self.model?.deleteFolder(activity, folder.getFullname())
                                gotoInboxWhenCurrentAbsent(self, folder)
                            }
                            return@setOnMenuItemClickListener true
                        } else if (itemId == R.id.rename_folder) {
                            var activity = self.activity
                            if (activity == null) {
                                return@setOnMenuItemClickListener true
                            }
                            if (self.model != null) {
                                // On rename the adapter refreshes the row under its new name, and
                                // if the old name was the selected folder the view falls back to
                                // INBOX; renaming the selected Work to Jobs refreshes Jobs, then
                                // compares Work with the selection and shows INBOX.
                                FolderActions.showRenameFolderDialog(activity, self.model!!, folder.getFullname(), object : FolderActions.RenameFolderCallback {
                                    override fun itemRenamed(fullname: String) {
                                        self.model?.let {
                                            self.cursorAdapter.refreshFolder(fullname, it)
                                        }
                                        gotoInboxWhenCurrentAbsent(self, folder)
                                    }
                                })
                            }
                            return@setOnMenuItemClickListener true
                        }
                        false
                    }
                    show()
                }
            }
        })
        return swipeRefresh
    }

    /**
     * show and hide only toggle the refresh spinner, so they are valid only after onCreateView has
     * assigned swipeRefresh.
     */
    private val loading = object : FullScreenLoadingProgress(context) {
        override fun show() {
            swipeRefresh.isRefreshing = true
        }

        override fun hide() {
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Registered under the CoroutineExceptionHandler key so a coroutine launched with it logs
     * uncaught failures here.
     */
    val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            log.e(exception, "Error")
        }
    }

    /**
     * Only the toolbar create-folder item is handled; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.folder_list_menu_create_folder) {
            log.d(TAG, "Creating folder")
            FolderActions.showCreateFolderDialog(activity, model)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing once detached; otherwise starts the model's mark-read work and shows a notice
     * that it runs in the background, dismissed by OK.
     */
    private fun markAllAsRead(account: Account, folder: String) {
        val activity = this.activity ?: return
        model?.markAllAsRead(account, folder)
        AlertDialog.Builder(activity).setMessage(R.string.action_will_run_in_background_and_will_take_some_time)
            .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }.show()
    }

    /**
     * Skipped when the account is null; both callers pass true.
     */
    private fun requestFolderSync(force: Boolean = false) {
        account?.let {
            syncRequester.requestFolderListSync(it, appConf.getContentAuthority(), force, context)
        }
    }


    /**
     * Implemented by the host activity to receive folder taps; this fragment always passes unseen
     * as false.
     */
    interface FolderSelectedListener {
        fun onFolderSelected(folder: String, account: Account?, unseen: Boolean)
    }

    interface LabelSelectedListener {
        fun onLabelSelected(folder: String, account: Account?, labelId: Int)
    }

    /**
     * The outbox pseudo-folder opens OutboxActivity with the account name as the active user, and
     * account!! throws if the account is null; other names go to the host, where a null activity
     * does nothing and a wrong activity type is rethrown with an explanatory message.
     */
    private fun showFolderByName(fullname: String) {
        if (fullname == "SPECIAL/outbox") {
            val intent = Intent(activity, OutboxActivity::class.java)
            intent.putExtra(Prefs.ACTIVE_USER, account!!.name)
            startActivity(intent)
        } else {
            try {
                (activity as FolderSelectedListener?)?.onFolderSelected(fullname, account, false)
            } catch (e: ClassCastException) {
                throw RuntimeException("Parent activity must implement FolderSelectedListener", e)
            }
        }
    }


    /**
     * The loader id is the hash of the class name, and both selection keys are prefixed with the
     * class name so they do not clash with keys from other classes.
     */
    companion object {
        val TAG = "FolderListFragment"
        val FOLDER_LIST_LOADER_ID = FolderListFragment::class.java.name.hashCode()
        val SELECTED_FOLDER_HREF = FolderListFragment::class.java.name + ".SELECTED_FOLDER_HREF"
        val SELECTED_FOLDER_NAME = FolderListFragment::class.java.name + ".SELECTED_FOLDER_NAME"
    }
}
