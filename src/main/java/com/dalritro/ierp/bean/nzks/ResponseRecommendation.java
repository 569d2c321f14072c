/*
 * Wraps a status code and a single Recommendation, unlike ResponseRecommendations, which carries a
 * list; recommendation is null until its setter is called.
 */
package com.dalritro.ierp.bean.nzks;

public class ResponseRecommendation {
    private int statuscode;
    private Recommendation recommendation;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public Recommendation getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(Recommendation recommendation) {
        this.recommendation = recommendation;
    }

}
