/*
 * Holds one gallery image: its original_url and whether it is marked as the default.
 */
package com.dalritro.ierp.bean.nzks;

import com.google.gson.annotations.SerializedName;

public class BookGallery {
    /**
     * Gson maps the JSON key "default" onto this field, since default is a Java keyword and cannot
     * be a field name.
     */
    @SerializedName("default")
    private boolean isDefault;
    private String original_url;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }
}
