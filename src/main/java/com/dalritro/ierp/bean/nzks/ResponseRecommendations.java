/*
 * Wraps a status code and a list of Recommendation groups, each with its own title and goods; the
 * list is stored as given, so it may be null or empty.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseRecommendations {
    private int statuscode;
    private List<Recommendation> recommendations;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        this.recommendations = recommendations;
    }

}
