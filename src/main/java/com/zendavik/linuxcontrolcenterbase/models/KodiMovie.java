/*
 * Holds the fields shown for one Kodi movie. Its setters return the object itself, so calls can be
 * chained.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import java.io.Serializable;

public class KodiMovie implements Serializable {

    /**
     * Strings start empty and the id starts at 0, so an unset field reads as blank rather than
     * null.
     */
    int id = 0;
    String title = "";
    String thumbnail = "";
    String poster = "";
    String plot = "";

    /**
     * setFanart stores into poster and setCover stores into thumbnail, so these setter names
     * differ from their getters.
     */
    public KodiMovie setFanart(String poster) {
        this.poster = poster;
        return this;
    }

    public KodiMovie setCover(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public KodiMovie setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPoster() {
        return poster;
    }

    public int getId() {
        return id;
    }

    public KodiMovie setId(int id) {
        this.id = id;
        return this;
    }

    public String getPlot() {
        return plot;
    }

    public KodiMovie setPlot(String plot) {
        this.plot = plot;
        return this;
    }
}
