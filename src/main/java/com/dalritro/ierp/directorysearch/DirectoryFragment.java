/*
 * Shows a fragment whose content is a single button labelled "目录". The button is built in
 * onCreateView, but it is only attached in onActivityCreated through the base class's
 * addContentView, and the title is set then as well.
 */
package com.dalritro.ierp.directorysearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseContentFragment;

public class DirectoryFragment extends BaseContentFragment {

    private FrameLayout container;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inside this method the parameter named container hides the field, so this.container is
        // needed to reach the FrameLayout.
        this.container = new FrameLayout(activity);

        Button btn = new Button(activity);
        btn.setText("目录");

        this.container.addView(btn);

        // The base class's view is returned, and addContentView puts the FrameLayout inside it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This relies on onCreateView having built the FrameLayout first.
        addContentView(container);
        setTitle(R.string.app_title);
    }
}
