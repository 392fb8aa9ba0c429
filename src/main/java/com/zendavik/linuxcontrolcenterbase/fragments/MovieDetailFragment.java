/*
 * Shows one KodiMovie passed in the arguments: it loads the poster and thumbnail with Ion, fills
 * in the title and plot, and lets the play button ask the current KodiDevice to start that movie.
 * newInstance must be used so that onCreateView finds the movie under EXTRA_MOVIE_DETAIL. The play
 * request is sent as an HTTP POST whose result is ignored.
 */
package com.zendavik.linuxcontrolcenterbase.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.asynctasks.HttpPostRequestAsyncTask;
import com.zendavik.linuxcontrolcenterbase.interfaces.ResponseInterface;
import com.zendavik.linuxcontrolcenterbase.manager.DeviceManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiDevice;
import com.zendavik.linuxcontrolcenterbase.models.KodiMovie;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the serialized movie, shared by newInstance and onCreateView.
     */
    public static final String EXTRA_MOVIE_DETAIL = "EXTRA_MOVIE_DETAIL";

    KodiMovie detail;

    public MovieDetailFragment() {
    }

    public static MovieDetailFragment newInstance(KodiMovie detail) {
        MovieDetailFragment f = new MovieDetailFragment();

        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putSerializable(EXTRA_MOVIE_DETAIL, detail);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_detail, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // detail stays null without arguments, and the view setup below dereferences it
            // directly.
            detail = (KodiMovie) args.getSerializable(EXTRA_MOVIE_DETAIL);
        }

        ImageView ivFanart = (ImageView) view.findViewById(R.id.ivMovieDetailFanart);
        // The poster is shown in the wide fanart view and the thumbnail in the cover view.
        Ion.with(getActivity()).load(detail.getPoster()).intoImageView(ivFanart);

        ImageView ivCover = (ImageView) view.findViewById(R.id.ivMovieDetailCover);
        Ion.with(getActivity()).load(detail.getThumbnail()).intoImageView(ivCover);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvMovieDetailTitle);
        tvTitle.setText(detail.getTitle());

        TextView tvPlot = (TextView) view.findViewById(R.id.tvMovieDetailPlot);
        tvPlot.setText(detail.getPlot());

        view.findViewById(R.id.btnMovieDetailPlay).setOnClickListener(this);

        return view;
    }

    /**
     * Builds params {"item":{"movieid":id}} and posts them with the "Player.Open" method name to
     * the current device's URL, using its stored user and password. The success and error
     * callbacks both do nothing, so a failed start gives no feedback.
     */
    private void openPlayer(int movieId) {
        JSONObject params = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            item.put("movieid", movieId);
            params.put("item", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        KodiDevice device = DeviceManager.getCurrentKodiDevice(getActivity());
        String url = device.getConnection().getUrl();
        new HttpPostRequestAsyncTask(device.getConnection().getUser(), device.getConnection().getPassword(), params, new ResponseInterface() {
            @Override
            public void onSuccess(String response) { }

            @Override
            public void onError(int errorCode) { }
        }).execute(url, "Player.Open");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMovieDetailPlay) {
            // Plays the movie shown, identified by the id of the KodiMovie read from the
            // arguments.
            openPlayer(detail.getId());
        }
    }
}
