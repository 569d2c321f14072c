/*
 * Holds one book series as a grid cell shows it: id, name, cover address and tags. All four values
 * are Strings whose getters and setters store and return input unchanged, null included.
 */
package com.dalritro.ierp.bean.nzks;

/**
 * A series cell of the category grid; attrs is a comma list of tags.
 */
public class BookSeries {
    private String series_id;
    private String series_name;
    private String cover;
    /**
     * Stored unsplit; whoever reads it has to split on commas and handle null.
     */
    private String attrs;

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

}
