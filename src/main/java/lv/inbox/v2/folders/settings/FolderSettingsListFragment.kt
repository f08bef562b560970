/*
 * Lists an account's folders in a single-column RecyclerView fed by the FolderViewModel's folders
 * LiveData, and reports a tapped folder to the hosting activity. The account arrives as a fragment
 * argument injected in onCreate, which must happen before onCreateView first reads the lazy model.
 * The host must implement OnFolderSelectedListener or attaching throws. The last tapped folder's
 * fullname is kept and served back to the adapter through selectedFolder().
 */
package lv.inbox.v2.folders.settings

import android.accounts.Account
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import javax.inject.Inject
import lv.inbox.mailapp.MailAppApplication
import lv.inbox.mailapp.R
import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.v2.folders.FolderListFragment
import lv.inbox.v2.folders.FolderRecyclerViewAdapter
import lv.inbox.v2.folders.FolderViewModel
import timber.log.Timber

@FragmentWithArgs
class FolderSettingsListFragment : Fragment(), FolderRecyclerViewAdapter.SelectedFolderProvider {

    /**
     * Filled by FolderSettingsListFragmentBuilder.injectArguments in onCreate; null before that.
     */
    @Arg
    var account: Account? = null

    @Inject
    lateinit var application: Application

    /**
     * Fullname of the last tapped folder, returned by selectedFolder() to the adapter.
     */
    private var selectedFolder: String? = null
    /**
     * Scoped to this fragment through of(this, ...), so it is a separate instance from the
     * activity's model. It is null when account is null.
     */
    private val model by lazy {
        account?.let {
            ViewModelProviders
                    .of(this, FolderViewModel.Factory(application, it))
                    .get(FolderViewModel::class.java)
        }
    }

    private var listener: OnFolderSelectedListener? = null
    private var adapter: FolderRecyclerViewAdapter? = null
    private val log = Timber.tag(FolderListFragment.TAG)

    override fun selectedFolder(): String? {
        return selectedFolder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onCreateView reads model; otherwise account is still null and lazy
        // caches a null model.
        FolderSettingsListFragmentBuilder.injectArguments(this)
        // Supplies the application that FolderViewModel.Factory needs.
        MailAppApplication.getComponent(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_folder_settings_list, container, false)

        // The adapter stays null when the fragment has no activity; the list then gets no adapter
        // and submitList is skipped.
        adapter = activity?.let {
            FolderRecyclerViewAdapter(FolderRecyclerViewAdapter.Companion.PushDisabledVisibility.Visible, false, R.layout.folder_list_item, it, this, layoutInflater)
        }

        // Each folders update is handed to the adapter, and the observer is tied to this
        // fragment's lifecycle.
        model?.folders?.observe(this, Observer { adapter?.submitList(it) })

        val list = root.findViewById<RecyclerView>(R.id.folder_list)
        list.adapter = adapter

        // One span in the vertical direction gives a single column.
        list.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        list.itemAnimator = DefaultItemAnimator()

        adapter?.setOnFolderClickListener(object : FolderRecyclerViewAdapter.OnFolderClickListener {
            override fun onItemClick(v: View, folder: Folder) {
                log.d("Selected Folder: $folder")
                if (account != null)
                    onFolderSelected(folder)
            }
        })
        return root
    }

    fun onFolderSelected(folder: Folder) {
        // The name is stored before the listener is called, so selectedFolder() already reflects
        // this tap during the callback.
        selectedFolder = folder.fullname
        listener?.onFolderSelected(folder)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the only listener, so attaching to a context that does not
        // implement the interface fails at once.
        if (context is OnFolderSelectedListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a detached fragment keeps no reference to its former activity.
        listener = null
    }

    interface OnFolderSelectedListener {
        fun onFolderSelected(folder: Folder)
    }

}
