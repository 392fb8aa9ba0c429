/*
 * Inflates one changelog cell per version and appends the cells to llChangelog in array order.
 * Inside each cell, every change becomes a TableRow of two TextViews: a bullet and the change
 * text.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.viewholder.ChangelogViewHolder;

/**
 * Version history. R.array.changelog_versions and R.array.changelog_changes are parallel; the
 * changes of one version are separated by '|'.
 */
public class ChangelogDialogFragment extends DialogFragment {

    public static ChangelogDialogFragment newInstance() {
        return new ChangelogDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changelog, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.changelog_title);

        LinearLayout llVersions = (LinearLayout) view.findViewById(R.id.llChangelog);
        String[] versions = getResources().getStringArray(R.array.changelog_versions);
        String[] changes = getResources().getStringArray(R.array.changelog_changes);

        // The loop runs over versions, so changes needs at least as many entries; a shorter
        // changes array throws ArrayIndexOutOfBoundsException, and extra entries are ignored.
        for (int i = 0; i < versions.length; i++) {
            // Inflated with llVersions for its layout params but not attached (false); addView at
            // the end of the iteration attaches it.
            View cell = inflater.inflate(R.layout.cell_changelog, llVersions, false);
            ChangelogViewHolder holder = new ChangelogViewHolder();
            holder.version = (TextView) cell.findViewById(R.id.tvChangelogVersion);
            holder.changes = (TableLayout) cell.findViewById(R.id.tlChangelogChanges);

            holder.version.setText(versions[i]);
            // split takes a regex, hence the escaped pipe. "a|b" gives two rows, a trailing '|'
            // adds no empty row, and an empty string still gives one empty row.
            for (String change : changes[i].split("\\|")) {
                TableRow row = new TableRow(getActivity());
                TextView bullet = new TextView(getActivity());
                // A bullet character followed by a space, placed in its own column so wrapped
                // change text stays aligned.
                bullet.setText("\u2022 ");
                TextView text = new TextView(getActivity());
                text.setText(change);
                row.addView(bullet);
                row.addView(text);
                holder.changes.addView(row);
            }
            llVersions.addView(cell);
        }
        return view;
    }
}
