/*
 * Shows an untitled dialog that asks the user to buy the pro version. It shows a struck-through
 * "old" price at double the regional price next to the current price. onCreateDialog records the
 * screen and stores the country code of the device locale, and onCreateView matches that code
 * against the parallel price tables. The upgrade button passes control to the host activity
 * through ClickSupportListener, so the activity must implement it. Both buttons close the dialog.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.ClickSupportListener;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;

import uk.co.deanwild.flowtextview.FlowTextView;

public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Parallel arrays: index i in prices, countries and currency describes one region, so all
     * three must keep the same length and order.
     */
    float[] prices = new float[]{0.99f, 1.20f, 1.49f, 84.57f};
    String[] countries = new String[]{"GB", "DE", "US", "RU"};
    String[] currency = new String[]{"£", "€", "$", "RUB"};

    /**
     * Set in onCreateDialog, which runs before onCreateView reads it.
     */
    String country;


    public UpgradeDialogFragment() {

    }

    public static UpgradeDialogFragment newInstance() {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        TrackerManager.trackScreen(getActivity(), "screen-upgrade");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Country code of the current configuration's locale, for example "GB". An unlisted or
        // empty code matches no table entry.
        country = getResources().getConfiguration().locale.getCountry();
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.upgrade));
        FlowTextView mFlowText = ((FlowTextView) view.findViewById(R.id.ftv));
        mFlowText.setText("Hello, my name is Jamie Example and I love to work on this project. My passion is Android developing and Linux. Besides my full time job as Android Developer I spend quite a lot of time in improving this project (adding features and fixing bugs). To keep this project up I am grateful for every single dollar of income. Please consider to spent the low amount of money compared to other products and get the pro version. Thank you.");
        mFlowText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mFlowText.setTextColor(Color.WHITE);

        TextView tvNewPrice = ((TextView) view.findViewById(R.id.fragment_upgrade_tv_price_new));
        TextView tvOldPrice = ((TextView) view.findViewById(R.id.fragment_upgrade_tv_price_old));
        // OR-ing keeps the existing paint flags and adds strike-through, which marks the doubled
        // value as the former price.
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Linear search that stops at the first match. For "GB", i is 0, so the new price reads
        // "0.99 £" and the old one "1.98 £". With no match, neither TextView is set and both keep
        // their layout text.
        for (int i = 0; i < countries.length; i++) {
            String c = countries[i];
            if (c.equals(country)) {
                tvOldPrice.setText((prices[i] * 2) + " " + currency[i]);
                tvNewPrice.setText((prices[i]) + " " + currency[i]);
                break;
            }

        }

        view.findViewById(R.id.btnUpgradeUpgrade).setOnClickListener(this);
        view.findViewById(R.id.btnUpgradeCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUpgradeUpgrade) {
            ((ClickSupportListener) getActivity()).onClickSupport();
            dismiss();
        } else if (view.getId() == R.id.btnUpgradeCancel) {
            dismiss();
        }
    }
}
