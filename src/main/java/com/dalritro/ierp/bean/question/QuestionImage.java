/*
 * The class does not join the two halves itself; callers concatenate them, so serverUrl "base/"
 * and imgUrl "a.png" give "base/a.png", and a null half shows up in the result.
 */
package com.dalritro.ierp.bean.question;

import java.io.Serializable;

/**
 * One image of a question or an answer: the image address is serverUrl followed by imgUrl.
 */
public class QuestionImage implements Serializable {
    private String serverUrl;
    private String imgUrl;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
