/*
 * Shows Kodi movies as rows with a title and a poster loaded from the movie's thumbnail address by
 * the Ion library. The list starts empty and grows only through updateEntry, which appends one
 * movie at a time and redraws. Each row stores its KodiMovie under the R.id.ID tag, and the view
 * holder sits in the plain tag.
 */
package com.zendavik.linuxcontrolcenterbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.models.KodiMovie;
import com.zendavik.linuxcontrolcenterbase.views.MovieCoverImageView;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MovieListAdapter extends BaseAdapter
{
	private List<KodiMovie> mEntries = new ArrayList<KodiMovie>();
	Context context;
	LayoutInflater inflater;

	public MovieListAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public KodiMovie getItem(int position)
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Every row is enabled, so each one responds to clicks and selection.
		return true;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final KodiMovie movie = getItem(position);
		MovieViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(R.layout.cell_movie, parent, false);
			holder = new MovieViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tvMovieTitle);
			holder.poster = (MovieCoverImageView) view.findViewById(R.id.ivMoviePoster);
			view.setTag(holder);
		} else
		{
			holder = (MovieViewHolder) view.getTag();
		}

		holder.title.setText(movie.getTitle());

		// Ion loads the image in the background and sets it into the poster view. A load is
		// started on every bind, recycled rows included.
		Ion.with(context).load(movie.getThumbnail()).withBitmap().intoImageView(holder.poster);

		view.setTag(R.id.ID, movie);

		return view;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class MovieViewHolder
	{
		MovieCoverImageView poster;
		TextView title;
	}

	public void updateEntry(KodiMovie item)
	{
		// Appends without checking for duplicates, so adding the same movie twice shows it twice.
		mEntries.add(item);
		notifyDataSetChanged();
	}

}
