/*
 * One item inside a book series: id, name, image address and a VIP flag. All values are Strings
 * stored as given, including is_vip_goods, so a flag check must compare text rather than test a
 * boolean.
 */
package com.dalritro.ierp.bean.nzks;

public class BookSeriesItem {
    private String id;
    private String name;
    private String image_url;
    private String is_vip_goods;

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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_vip_goods() {
        return is_vip_goods;
    }

    public void setIs_vip_goods(String is_vip_goods) {
        this.is_vip_goods = is_vip_goods;
    }

}
