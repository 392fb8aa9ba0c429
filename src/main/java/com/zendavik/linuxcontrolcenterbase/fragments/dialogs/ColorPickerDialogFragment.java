/*
 * A dialog fragment that shows a grid of colour swatches, each decoded from its Base64 string,
 * above a colour bar view. newInstance puts the list into the arguments, onCreate reads it back
 * into the colors field, and onCreateView builds the grid adapter from that field, so the fragment
 * has to be created through newInstance. Tapping a swatch and picking on the bar both end in
 * onColorSelected, which forwards the string to the parent fragment and closes the dialog.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;
import com.zendavik.linuxcontrolcenterbase.views.ColorPickerView;

import java.util.ArrayList;

/**
 * Picks a button background: one of the given colours (Base64 bitmaps) or a new one from the
 * colour bar. The choice goes to the parent fragment, which must implement
 * ColorPickerView.OnColorSelectedListener.
 */
public class ColorPickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, ColorPickerView.OnColorSelectedListener {

    /**
     * Bundle key under which newInstance stores the colour list and onCreate reads it back.
     */
    private static final String KEY_COLORS = "key_colors";

    ArrayList<CharSequence> colors;

    public static ColorPickerDialogFragment newInstance(ArrayList<CharSequence> colors) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        // Keeping the list in the fragment arguments means it is restored when the system
        // recreates the fragment.
        args.putCharSequenceArrayList(KEY_COLORS, colors);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was not built with newInstance, and this line
        // then throws.
        colors = getArguments().getCharSequenceArrayList(KEY_COLORS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window's own title bar, which has to be requested before the content is set;
        // the layout's tvDialogTitle shows the title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.background_color);

        GridView gvColors = (GridView) view.findViewById(R.id.gvColorPickerColors);
        gvColors.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.size();
            }

            @Override
            public CharSequence getItem(int position) {
                return colors.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only new cells are inflated; a recycled cell keeps its view, but its bitmap is
                // decoded again from the string on every call.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_icon, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.ivIcon)).setImageBitmap(Utils.getBitmapByBase64String(getItem(position).toString()));
                return convertView;
            }
        });
        gvColors.setOnItemClickListener(this);

        ((ColorPickerView) view.findViewById(R.id.cpvColorPicker)).setOnColorSelectedListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps reuse the colour bar's path, so both sources hand on the same kind of string
        // and both close the dialog.
        onColorSelected(colors.get(position).toString());
    }

    @Override
    public void onColorSelected(String color) {
        // Without a parent fragment the choice is dropped but the dialog still closes; a parent
        // that does not implement the listener makes the cast throw ClassCastException.
        if (getParentFragment() != null) {
            ((ColorPickerView.OnColorSelectedListener) getParentFragment()).onColorSelected(color);
        }
        dismiss();
    }
}
