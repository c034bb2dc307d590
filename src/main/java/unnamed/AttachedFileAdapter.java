/*
 * Shows the files attached to a contact message, each with a remove button, and keeps the
 * activity's attachment list height in step. addFile and the remove button both change the files
 * list, refresh the adapter and then call resizeAttachmentList on the activity.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvanor.iagent.R;
import com.torvanor.iagent.activities.ContactActivity;

import java.io.File;
import java.util.ArrayList;

public class AttachedFileAdapter extends BaseAdapter {
    private final ContactActivity activity;
    /**
     * Public and mutable; changes made from outside do not show until notifyDataSetChanged is
     * called.
     */
    public ArrayList<File> files;

    public AttachedFileAdapter(ContactActivity activit) {
        activity = activit;
        files = new ArrayList<>(0);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the file's name, not the File itself.
        return files.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();

        if (view == null) {
            view = inflater.inflate(R.layout.cell_attached_file, parent, false);
            // Only newly inflated cells get wrap-content parameters; recycled cells already carry
            // them.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        TextView textView = (TextView) view.findViewById(R.id.file_name_text);
        textView.setText(files.get(position).getName());

        ImageView removeButton = (ImageView) view.findViewById(R.id.remove_file_btn);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this cell was bound; the refresh that follows
                // rebinds every cell with its new position and listener.
                files.remove(position);
                notifyDataSetChanged();
                activity.resizeAttachmentList();

            }
        });

        return view;
    }

    public void addFile(File file) {
        files.add(file);
        notifyDataSetChanged();
        activity.resizeAttachmentList();
    }
}
