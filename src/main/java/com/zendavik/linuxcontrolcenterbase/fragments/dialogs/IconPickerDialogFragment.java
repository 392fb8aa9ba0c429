/*
 * Shows a grid of bundled icons and a button for picking an image from the device, and hands the
 * choice to the parent fragment. Tapping a cell decodes that cell's resource id into a Bitmap,
 * passes it to the parent through OnIconPickedListener, and dismisses the dialog. The file button
 * instead has the parent fragment start an image chooser with request code REQ_IMAGE, so the
 * parent receives that result itself. The grid's first visible position is saved to settings
 * preferences on pause and restored on resume, so the picker reopens at the same scroll place.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.IconGridAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.OnIconPickedListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.IconManager;

public class IconPickerDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static IconPickerDialogFragment newInstance() {
        return new IconPickerDialogFragment();
    }

    /**
     * Assigned in onCreateView. onPause and onResume both read it, so they depend on the view
     * having been created first.
     */
    GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the platform title bar; the layout's own tvDialogTitle shows the title instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iconpicker, container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(getString(R.string.choose_icon));

        // The adapter receives only resource ids. onItemClick later reads the id back from the
        // tapped cell's tag, not from this array.
        int[] ids = IconManager.getIconResourceIds();
        IconGridAdapter adapter = new IconGridAdapter(getContext(), ids);

        gridView = (GridView) rootView.findViewById(R.id.gvIcons);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        Button btnIcon = (Button) rootView.findViewById(R.id.btnPickIconFromFilesystem);
        btnIcon.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = AppManager.getSettingsPreferencesEditor(getActivity());
        // This is the adapter index of the first cell on screen; for example, it is 12 when cells
        // 0 to 11 are scrolled out of view. commit() writes it synchronously, so the value is
        // already stored when onResume reads it.
        int position = gridView.getFirstVisiblePosition();
        editor.putInt(AppManager.KEY_ICONPICKER_LIST_POSITION, position);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = AppManager.getSettingsPreferences(getActivity());
        // Falls back to 0, the top of the grid, when no position has been saved yet.
        int position = prefs.getInt(AppManager.KEY_ICONPICKER_LIST_POSITION, 0);
        gridView.setSelection(position);

    }

    private OnIconPickedListener getCallback() {
        // Returns null when the dialog has no parent fragment. The cast throws ClassCastException
        // if the parent does not implement OnIconPickedListener.
        return (getParentFragment() == null) ? null : (OnIconPickedListener) getParentFragment();
    }

    /**
     * With no parent fragment the bitmap is not delivered anywhere, and the caller still dismisses
     * the dialog.
     */
    public void saveResult(Bitmap bitmap) {
        if (getCallback() != null) {
            getCallback().onIconPicked(bitmap);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must have stored the resource id as an Integer under tag key R.id.ID. If
        // that tag is absent, unboxing throws NullPointerException.
        int resourceId = (int) view.getTag(R.id.ID);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        saveResult(bitmap);
        dismiss();
    }

    /**
     * The parent fragment's onActivityResult uses this request code to recognise the image
     * chooser's result.
     */
    public static final int REQ_IMAGE = 667;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPickIconFromFilesystem) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            if (getParentFragment() != null) {
                // The chooser is started on the parent fragment rather than on this dialog,
                // because this dialog is dismissed immediately afterwards.
                getParentFragment().startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_icon)), REQ_IMAGE);
            }
            // The dialog is dismissed even when there is no parent, in which case no chooser is
            // launched.
            dismiss();
        }
    }
}
