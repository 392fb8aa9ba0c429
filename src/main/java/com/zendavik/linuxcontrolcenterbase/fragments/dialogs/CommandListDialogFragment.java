/*
 * A dialog fragment that lists command models in a ListView, each row showing the model's Base64
 * image and its code text. newInstance stores the list in the arguments as a Serializable and
 * onCreate casts it back, so every CommandButtonModel in it must be Serializable and the fragment
 * must be created through newInstance. A row tap passes only that model's code string to the
 * parent fragment and then dismisses the dialog, whether or not a parent was there.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.CommandListInterface;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;
import com.zendavik.linuxcontrolcenterbase.viewholder.CommandListItemViewHolder;

import java.util.ArrayList;

/**
 * Lists commands (shortcuts or terminal history) with icon and command text. A tap hands the
 * command to the parent fragment, which must implement CommandListInterface, and closes the
 * dialog.
 */
public class CommandListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String KEY_COMMANDS = "key_commands";

    ArrayList<CommandButtonModel> commands;

    public static CommandListDialogFragment newInstance(ArrayList<CommandButtonModel> commands) {
        CommandListDialogFragment fragment = new CommandListDialogFragment();
        Bundle args = new Bundle();
        // Held in the arguments, the list comes back when the fragment is recreated.
        args.putSerializable(KEY_COMMANDS, commands);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the value is whatever newInstance stored under KEY_COMMANDS, and a
        // fragment created without newInstance has no arguments and throws here.
        commands = (ArrayList<CommandButtonModel>) getArguments().getSerializable(KEY_COMMANDS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title bar before content is set; the layout's own tvDialogTitle
        // carries the title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_command_list, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.choose_commands);

        ListView lvCommands = (ListView) view.findViewById(R.id.lvCommandList);
        lvCommands.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return commands.size();
            }

            @Override
            public CommandButtonModel getItem(int position) {
                return commands.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommandListItemViewHolder holder;
                // A freshly inflated row gets a holder with its two child views, stored as the
                // row's tag; recycled rows take the holder from the tag and skip the findViewById
                // lookups.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_command_list_item, parent, false);
                    holder = new CommandListItemViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.ivCommandListItemIcon);
                    holder.command = (TextView) convertView.findViewById(R.id.tvCommandListItemCommand);
                    convertView.setTag(holder);
                } else {
                    holder = (CommandListItemViewHolder) convertView.getTag();
                }
                // Both views are rebound on every call, since a recycled row still shows the
                // previous item's icon and text.
                CommandButtonModel command = getItem(position);
                // History entries have no icon.
                holder.icon.setImageBitmap(Utils.getBitmapByBase64String(command.getImg()));
                holder.command.setText(command.getCode());
                return convertView;
            }
        });
        lvCommands.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes commands directly because the adapter shows the list in its own
        // order; the cast requires the parent to implement CommandListInterface or it throws
        // ClassCastException.
        if (getParentFragment() != null) {
            ((CommandListInterface) getParentFragment()).onCommandSelected(commands.get(position).getCode());
        }
        dismiss();
    }
}
