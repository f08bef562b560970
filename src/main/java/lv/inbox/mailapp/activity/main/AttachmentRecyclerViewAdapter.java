/*
 * Shows an array of attachments in a RecyclerView, one row each. onCreateViewHolder inflates a row
 * and ViewHolder keeps its two text views. onBindViewHolder fills them from the attachment at that
 * position and sends the row's click to the callback. The array is held as given, and its length
 * is the item count.
 */
package lv.inbox.mailapp.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BiConsumer;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.rest.model.Attachment;

/**
 * Lists a message's attachments by name and type; a tap hands the attachment to onClick.
 */
public class AttachmentRecyclerViewAdapter extends RecyclerView.Adapter<AttachmentRecyclerViewAdapter.ViewHolder> {
    private final Context context;
    private final Attachment[] attachments;
    /**
     * Receives the tapped attachment together with the adapter's own context, not the clicked
     * view's.
     */
    private final BiConsumer<Attachment, Context> onClick;

    public AttachmentRecyclerViewAdapter(Context context, Attachment[] attachments, BiConsumer<Attachment, Context> onClick) {
        this.context = context;
        this.attachments = attachments;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.message_attachment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attachment attachment = attachments[position];
        holder.name.setText(attachment.name);
        holder.mime.setText(attachment.mime);
        // The listener captures this position's attachment, and rebinding a recycled holder
        // replaces it, so a reused row never reports the item it showed before.
        holder.itemView.setOnClickListener(v -> onClick.accept(attachment, context));
    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows.
        return attachments.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mime;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.attachmentName);
            mime = view.findViewById(R.id.attachmentMime);
        }
    }
}
