// Stand-in for lzy ImagePicker's ImageItem (com.lzy.imagepicker.bean), written from the app's calls.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked image: its file path, name and size in bytes. Two items are equal when their paths
 * are.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String other = ((ImageItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
