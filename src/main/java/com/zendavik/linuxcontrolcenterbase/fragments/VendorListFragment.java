/*
 * Shows the vendors of one device type from a local IR-code database and opens the model list for
 * the tapped vendor. When the stored database version is not 3, checkCopyMyDb copies the bundled
 * database on a worker thread behind a progress dialog, records version 3, and only then fills the
 * list through initViews; otherwise the list is filled at once. Each view creation also probes for
 * an IR transmitter and shows FragmentIrUnsupported when the probe throws. The search action
 * filters the loaded vendors in memory.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.adapter.VendorListAdapter;
import com.zendavik.linuxcontrolcenterbase.fragments.dialogs.RequestModelDialogFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.AppManager;
import com.zendavik.linuxcontrolcenterbase.manager.FragmentManagerPro;
import com.zendavik.linuxcontrolcenterbase.manager.TrackerManager;
import com.zendavik.linuxcontrolcenterbase.models.VendorModel;
import com.zendavik.linuxcontrolcenterbase.utils.DBLocal;
import com.zendavik.linuxcontrolcenterbase.utils.DBLocalHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VendorListFragment extends Fragment implements View.OnClickListener {

	ProgressDialog barProgressDialog;
	/**
	 * Created in checkCopyMyDb on the thread that runs onCreateView, so runnables the copy thread
	 * posts through it run on that thread and can touch the dialog and views.
	 */
	Handler updateBarHandler;

	/**
	 * Full list loaded by initViews; search builds filtered copies from it and resetSearchResults
	 * hands it back to the adapter.
	 */
	ArrayList<VendorModel> mVendors;
	VendorListAdapter mAdapter;

	int mDeviceTypeId = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vendorlist, container, false);
		TrackerManager.trackScreen(getActivity(), "screen-vendorlist");
		ActionBarManager.setActionBarTitle(getActivity(), getString(R.string.select_vendor));

		// Any stored version other than 3, which is the value written after a successful copy,
		// starts a fresh copy, and the list is then built by the copy's completion runnable
		// instead of here.
		if (AppManager.getIRCodeDatabaseVersion(getActivity()) != 3) {
			checkCopyMyDb(getActivity());
		} else {
			initViews(view, getActivity());
		}

		// ir availabe?
		try {
			// Both probes report a missing transmitter by throwing, so any exception here,
			// including one from a null system service, shows the unsupported-IR dialog while the
			// view is still returned.
			if (Build.VERSION.SDK_INT >= 19) {
				irInit4KitKat();
			} else {
				irInit4JellyBean();
			}
		} catch (Exception e) {
			e.printStackTrace();
			FragmentIrUnsupported fragment = FragmentIrUnsupported.newInstance();
			fragment.show(getChildFragmentManager(), fragment.getClass().getCanonicalName());
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.vendor, menu);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem menuItem = menu.findItem(R.id.search);
		if (Build.VERSION.SDK_INT >= 11) {
			SearchView searchView = (SearchView) menuItem.getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					// Each non-empty query filters the full list again, so deleting characters
					// widens the result, and an empty query restores every vendor; both cases
					// report the change as handled.
					boolean consume = false;
					if (query.length() > 0) {
						consume = true;
						search(query);
					} else if (query.length() == 0) {
						consume = true;
						resetSearchResults();
					}
					return consume;
				}
			});
			MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					// Closing the search box restores the full list, so a filter left by the last
					// query does not persist.
					resetSearchResults();
					return true;
				}
			});

		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnVendorListRequestModel) {
			RequestModelDialogFragment fragment = RequestModelDialogFragment.newInstance();
			fragment.show(getChildFragmentManager(), fragment.getClass().getCanonicalName());
		}
	}

	/**
	 * Case-insensitive substring match against each vendor name, keeping database order; for
	 * example the query "ab" keeps "Abc" and "Dab".
	 */
	private void search(String query) {
		ArrayList<VendorModel> filteredVendors = new ArrayList<VendorModel>();
		for (VendorModel vendor : mVendors) {
			if (vendor.getName().toLowerCase().contains(query.toLowerCase())) {
				filteredVendors.add(vendor);
			}
		}
		mAdapter.updateEntries(filteredVendors);
	}

	@TargetApi(19)
	public void irInit4KitKat() throws Exception {
		ConsumerIrManager mCIR = (ConsumerIrManager) getActivity().getSystemService(Context.CONSUMER_IR_SERVICE);
		if (!mCIR.hasIrEmitter()) {
			throw new Exception();
		}
	}

	/**
	 * Only checks that the service exists and exposes write_irsend(String); the found Method is
	 * discarded. A null service fails at getClass and a missing method throws
	 * NoSuchMethodException, and both reach the caller's catch.
	 */
	public void irInit4JellyBean() throws Exception {
		Object irdaService = getActivity().getSystemService("irda"); // $NON-NLS-1$
		Class irdaClass;
		{
			irdaClass = irdaService.getClass();
			Class[] paramTypes = { String.class };
			irdaClass.getMethod("write_irsend", paramTypes); // $NON-NLS-1$
		}
	}

	private void resetSearchResults() {
		mAdapter.updateEntries(mVendors);
	}

	/**
	 * Reads the vendors synchronously from DBLocal, so it must run after the database copy has
	 * finished, which is why checkCopyMyDb posts it instead of onCreateView calling it.
	 */
	private void initViews(View rootView, final Activity activity) {
		DBLocal db = new DBLocal(new DBLocalHelper(activity));
		mVendors = db.getVendorsByDeviceType(mDeviceTypeId);

		mAdapter = new VendorListAdapter(activity, mVendors);
		ListView mListView = (ListView) rootView.findViewById(R.id.lvVendorList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The vendor id is read from the row view's tag under R.id.ID and unboxed from
				// Long.
				long vendorId = (Long) view.getTag(R.id.ID);
				FragmentManagerPro.startModelListFragment(getActivity(), vendorId);
			}
		});

		rootView.findViewById(R.id.btnVendorListRequestModel).setOnClickListener(this);
	}

	/**
	 * Replaces the database file with the raw resource, deleting any existing file and creating
	 * its directory if needed. The version is stored only after the streams are flushed and
	 * closed, so a copy that throws keeps the old version, and the next onCreateView copies again.
	 */
	private void checkCopyMyDb(Activity activity) {

		updateBarHandler = new Handler();
		barProgressDialog = new ProgressDialog(activity);

		barProgressDialog.setTitle("Update device database");
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setProgress(0);
		barProgressDialog.setMax(2940);
		barProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dbFile = getActivity().getDatabasePath("otrta.sqldb");
					if (dbFile.exists()) {
						dbFile.delete();
					}
					File dir = new File(dbFile.getParent());
					if (!dir.exists()) {
						dir.mkdirs();
					}

					OutputStream outputStream = new FileOutputStream(dbFile);
					InputStream inputStream = getResources().openRawResource(R.raw.otrta);

					int read = 0;
					byte[] bytes = new byte[1024];

					while ((read = inputStream.read(bytes)) > 0) {
						outputStream.write(bytes, 0, read);
						updateBarHandler.post(new Runnable() {
							@Override
							public void run() {
								// One step per chunk read, so progress counts KB like the max,
								// even when the last read is shorter.
								barProgressDialog.incrementProgressBy(1);
							}
						});
					}

					outputStream.flush();
					outputStream.close();
					inputStream.close();

					barProgressDialog.dismiss();

					AppManager.setIRCodeDatabaseVersion(getActivity(), 3);

					updateBarHandler.post(new Runnable() {
						@Override
						public void run() {
							// getView() is read when this runnable runs, not when the copy
							// started. It is null once the user has left; onCreateView lists
							// the vendors on return.
							if (getView() != null) {
								initViews(getView(), getActivity());
							}
						}
					});

				} catch (Exception e) {
					// A failure only dismisses the dialog; initViews is not called, so the list
					// stays unfilled.
					e.printStackTrace();
					barProgressDialog.dismiss();
				}
			}
		}).start();
	}
}
