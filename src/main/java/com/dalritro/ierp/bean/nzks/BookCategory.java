/*
 * Describes a category node in a tree. Each BookCategory has a logo, cat and name, plus subcat and
 * a sublist of child BookCategory objects that can nest to any depth. Because it implements
 * Serializable, the whole tree, children included, can go through Java serialization.
 */
package com.dalritro.ierp.bean.nzks;

import java.io.Serializable;
import java.util.List;

public class BookCategory implements Serializable {
    private String logo;
    private String cat;
    private String name;
    private String subcat;
    /**
     * Children are the same type as the parent, and the list may be null when no children were
     * set.
     */
    private List<BookCategory> sublist;

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public List<BookCategory> getSublist() {
        return sublist;
    }

    public void setSublist(List<BookCategory> sublist) {
        this.sublist = sublist;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
