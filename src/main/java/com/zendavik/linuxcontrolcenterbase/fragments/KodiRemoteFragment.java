/*
 * Kodi version of the shared remote control screen: it supplies shortcuts, column count and volume
 * handling, and sends each action as a JSON-RPC request. The device URL is cached in onCreateView
 * and used by every request. While resumed, infoRunnable polls Player.GetActivePlayers every three
 * seconds and stores the first player's id in activePlayer, which the player commands in
 * onShortcutClicked put into their parameters. Each task sent is also added to the inherited
 * asyncTasks list.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.CommandButtonManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.CommandButtonModel;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KodiRemoteFragment extends RemoteControlFragment {

	Handler handler;
	String url;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TrackerManager.trackScreen(getActivity(), "screen-kodi-remotecontrol");
		KodiDevice currentKodiDevice = DeviceManager.getCurrentKodiDevice(getActivity());
		// Read before super.onCreateView so that url is set before any request can be sent.
		url = currentKodiDevice.getConnection().getUrl();
        return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The regulator strip is Kodi's volume: the seek bar's default range 0-100 is the volume.
		sbRegulator = (SeekBar) view.findViewById(R.id.fragment_remotecontrol_sb_regulator);
		sbRegulator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only changes made by the user send a volume request; progress set from code does
				// not.
				if (fromUser) {
					onCustomRegulatorChanged(progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Handler is made on each resume; onPause removes infoRunnable from that same
		// instance.
		handler = new Handler();
		handler.post(infoRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(infoRunnable);
	}

	@Override
	public boolean isSoundControlEnabled() {
		return true;
	}

	@Override
	public int getNumColumns() {
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());
		return currentKodiDevice.getNumColumns();
	}

	@Override
	public ArrayList<CommandButtonModel> getShortcuts() {
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());
		ArrayList<CommandButtonModel> shortcuts = currentKodiDevice
				.getShortcuts();
		// An empty stored list falls back to the default Kodi buttons; the defaults are not saved
		// here.
		if (shortcuts.size() == 0) {
			shortcuts = CommandButtonManager
					.getDefaultButtonsForKodiRemote(getActivity());
		}
		return shortcuts;
	}

	@Override
	public void onCustomRegulatorChanged(int value, int id) {
		JSONObject objectToSend = new JSONObject();
		try {
			// The seek bar position goes out unchanged as the volume, e.g. progress 40 sends
			// {"volume":40}; the id argument is not used.
			objectToSend.put("volume", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("Application.SetVolume", objectToSend);
	}

	@Override
	public void onShortcutClicked(CommandButtonModel commandButton) {
		String code = commandButton.getCode();
		JSONObject objectToSend = null;
		// Some button codes are not Kodi method names; they are mapped to a real method plus
		// parameters, e.g. "Player.GoTo.Next" becomes Player.GoTo with
		// {"playerid":activePlayer,"to":"next"}.
		switch (code) {
		// Player commands use whatever activePlayer holds at click time, which is 0 until the
		// first poll has answered.
		case "Player.GoTo.Previous":
			code = "Player.GoTo";
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
				objectToSend.put("to", "previous");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case "Player.GoTo.Next":
			code = "Player.GoTo";
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
				objectToSend.put("to", "next");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// Mute needs no player id; "toggle" flips the current state.
		case "Application.SetMute":
			objectToSend = new JSONObject();
			try {
				objectToSend.put("mute", "toggle");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case "Player.PlayPause":
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case "Player.SetSpeed.Slow":
			code = "Player.SetSpeed";
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
				objectToSend.put("speed", "decrement");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// The code is matched exactly as "Player.SetSpeed.Slow.Fast"; it maps to Player.SetSpeed
		// with "increment".
		case "Player.SetSpeed.Slow.Fast":
			code = "Player.SetSpeed";
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
				objectToSend.put("speed", "increment");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case "Player.Stop":
			objectToSend = new JSONObject();
			try {
				objectToSend.put("playerid", activePlayer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}

		// Codes that match no case are sent unchanged with null parameters.
		send(code, objectToSend);
	}

	private void send(String code, JSONObject objectToSend) {
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());
		HttpPostRequestAsyncTask httpPostRequestAsyncTask = new HttpPostRequestAsyncTask(currentKodiDevice.getConnection().getUser(), currentKodiDevice.getConnection().getPassword(), objectToSend,
				new ResponseInterface() {

					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onError(int errorCode) {
						try {
							Toast.makeText(getActivity(),
									R.string.error_default, Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		// The task is registered in asyncTasks before it starts.
		asyncTasks.add(httpPostRequestAsyncTask);
		httpPostRequestAsyncTask.execute(url, code);
	}

	@Override
	public void saveShortcuts(ArrayList<CommandButtonModel> shortcuts) {
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());
		currentKodiDevice.setShortcuts(shortcuts);
		DeviceManager.saveKodiDevice(getActivity(), currentKodiDevice);
	}

	/**
	 * Holds the id from the last successful poll; an empty result keeps the previous value.
	 */
	int activePlayer = 0;
	Runnable infoRunnable = new Runnable() {

		@Override
		public void run() {
			final KodiDevice device = DeviceManager.getCurrentKodiDevice(getActivity());
			HttpPostRequestAsyncTask httpPostRequestAsyncTask = new HttpPostRequestAsyncTask(device.getConnection().getUser(), device.getConnection().getPassword(), null, new ResponseInterface() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONArray result = new JSONObject(response)
								.getJSONArray("result");
						// When several players are active, only the first one listed is used.
						if (result.length() > 0) {
							JSONObject player = result.getJSONObject(0);
							activePlayer = player.getInt("playerid");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errorCode) {

				}
			});
			asyncTasks.add(httpPostRequestAsyncTask);
			httpPostRequestAsyncTask.execute(url, "Player.GetActivePlayers");
			// The next poll is scheduled regardless of this request's outcome, so polling keeps
			// going until onPause removes it.
			handler.postDelayed(this, 3000);
		}
	};
}
