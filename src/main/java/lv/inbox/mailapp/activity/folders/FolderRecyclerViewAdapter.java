/*
 * Binds folder rows from a cursor into list items showing a name, an unread count and a
 * theme-dependent icon, and forwards taps and long presses to listeners set by the owning
 * fragment. Each bind converts the current cursor row to a Folder and fills a ViewHolder. It then
 * replaces that holder's click delegates with ones capturing this Folder, and slides the row in
 * the first time its position is reached.
 */
package lv.inbox.mailapp.activity.folders;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v7.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.dal.folder.FolderHelper;
import lv.inbox.mailapp.rest.model.Folder;

class FolderRecyclerViewAdapter extends CursorAdapter<FolderRecyclerViewAdapter.ViewHolder> {

    private int layoutResourceId;
    private Activity activity;
    private OnFolderClickListener onFolderClickListener;
    private OnFolderClickListener onFolderLongClickListener;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    private final LayoutInflater inflater;

    public FolderRecyclerViewAdapter(int textViewResourceId, Activity activity, Cursor c, LayoutInflater inflater) {
        super(activity, c, 0);
        this.layoutResourceId = textViewResourceId;
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {

        final Folder folder = FolderHelper.cursorToFolder(cursor);
        holder.folderName.setText(folder.getName(this.activity));
        // The count text is set even when it is zero, but the view is hidden for values of zero or
        // less, so only folders with unread mail show a number.
        holder.unreadCount.setText(Long.toString(folder.getUnread()));
        if(folder.getUnread() > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        // The folder supplies a theme attribute, not a drawable. A lookup result of 0 means the
        // theme defines none, and the icon is hidden.
        final int res = this.getThemedDrawable(folder.getIconRes());

        if (res > 0) {
            holder.folderIcon.setVisibility(View.VISIBLE);
            holder.folderIcon.setImageResource(res);
        } else {
            holder.folderIcon.setVisibility(View.GONE);
        }

        // Replaced on every bind, so a recycled holder reports the Folder of the row it currently
        // shows, not one it showed earlier.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFolderClickListener != null) {
                    onFolderClickListener.onItemClick(v, folder);
                }
            }
        });

        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean result;
                if (onFolderLongClickListener != null) {
                    onFolderLongClickListener.onItemClick(v, folder);
                    result = true;
                } else result = false;
                return result;
            }
        });

        setAnimation(holder.container, cursor.getPosition());
    }

    @Override
    protected void onContentChanged() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(layoutResourceId, null);
        return new ViewHolder(view);
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        onFolderClickListener = listener;
    }

    public void setOnFolderLongClickListener(OnFolderClickListener listener) {
        onFolderLongClickListener = listener;
    }

    interface OnFolderClickListener {
        void onItemClick(View view, Folder folder);
    }

    /**
     * Listeners are attached to the item view once, in the constructor, and forward to replaceable
     * fields; binding only updates those fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private View.OnClickListener onClickListener;
        private View.OnLongClickListener longClickListener;
        final View container;
        final TextView folderName;
        final TextView unreadCount;
        final ImageView folderIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            this.folderName = (TextView) itemView.findViewById(R.id.folder_name);
            this.unreadCount = (TextView) itemView.findViewById(R.id.unread_count);
            this.folderIcon = (ImageView) itemView.findViewById(R.id.folder_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no delegate set, the long press is not consumed.
                    return longClickListener != null && longClickListener.onLongClick(v);
                }
            });
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

    }

    /**
     * Animates a row only when its position exceeds every position animated before. For example,
     * rows 0 to 7 slide in on first display; scrolling back binds row 3 again, but 3 is not above
     * 7, so it appears without animation. lastPosition is never reset, so later cursor swaps do
     * not replay animations for positions already reached.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(this.activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Resolves a theme attribute to the resource id it points to, returning 0 when the attribute
     * is unset. The TypedArray is recycled before returning because it is a pooled framework
     * object.
     */
    @SuppressWarnings("ResourceType")
    protected int getThemedDrawable(int attr)
    {
        final TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(new int[] {attr});
        int attributeResourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return attributeResourceId;
    }

}
