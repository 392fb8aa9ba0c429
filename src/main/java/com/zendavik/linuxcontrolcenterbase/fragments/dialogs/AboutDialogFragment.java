/*
 * About dialog showing the app version, links to other apps, the changelog, a feedback mail, and
 * license and source links for bundled libraries. onCreateView sets this fragment as click
 * listener on every button, and onClick dispatches on the view id. The version name read in
 * onCreateView is kept in a field so the feedback mail can append it later; it stays empty if the
 * package lookup fails. The support button is hidden for premium installs and otherwise delegates
 * to the hosting activity, which must implement ClickSupportListener.
 */
package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.interfaces.ClickSupportListener;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Empty until onCreateView reads the package version; used in the feedback mail footer.
     */
    String versionName = "";

    /**
     * Empty public constructor so the framework can recreate the fragment after a configuration
     * change or process restart.
     */
    public AboutDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Records a screen view each time the dialog is created.
        TrackerManager.trackScreen(getActivity(), "screen-about");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the system title bar; the layout supplies its own title text view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.about));

        TextView tvVersion = (TextView) view.findViewById(R.id.tvAboutVersion);
        try {
            // Looks up this app's own package info. On NameNotFoundException the version text
            // stays unset and versionName stays empty.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // Concatenating with an empty string turns a null version name into the text "null"
            // rather than passing null to setText.
            tvVersion.setText(versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every id wired here and below has a matching branch in onClick.
        view.findViewById(R.id.ivAdCommandLibrary).setOnClickListener(this);
        view.findViewById(R.id.ivAdOrcGenocide).setOnClickListener(this);
        view.findViewById(R.id.ivAdMeowdo).setOnClickListener(this);
        view.findViewById(R.id.btnAboutChangelog).setOnClickListener(this);
        view.findViewById(R.id.btnAboutFeedback).setOnClickListener(this);
        view.findViewById(R.id.btnSupport).setOnClickListener(this);

        view.findViewById(R.id.btnLicenseJSCH).setOnClickListener(this);
        view.findViewById(R.id.btnLicenseJODA).setOnClickListener(this);
        view.findViewById(R.id.btnLicenseGSON).setOnClickListener(this);
        view.findViewById(R.id.btnLicenseZxing).setOnClickListener(this);
        view.findViewById(R.id.btnLicenseDynamicGrid).setOnClickListener(this);
        view.findViewById(R.id.btnLicenseLCB).setOnClickListener(this);
        view.findViewById(R.id.btnGithubJSCH).setOnClickListener(this);
        view.findViewById(R.id.btnGithubJODA).setOnClickListener(this);
        view.findViewById(R.id.btnGithubGSON).setOnClickListener(this);
        view.findViewById(R.id.btnGithubZxing).setOnClickListener(this);
        view.findViewById(R.id.btnGithubDynamicGrid).setOnClickListener(this);
        view.findViewById(R.id.btnGithubLCB).setOnClickListener(this);

        // For premium users the support button is hidden, so its listener set above is never
        // reached.
        if (AppManager.isPremiumVersion(getActivity())) {
            view.findViewById(R.id.btnSupport).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Store links first try the market: scheme, which needs an installed app that handles it.
        // If none exists, ActivityNotFoundException is caught and the same listing opens as a web
        // page. The tap is tracked after the page is opened.
        if (v.getId() == R.id.ivAdOrcGenocide) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zendavik.orcgenocide")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide")));
            }
            TrackerManager.trackUiAction(getActivity(), "ad-orcgenocide");
        } else if (v.getId() == R.id.ivAdMeowdo) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zendavik.meowdo")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendavik.meowdo")));
            }
            TrackerManager.trackUiAction(getActivity(), "ad-meowdo");
        } else if (v.getId() == R.id.ivAdCommandLibrary) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zendavik.linuxcommandbibliotheca")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendavik.linuxcommandbibliotheca")));
            }
            TrackerManager.trackUiAction(getActivity(), "ad-linuxcommandbibliotheca");
        } else if (v.getId() == R.id.btnSupport) {
            ((ClickSupportListener) getActivity()).onClickSupport();
        } else if (v.getId() == R.id.btnAboutFeedback) {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The body starts
            // with blank lines for the user's text, followed by a footer of manufacturer, model,
            // Android release and app version, e.g. "(Maker Phone1, Android 6.0, App 1.2)".
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Home Remote Control Feedback");

            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            String manufacturer = Build.MANUFACTURER;
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n(" + manufacturer + " " + model + ", Android " + version + ", App " + versionName + ")");

            startActivity(Intent.createChooser(intent, "Send email..."));
        } else if (v.getId() == R.id.btnAboutChangelog) {
            // The changelog opens as a child dialog, so it is managed by this dialog's own
            // fragment manager.
            ChangelogDialogFragment changelogDialogFragment = ChangelogDialogFragment.newInstance();
            changelogDialogFragment.show(getChildFragmentManager(), changelogDialogFragment.getClass().getCanonicalName());
        } else if (v.getId() == R.id.btnLicenseJODA) {
            // License and source buttons each open a fixed address with ACTION_VIEW; several
            // libraries share the same license text. These calls have no fallback for a missing
            // browser.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apache.org/licenses/LICENSE-2.0.txt"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnLicenseJSCH) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.jcraft.com/jsch/LICENSE.txt"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnLicenseGSON) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apache.org/licenses/LICENSE-2.0.txt"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnLicenseZxing) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zxing.github.io/zxing/license.html"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubJODA) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/JodaOrg/joda-time"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubJSCH) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://git.jcraft.com/jsch.git/"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubGSON) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google-gson.googlecode.com/svn/trunk/gson/"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubZxing) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/zxing/zxing/"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnLicenseDynamicGrid) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apache.org/licenses/LICENSE-2.0.txt"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubDynamicGrid) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/askerov/DynamicGrid"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnLicenseLCB) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apache.org/licenses/LICENSE-2.0.txt"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.btnGithubLCB) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/project/LinuxCommandBibliotheca"));
            startActivity(myIntent);
        }
    }
}
