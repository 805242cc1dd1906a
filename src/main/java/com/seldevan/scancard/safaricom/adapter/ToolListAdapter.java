/*
 * Shows a RecyclerView list of entries, each a title and a subtitle value, and lets the user act
 * on each row. A tap opens the phone dialer with the row's value, the edit button opens an edit
 * dialog, and a long press asks whether to delete the row. Edits and deletions change the shared
 * items list in place, write the whole list through PrefsStore, then call notifyDataSetChanged so
 * every row rebinds. The context and the store are captured when a view holder is created, so
 * every click handler relies on onCreateViewHolder having run, which RecyclerView does before any
 * bind.
 */
package com.seldevan.scancard.safaricom.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seldevan.scancard.safaricom.R;

import java.util.List;

public class ToolListAdapter extends RecyclerView.Adapter<ToolListAdapter.ToolViewHolder> {

    /**
     * Held by reference, as passed to the constructor, so edits and removals made here also change
     * the caller's list.
     */
    private List<ListItem> items;
    /**
     * Taken from the parent in onCreateViewHolder and used by every dialog, toast and dial call;
     * it stays null until the first holder is created.
     */
    Context context;
    /**
     * Rebuilt from the current context on each onCreateViewHolder; writeList is handed the full
     * list after every edit or deletion.
     */
    PrefsStore storage;

    public ToolListAdapter(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        storage = new PrefsStore(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_tool, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, final int position) {
        ListItem item = items.get(position);
        holder.label.setText(item.getTitle());
        holder.value.setText(item.getSubtitle());
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.VERTICAL);

                // The label field is single-line, and both fields start with the row's current
                // text, so the user edits the entry rather than retyping it.
                final EditText label = new EditText(context);
                label.setSingleLine();
                label.setMaxLines(1);
                label.setTextColor(Color.BLACK);
                label.setHint(context.getResources().getString(R.string.eg_check_balance));
                label.setText(holder.label.getText());
                inputLayout.addView(label);

                final EditText value = new EditText(context);
                value.setTextColor(Color.BLACK);
                value.setHint(context.getResources().getString(R.string.eg_101));
                value.setText(holder.value.getText());
                value.setInputType(12307);
                inputLayout.addView(value);

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getResources().getString(R.string.edit));
                alert.setView(inputLayout);
                alert.setCancelable(false);
                alert.setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newLabel = label.getText().toString().trim();
                        String newValue = value.getText().toString().trim();
                        // Only when both fields are blank is nothing saved. A blank value falls
                        // back to the old value, but a blank label is kept, so a blank label with
                        // value "100" saves an empty title and subtitle "100".
                        if (newValue.isEmpty() && newLabel.isEmpty()) {
                            toast(context.getResources().getString(R.string.nothing_changes));
                        } else {
                            if (newValue.isEmpty()) newValue = holder.value.getText().toString();
                            items.get(position).setTitle(newLabel);
                            items.get(position).setSubtitle(newValue);
                            // The whole list is written before the row views are refreshed, so
                            // storage already matches what the list shows once
                            // notifyDataSetChanged rebinds.
                            storage.writeList(items);
                            holder.label.setText(newLabel);
                            holder.value.setText(newValue);
                            notifyDataSetChanged();
                            toast(context.getResources().getString(R.string.updated));
                        }
                    }
                });
                alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }
                });
                alert.show();
            }
        });
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder
    {
        TextView label, value;
        ImageView editButton;

        public ToolViewHolder(View itemView)
        {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            value = itemView.findViewById(R.id.tvValue);
            editButton = itemView.findViewById(R.id.btnCheck);

            // A tap anywhere on the row dials whatever the value view shows at the moment of the
            // click, not the text it had when bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial(value.getText().toString());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getResources().getString(R.string.confirm_delete));
                    alert.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // getAdapterPosition is read only when Yes is pressed, so it names the
                            // row's position at that moment.
                            items.remove(getAdapterPosition());
                            storage.writeList(items);
                            notifyDataSetChanged();
                            toast(context.getResources().getString(R.string.deleted));
                        }
                    });
                    alert.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    });
                    alert.show();
                    // Returning true consumes the long press, so the row's tap listener does not
                    // also fire and start the dialer.
                    return true;
                }
            });
        }
    }

    private void dial(String number) {
        // Uri.encode percent-encodes characters such as # so they survive inside the tel: URI;
        // ACTION_DIAL only opens the dialer with the number filled in and places no call itself.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }
    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
