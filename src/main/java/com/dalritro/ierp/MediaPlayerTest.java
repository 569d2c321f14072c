/*
 * Video screen that plays the address from the "url" extra in an XPlayer view and keeps the
 * playback position across recreation. onSaveInstanceState stores playerView.getProcess() under
 * "position", and onCreate hands that value back to setResumeProcess when a saved bundle exists.
 * The activity is the player's outside click listener: in landscape each tap toggles the top bar.
 * The top bar's left button closes the screen.
 */
package com.dalritro.ierp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalritro.ierp.course.player.XPlayer;

/**
 * 播放视频
 *
 */

public class MediaPlayerTest extends Activity implements OnClickListener{
	private VideoView videoView;
	
	private MediaController mediaController;
    private MediaPlayer mediaPlayer; 
	int savedPosition;
	private XPlayer playerView = null;
	private View topBar = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.video);
			
			
			topBar =  findViewById(R.id.topbar);
			playerView =  (XPlayer) findViewById(R.id.videoView1);
			playerView.setOutOnClickListener(this);
			playerView.setActivity(this);
			Toast.makeText(this, getIntent().getStringExtra("url"), Toast.LENGTH_SHORT).show();
			// Plays the address passed in the "url" extra, which the toast above also shows.
			playerView.setPlayerUrl(getIntent().getStringExtra("url"));
			findViewById(R.id.base_topbar_left_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Only a recreated activity has a bundle; a fresh launch starts at the player's
			// default position.
			if(savedInstanceState!=null){
				int position = savedInstanceState.getInt("position");
				playerView.setResumeProcess(position);
			}
		}
		
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			savedPosition = playerView.getProcess();
			outState.putInt("position", savedPosition);
		};
		
		
		
		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void onClick(View v) {
			// getRequestedOrientation returns the orientation requested for this activity rather
			// than the current rotation, so taps do nothing unless landscape was requested.
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				if(topBar.getVisibility()==View.VISIBLE){
					System.out.println("INININ");
					topBar.setVisibility(View.GONE);
				}else{
					topBar.setVisibility(View.VISIBLE);
				}
				
			}
		}
}
