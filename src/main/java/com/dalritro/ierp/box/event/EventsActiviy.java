/*
 * An activity whose onCreate only defers to BaseChildWebActivity, adding no behaviour of its own.
 */
package com.dalritro.ierp.box.event;

import android.os.Bundle;

import com.dalritro.ierp.frame.BaseChildWebActivity;

public class EventsActiviy extends BaseChildWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
