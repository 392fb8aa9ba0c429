/*
 * Shows the how-to topics as an expandable list in a dialog, and can export them to a PDF that is
 * then offered to other apps through a send intent. onCreateView builds eight topics in a fixed
 * order that the POSITION_ constants index into. newInstance(int) can name one topic to open
 * expanded and scrolled to. On KitKat and later, a button renders each topic's header and first
 * child view onto its own page of a PrintedPdfDocument, writes the document to a file at the
 * external storage root and sends it with ACTION_SEND; below KitKat the button is hidden.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.HelpExpandableListAdapter;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.HelpListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Group indexes into the list built in onCreateView, so each value must match the order of the
     * listItems.add calls; for example POSITION_KODI is 3 because the Kodi topic is the fourth one
     * added. POSITION_NONE means open with nothing expanded.
     */
    public static final int POSITION_NONE = -1;
    public static final int POSITION_WOL = 0;
    public static final int POSITION_LINUX = 1;
    public static final int POSITION_WINDOWS = 2;
    public static final int POSITION_KODI = 3;
    public static final int POSITION_TROUBLESHOOTING = 4;
    public static final int POSITION_IMPORT_EXPORT = 5;
    public static final int POSITION_INFO_SHORTCUTS = 6;
    public static final int POSITION_INFO_MOUSE = 7;
    /**
     * Stays POSITION_NONE when the no-argument newInstance is used.
     */
    int selectedGroup = POSITION_NONE;
    /**
     * Kept as a field because exportFaqAsPDF reuses it to build the views it draws.
     */
    HelpExpandableListAdapter adapter;

    public static HelpDialogFragment newInstance(int selectedGroup) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        fragment.selectedGroup = selectedGroup;
        return fragment;
    }

    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-help");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.howtos));

        ArrayList<HelpListItem> listItems = new ArrayList<>();
        listItems.add(new HelpListItem(R.layout.cell_help_wake_on_lan, getString(R.string.wake_on_lan), true, true, true, false));
        listItems.add(new HelpListItem(R.layout.cell_help_login_to_linux, getString(R.string.login_to_linux), true, false, false, false));
        listItems.add(new HelpListItem(R.layout.cell_help_login_to_windows_mac, getString(R.string.login_to_windows_mac), false, true, true, false));
        listItems.add(new HelpListItem(R.layout.cell_help_login_to_kodi, getString(R.string.login_to_kodi), false, false, false, true));
        listItems.add(new HelpListItem(R.layout.cell_help_linux_troubleshooting, getString(R.string.linux_troubleshooting), true, false, false, false));
        listItems.add(new HelpListItem(R.layout.cell_help_export_import, getString(R.string.export_import), false, false, false, false));
        listItems.add(new HelpListItem(R.layout.cell_help_shortcuts, getString(R.string.shortcuts_info), false, false, false, false));
        listItems.add(new HelpListItem(R.layout.cell_help_mouse, getString(R.string.mouse_info), false, false, false, false));

        adapter = new HelpExpandableListAdapter(getActivity(), listItems);

        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.elHelp);
        list.setAdapter(adapter);
        // Any value other than -1 is passed straight to the list as a group index.
        if (selectedGroup != POSITION_NONE) {
            // The expandGroup overload with an animate flag needs API 14; on older devices the
            // group is only scrolled to, not expanded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                list.expandGroup(selectedGroup, true);
            list.setSelection(selectedGroup);
        }
        Button btnExportAsPdf = (Button) view.findViewById(R.id.btnHelpExportPdf);
        // PrintedPdfDocument needs API 19, so older devices never see the export button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            btnExportAsPdf.setVisibility(View.GONE);
        btnExportAsPdf.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnHelpExportPdf) {
            exportFaqAsPDF();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void exportFaqAsPDF() {
        // A4 page with no margins; its page width is the width every view below is given.
        PrintedPdfDocument document = new PrintedPdfDocument(getActivity(), new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(document.getPageWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        // one pdf page per help topic, containing its header and content
        for (int headerPos = 0; headerPos < adapter.getGroupCount(); headerPos++) {
            // Views come from the adapter with no parent, since they go into an off-screen
            // container rather than the list.
            View header = adapter.getGroupView(headerPos, false, null, null);
            header.setBackgroundColor(Color.GRAY);
            header.setLayoutParams(params);
            header.setMinimumWidth(document.getPageWidth());

            // Only child 0 of each group is drawn, so each topic adds its header plus its first
            // content view.
            View item = adapter.getChildView(headerPos, 0, false, null, null);
            item.setBackgroundColor(Color.GRAY);
            item.setLayoutParams(params);
            item.setMinimumWidth(document.getPageWidth());

            LinearLayout container = new LinearLayout(getActivity());
            container.setLayoutParams(params);
            container.setMinimumWidth(document.getPageWidth());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(Color.GRAY);

            container.addView(header);
            container.addView(item);

            // The container is never attached to a window, so it is measured and laid out by hand
            // before draw. A height spec of 0 is UNSPECIFIED, letting the content take the height
            // it needs, and the page then takes the measured size, so page heights can differ.
            container.measure(document.getPageWidth(), 0);
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());

            // The page number is the group index, so page 0 holds the Wake on LAN topic.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(container.getMeasuredWidth(), container.getMeasuredHeight(), headerPos).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            container.draw(page.getCanvas());

            document.finishPage(page);

        }

        // Fixed name at the external storage root, so each export overwrites the previous file.
        File file = new File(Environment.getExternalStorageDirectory() + "/Home_Remote_Control_FAQ.pdf");

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            document.writeTo(fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        document.close();

        // Offers the file through a file Uri with the PDF MIME type; the system decides or asks
        // which app receives it.
        Uri uri = Uri.fromFile(file);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("application/pdf");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        getActivity().startActivity(i);
    }
}
