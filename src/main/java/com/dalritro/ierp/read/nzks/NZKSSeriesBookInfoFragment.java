/*
 * Shows the description of the series loaded by the hosting series activity. It reads seriesInfo
 * from that activity when its view is created, so it must be created only after the activity has
 * stored the series info.
 */
package com.dalritro.ierp.read.nzks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseFragment;

/**
 * @ClassName NZKSSeriesBookInfoFragment
 */
public class NZKSSeriesBookInfoFragment extends BaseFragment {

    private NZKSSeriesActvity activity;
    private TextView introView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be NZKSSeriesActvity; with any other host this cast throws.
        activity = (NZKSSeriesActvity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nzks_series_book_info, null);
        introView = (TextView) view.findViewById(R.id.nzks_series_book_introduction);
        // seriesInfo must already be set at this point; the host attaches the pager only after
        // both of its responses have arrived.
        introView.setText(activity.seriesInfo.getDescription());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
