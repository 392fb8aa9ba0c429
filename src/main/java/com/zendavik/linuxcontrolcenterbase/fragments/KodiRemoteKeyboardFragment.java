/*
 * Sends typed text to the current Kodi device. When the button is pressed, the whole content of
 * the input field goes out in one Input.SendText request; a failed request shows a short error
 * toast.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class KodiRemoteKeyboardFragment extends Fragment implements
		android.view.View.OnClickListener {

	EditText etInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kodi_keyboard,
				container, false);
		view.findViewById(R.id.btnKodiFragment).setOnClickListener(this);
		etInput = (EditText) view.findViewById(R.id.etKodiFragment);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The field is read as it is at the moment of the click, and an empty field is sent as
		// empty text.
		String keys = etInput.getText().toString();
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());

		String url = currentKodiDevice.getConnection().getUrl();

		JSONObject objectToSend = new JSONObject();
		try {
			objectToSend.put("text", keys);
			// done is false on every send, so each press sends the text with done set to false.
			objectToSend.put("done", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// The device and its URL are read anew on each click, so a change of selected device takes
		// effect on the next send.
		httpPostRequestAsyncTask.execute(url, "Input.SendText");

	}

}
