/*
 * Descriptive details of one book series: name, logo address, publisher, sum, an age text and a
 * description. Every field is a String whose getter and setter store and return values unchanged.
 */
package com.dalritro.ierp.bean.nzks;

public class BookSeriesInfo {
    private String name;
    private String logoURL;
    private String publisherName;
    /**
     * A String, not a number; parse it before any arithmetic and expect null when unset.
     */
    private String sum;
    private String agesText;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getAgesText() {
        return agesText;
    }

    public void setAgesText(String agesText) {
        this.agesText = agesText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
