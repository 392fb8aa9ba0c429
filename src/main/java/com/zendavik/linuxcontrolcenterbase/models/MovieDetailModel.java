/*
 * Holds a movie's title, plot, fanart path and cover path. Each setter returns this so calls can
 * chain. The paths start as empty strings, while title and plot start null.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class MovieDetailModel implements Serializable {
    String title;
    String plot;
    String fanartPath = "";
    String coverPath = "";

    public MovieDetailModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public MovieDetailModel setPlot(String plot) {
        this.plot = plot;
        return this;
    }

    public MovieDetailModel setFanart(String path) {
        this.fanartPath = path;
        return this;
    }

    public MovieDetailModel setCoverpath(String path) {
        this.coverPath = path;
        return this;
    }
}
