// Stand-in for chanven's pull-to-refresh handler type (com.chanven.lib.cptr.PtrHandler), written from the app's calls.
package com.chanven.lib.cptr;

import android.view.View;

/**
 * Decides whether a pull may start a refresh, and runs the refresh: onRefreshBegin(frame) is called
 * when a refresh begins (by pulling or by autoRefresh()); the owner ends it with frame.refreshComplete().
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
