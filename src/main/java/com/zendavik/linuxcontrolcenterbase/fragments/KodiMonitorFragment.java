/*
 * Shows a self-refreshing grid of system figures read from the currently selected Kodi device.
 * onCreate loads the user's saved tile order into infoPositions, or falls back to the device list
 * when no device is selected. While the fragment is resumed, a Handler loop calls getInfo about
 * once a second. getInfo posts one XBMC.GetInfoLabels request at a time, and its callback turns
 * the returned labels into one SystemInfoItem per ordered tile type. savePositionInfo writes a
 * rearranged order back to the stored device.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.MonitorSettings;
import com.zendavik.linuxcontrolcenterbase.models.SystemInfoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KodiMonitorFragment extends MonitorFragment {

	/**
	 * The last request sent; getInfo checks it so that a new request starts only after the
	 * previous one has finished.
	 */
	HttpPostRequestAsyncTask asyncTask;
	/**
	 * Built when the fragment is constructed, so posted runnables run on that thread's Looper.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(activity);
		if (currentKodiDevice == null) {
			Toast.makeText(activity, R.string.error_default, Toast.LENGTH_SHORT)
					.show();
			FragmentManagerPro.startDevicelistFragment(activity);
		} else {
			// The saved order decides both which tiles appear and in what sequence; getInfo
			// iterates it on every response.
			infoPositions = currentKodiDevice.getMonitor().getOrder();
		}
	}

	@Override
	public void savePositionInfo(ArrayList<Integer> positionInfo) {
		KodiDevice currentKodiDevice = DeviceManager
				.getCurrentKodiDevice(getActivity());
		// Reads the device again, changes its monitor order and persists it, so the next onCreate
		// restores the new arrangement.
		currentKodiDevice.getMonitor().setOrder(positionInfo);
		DeviceManager.saveKodiDevice(getActivity(), currentKodiDevice);
	}

	@Override
	public void onItemClicked(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the polling loop; onPause removes the same runnable, so at most one loop runs per
		// resume.
		handler.post(runnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) { // activity can be null, executing this can
									// crash
				getInfo();
				// The runnable reschedules itself only while an activity is attached, so the loop
				// ends on its own once the fragment is detached.
				handler.postDelayed(this, 1000);
			}
		}

	};

	public void getInfo() {
		// With a one-second tick and a slower device, ticks that arrive while a request is still
		// running are skipped instead of queued.
		if (asyncTask == null
				|| asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			final KodiDevice device = DeviceManager
					.getCurrentKodiDevice(getActivity());

			// Asks for exactly the labels that the switch below reads; adding a tile type means
			// adding its label here too.
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("System.CpuUsage");
				jsonArray.put("System.FPS");
				jsonArray.put("System.FriendlyName");
				jsonArray.put("Network.IPAddress");
				jsonArray.put("System.Memory(total)");
				jsonArray.put("System.Memory(used)");
				jsonArray.put("System.ScreenHeight");
				jsonArray.put("System.ScreenWidth");
				jsonArray.put("System.KernelVersion");
				jsonArray.put("System.BuildVersion");
				jsonObject.put("labels", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			asyncTask = new HttpPostRequestAsyncTask(device.getConnection().getUser(), device.getConnection().getPassword(), jsonObject,
					new ResponseInterface() {

						@Override
						public void onSuccess(String response) {
							// While gv is in edit mode the response is dropped, so the grid keeps
							// its current entries during rearranging.
							if (!gv.isEditMode()) {
								JSONObject result = null;
								try {
									result = (new JSONObject(response))
											.getJSONObject("result");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (result == null) {
								} else {
									ArrayList<SystemInfoItem> systemInfoModels = new ArrayList<SystemInfoItem>();
									// Items follow the order in infoPositions; numbers that match
									// no case leave value null and produce no tile.
									for (int number : infoPositions) {
										String value = null;
										switch (number) {
										case MonitorSettings.TYPE_INFO:
											try {
												// Example: name "Kodi", build "19.1", kernel "5.10"
												// gives "Kodi 19.1\n5.10".
												value = result
														.getString("System.FriendlyName")
														+ " "
														+ result.getString("System.BuildVersion")
														+ "\n"
														+ result.getString("System.KernelVersion");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case MonitorSettings.TYPE_CPU:
											try {
												value = result.getString("System.CpuUsage");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case MonitorSettings.TYPE_RAM:
											try {
												// Shown as used over total, e.g. "512MB/2048MB".
												value = result.getString("System.Memory(used)")
														+ "/"
														+ result.getString("System.Memory(total)");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case MonitorSettings.TYPE_NETWORK:
											try {
												value = result.getString("Network.IPAddress");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case MonitorSettings.TYPE_SCREEN:
											try {
												// Example: 60, 1920 and 1080 give "60
												// FPS\n1920x1080".
												value = result.getString("System.FPS")
														+ " FPS\n"
														+ result.getString("System.ScreenWidth")
														+ "x"
														+ result.getString("System.ScreenHeight");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										}
										// A label that is missing from the result throws inside
										// its case, so that tile is left out of this refresh.
										if (value != null) {
											systemInfoModels
													.add(new SystemInfoItem(number,
															value));
										}
									}
									// The column count is passed to the adapter only on API level
									// 11 and above.
									if (Build.VERSION.SDK_INT >= 11){
										adapter.setColumnCount(gv.getNumColumns());
									}
									adapter.updateEntries(systemInfoModels);
									// The progress indicator stays visible until the first
									// response that contains a result object.
									pbLoading.setVisibility(View.GONE);
								}
							}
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
			asyncTask.execute(device.getConnection().getUrl(),
					"XBMC.GetInfoLabels");
		}
	}

}
