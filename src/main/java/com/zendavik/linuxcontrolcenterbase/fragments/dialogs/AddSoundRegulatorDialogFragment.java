package com.zendavik.linuxcontrolcenterbase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.SoundMixerAdapter;
import com.zendavik.linuxcontrolcenterbase.interfaces.AddSoundRegulatorDialogInterface;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;

/**
 * Adds a volume regulator for the chosen sound mixer (ALSA or PulseAudio). The regulator goes to
 * the parent fragment, which must implement AddSoundRegulatorDialogInterface.
 */
public class AddSoundRegulatorDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set commands get the volume in percent as a float string ("50.0") for [progress]; get
     * commands print the volume in percent as a bare number.
     */
    static final String ALSA_SET = "V=[progress]; amixer -q set Master ${V%.*}%";
    static final String ALSA_GET = "amixer get Master | awk -F'[][%]' '/%/ {print $2; exit}'";
    static final String PULSEAUDIO_SET = "pactl set-sink-volume @DEFAULT_SINK@ [progress]%";
    static final String PULSEAUDIO_GET = "pactl get-sink-volume @DEFAULT_SINK@ | awk '/Volume:/ {gsub(\"%\",\"\",$5); print $5; exit}'";

    Spinner spMixer;

    public static AddSoundRegulatorDialogFragment newInstance() {
        return new AddSoundRegulatorDialogFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_sound_regulator, container, false);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(R.string.regulator_sound_volume);

        spMixer = (Spinner) view.findViewById(R.id.spAddSoundRegulatorMixer);
        spMixer.setAdapter(new SoundMixerAdapter(getContext()));

        view.findViewById(R.id.btnAddSoundRegulator).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddSoundRegulator) {
            int type = ((SoundMixerAdapter.SoundMixer) spMixer.getSelectedItem()).getType();
            boolean alsa = type == SoundMixerAdapter.POS_ALSAMIXER;
            String icon = Utils.getBase64String(getContext(), R.drawable.iconcollection_volume_up);
            if (getParentFragment() != null) {
                // The only implementer, LinuxRemoteSettingsFragment, reads the arguments as (set
                // command, get command, max, min, divider, icon).
                ((AddSoundRegulatorDialogInterface) getParentFragment()).onAddSoundRegulator(
                        alsa ? ALSA_SET : PULSEAUDIO_SET, alsa ? ALSA_GET : PULSEAUDIO_GET, 100, 0, 1.0f, icon);
            }
            dismiss();
        }
    }
}
