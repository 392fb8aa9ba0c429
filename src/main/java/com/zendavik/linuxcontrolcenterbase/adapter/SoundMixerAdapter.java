/*
 * Offers a spinner with two fixed sound mixer choices, each holding a name, an icon resource and a
 * type constant. The type equals the row position, so getItemId and the type agree and a stored
 * type can serve directly as a spinner position.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;

import java.util.ArrayList;

public class SoundMixerAdapter extends BaseAdapter implements SpinnerAdapter {

	/**
	 * These constants double as row indexes and must stay in step with the order of the adds in
	 * the constructor.
	 */
	public static final int POS_ALSAMIXER = 0;
	public static final int POS_PULSEAUDIO = 1;

	private ArrayList<SoundMixer> soundMixers = new ArrayList<SoundMixerAdapter.SoundMixer>();
	LayoutInflater inflater;

	public SoundMixerAdapter(Context context) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		soundMixers.add(new SoundMixer("Alsamixer", R.drawable.alsamixer, POS_ALSAMIXER));
		soundMixers.add(new SoundMixer("Pulseaudio", R.drawable.pulseaudio, POS_PULSEAUDIO));
	}

	@Override
	public int getCount() {
		return soundMixers.size();
	}

	@Override
	public SoundMixer getItem(int position) {
		return soundMixers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which here equals the mixer type.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SoundMixer soundMixer = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_advanced_settings_soundmixer, parent, false);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.txtSoundMixerName);
		txtName.setText(soundMixer.getName());

		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivSoundMixerLogo);
		ivLogo.setImageResource(soundMixer.getImageRes());

		// The plain tag holds the type as a boxed Integer, so code holding the view can read the
		// mixer type without the adapter.
		convertView.setTag(soundMixer.getType());

		return convertView;
	}

	/**
	 * A non-static inner class holding one choice's label, drawable and type.
	 */
	public class SoundMixer {

		String name;
		private int imageRes;
		private int type;

		public SoundMixer(String name, int imageRes, int type) {
			this.name = name;
			this.imageRes = imageRes;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getImageRes() {
			return imageRes;
		}

		public int getType() {
			return type;
		}
	}
}
