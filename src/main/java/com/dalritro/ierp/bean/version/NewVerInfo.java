/*
 * Four read-only values: version name, download address, a message and a force flag; forceUpdate
 * is false and the Strings null until the fields are written directly.
 */
package com.dalritro.ierp.bean.version;

/**
 * A newer app version offered by the server.
 */
public class NewVerInfo {
    private String versionName;
    private String downloadUrl;
    private String updateMsg;
    private boolean forceUpdate;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
