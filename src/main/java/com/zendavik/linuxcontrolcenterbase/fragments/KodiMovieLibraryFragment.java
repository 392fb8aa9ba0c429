/*
 * Lists the movie library of the current Kodi device in a grid and opens a detail screen for the
 * tapped movie. onCreateView sets up the adapter and grid, then fetchMovies sends one
 * VideoLibrary.GetMovies request. Its callback builds a KodiMovie for each entry, resolving
 * thumbnail and fanart through the connection's getImageUrl, and hands the movies one by one to
 * the adapter. Taps are turned into an intent carrying the selected KodiMovie.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.activities.MovieDetailActivity;
import com.zendavik.linuxcontrolcenterbase.adapter.MovieListAdapter;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.KodiMovie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KodiMovieLibraryFragment extends Fragment implements AdapterView.OnItemClickListener {

	MovieListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_movie_library,
				container, false);

		Activity activity = getActivity();
		ActionBarManager.setActionBarTitle(activity, getString(R.string.movies));

		adapter = new MovieListAdapter(getActivity());
        GridView gvMovies = (GridView) view.findViewById(R.id.gvMovieLibrary);
		gvMovies.setAdapter(adapter);
		gvMovies.setOnItemClickListener(this);

		// The request is sent each time the view is created, so returning to this fragment loads
		// the list again.
		fetchMovies();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Expects the adapter to have tagged each cell view with its KodiMovie under R.id.ID; the
		// cast fails if that tag holds something else.
		KodiMovie selectedMovie = (KodiMovie) view.getTag(R.id.ID);

		Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
		intent.putExtra(MovieDetailFragment.EXTRA_MOVIE_DETAIL, selectedMovie);
		startActivity(intent);
	}

	private void fetchMovies() {
		final KodiDevice device = DeviceManager
				.getCurrentKodiDevice(getActivity());

		// Only these four properties are requested; the movieid read in the callback is not in the
		// list.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put("title");
			jsonArray.put("thumbnail");
			jsonArray.put("fanart");
			jsonArray.put("plot");
			jsonObject.put("properties", jsonArray);

			JSONObject jsonObjectLimits = new JSONObject();
			// Only a start of 0 and no end are given, so the request does not cap the number of
			// movies.
			jsonObjectLimits.put("start", 0);
			jsonObject.put("limits", jsonObjectLimits);

			JSONObject jsonObjectSorting = new JSONObject();
			// Sorts by sort title with leading articles ignored.
			jsonObjectSorting.put("method", "sorttitle");
			jsonObjectSorting.put("ignorearticle", true);
			jsonObject.put("sort", jsonObjectSorting);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpPostRequestAsyncTask(device.getConnection().getUser(), device.getConnection().getPassword(), jsonObject,
				new ResponseInterface() {

					@Override
					public void onSuccess(String response) {
						JSONArray movies = null;
						try {
							movies = (new JSONObject(response))
									.getJSONObject("result").getJSONArray(
											"movies");
							KodiDevice currentKodiDevice = DeviceManager.getCurrentKodiDevice(getActivity());
							// A movie that lacks a read field throws and ends the loop; movies
							// added before it stay in the adapter.
							for (int i = 0; i < movies.length(); i++) {
								JSONObject movie = movies.getJSONObject(i);

								KodiMovie model = new KodiMovie()
										.setId(movie.getInt("movieid"))
										.setPlot(movie.getString("plot"))
										.setTitle(movie.getString("title"))
										.setCover(
												currentKodiDevice
														.getConnection().getImageUrl(
																movie.getString("thumbnail")))
										.setFanart(
												currentKodiDevice
														.getConnection().getImageUrl(
																movie.getString("fanart")));

								// Each movie is passed to the adapter as soon as it is parsed, not
								// as one batch after the loop.
								adapter.updateEntry(model);
							}
						} catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

					@Override
					public void onError(int errorCode) {
						
					}

				}).execute(device.getConnection().getUrl(),
				"VideoLibrary.GetMovies");

	}
}
