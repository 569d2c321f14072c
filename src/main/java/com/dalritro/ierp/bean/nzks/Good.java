/*
 * Four Strings describing one store item: id, name, image address and the name of its series. The
 * setters store values unchanged and nothing is validated, so any of them may be null.
 */
package com.dalritro.ierp.bean.nzks;

/**
 * A store item as the recommendation lists give it.
 */
public class Good {
    private String id;
    private String name;
    private String image;
    /**
     * Only the series name is carried, not the series id.
     */
    private String series_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

}
