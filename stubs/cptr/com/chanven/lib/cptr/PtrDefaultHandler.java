// Stand-in for chanven's PtrDefaultHandler (com.chanven.lib.cptr), written from the app's calls.
package com.chanven.lib.cptr;

import android.view.View;

/**
 * A refresh handler that allows a pull only while the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
