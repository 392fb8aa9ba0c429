/*
 * Shows one movie's details by adding a MovieDetailFragment to the container of the main layout,
 * under a movie action bar title. The KodiMovie arrives as a serializable extra under the
 * fragment's EXTRA_MOVIE_DETAIL key.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.fragments.MovieDetailFragment;
import com.zendavik.linuxcontrolcenterbase.manager.ActionBarManager;
import com.zendavik.linuxcontrolcenterbase.models.KodiMovie;

public class MovieDetailActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBarManager.setActionBarTitle(this, getString(R.string.movie));

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // Precondition: the starting intent carries extras with a KodiMovie under this key.
            KodiMovie detail = (KodiMovie) getIntent().getExtras().getSerializable(MovieDetailFragment.EXTRA_MOVIE_DETAIL);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MovieDetailFragment fragment = MovieDetailFragment.newInstance(detail);
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }
}
