/*
 * Holds one book record, with field names kept in snake_case as they stand, plus nested BookTag
 * and BookGallery lists. Most members are plain getters and setters. The exceptions are the two
 * file getters, which trim one trailing slash from the value they return and leave the stored
 * field unchanged. Until a field is set, its String and List values are null and its two booleans
 * are false.
 */
package com.dalritro.ierp.bean.nzks;

import android.text.TextUtils;

import java.util.List;

public class Book {
    /**
     * Only these two flags are real booleans, and they default to false. Their getters are named
     * is_record() and is_automatic_page(), not getX or isX.
     */
    private boolean is_record;
    private boolean is_automatic_page;
    /**
     * The tr and sd groups each hold a file, an extension and a size as strings. Only the file
     * value of each group is trimmed on read.
     */
    private String ext_tr;
    private String file_url_sd;
    private String file_tr;
    private String size_tr;
    private String size_sd;
    private String ext_sd;
    private String file_sd;
    /**
     * The score is kept as a String. Nothing here parses it, so callers must handle non-numeric or
     * null text.
     */
    private String score_average;
    private String ages_text;
    private String image;
    private String desc;
    private String pubdate;
    private String name;
    /**
     * epub_list is a single String, not a List, unlike tags and gallery below.
     */
    private String epub_list;
    private String id;
    /**
     * is_vip_goods is a String, while is_record and is_automatic_page are booleans.
     */
    private String is_vip_goods;
    /**
     * Both lists are returned by reference from their getters, so a caller that changes them
     * changes this Book.
     */
    private List<BookTag> tags;
    private List<BookGallery> gallery;
    private String publisher_id;
    private String publisher_name;
    private String series_id;
    private String series_name;

    public String getFile_url_sd() {
        return file_url_sd;
    }

    public void setFile_url_sd(String file_url_sd) {
        this.file_url_sd = file_url_sd;
    }

    public String getIs_vip_goods() {
        return is_vip_goods;
    }

    public void setIs_vip_goods(String is_vip_goods) {
        this.is_vip_goods = is_vip_goods;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpub_list() {
        return epub_list;
    }

    public void setEpub_list(String epub_list) {
        this.epub_list = epub_list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAges_text() {
        return ages_text;
    }

    public void setAges_text(String ages_text) {
        this.ages_text = ages_text;
    }

    public String getPublisher_id() {
        return publisher_id;
    }

    public void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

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

    public String getScore_average() {
        return score_average;
    }

    public void setScore_average(String score_average) {
        this.score_average = score_average;
    }

    /**
     * Strips at most one trailing slash. For example, "books/a/" becomes "books/a", but
     * "books/a//" becomes "books/a/". The TextUtils.isEmpty guard returns null or "" unchanged,
     * before endsWith could fail on null.
     */
    public String getFile_sd() {
        if (!TextUtils.isEmpty(file_sd) && file_sd.endsWith("/")) {
            return file_sd.substring(0, file_sd.length() - 1);
        }
        return file_sd;
    }

    public void setFile_sd(String file_sd) {
        this.file_sd = file_sd;
    }

    public String getExt_sd() {
        return ext_sd;
    }

    public void setExt_sd(String ext_sd) {
        this.ext_sd = ext_sd;
    }

    public String getSize_sd() {
        return size_sd;
    }

    public void setSize_sd(String size_sd) {
        this.size_sd = size_sd;
    }

    /**
     * Same trimming as getFile_sd: one trailing slash is dropped from the returned value, and null
     * or empty input passes through unchanged.
     */
    public String getFile_tr() {
        if (!TextUtils.isEmpty(file_tr) && file_tr.endsWith("/")) {
            return file_tr.substring(0, file_tr.length() - 1);
        }
        return file_tr;
    }

    public void setFile_tr(String file_tr) {
        this.file_tr = file_tr;
    }

    public String getSize_tr() {
        return size_tr;
    }

    public void setSize_tr(String size_tr) {
        this.size_tr = size_tr;
    }

    public String getExt_tr() {
        return ext_tr;
    }

    public void setExt_tr(String ext_tr) {
        this.ext_tr = ext_tr;
    }

    /**
     * Returns false when never set, the default for a boolean field.
     */
    public boolean is_automatic_page() {
        return is_automatic_page;
    }

    public void setIs_automatic_page(boolean is_automatic_page) {
        this.is_automatic_page = is_automatic_page;
    }

    public boolean is_record() {
        return is_record;
    }

    public void setIs_record(boolean is_record) {
        this.is_record = is_record;
    }

    public List<BookTag> getTags() {
        return tags;
    }

    public void setTags(List<BookTag> tags) {
        this.tags = tags;
    }

    public List<BookGallery> getGallery() {
        return gallery;
    }

    public void setGallery(List<BookGallery> gallery) {
        this.gallery = gallery;
    }
}
