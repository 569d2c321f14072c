package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.VideoComments;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Adapter for the comments list of a video.
 */
public class VideoCommentAdapter extends BaseAdapter {

	/**
	 * This is the data structure of comment field.
	 */
	static class CommentViewHolder {

		/** The comment content. */
		private TextView content;

		/** The comment time. */
		private TextView commentTime;

		/** The comment user avatar view. */
		private ImageView avatar;

		/** The user name. */
		private TextView userName;

		/** The reply icon. */
		private ImageView replyIcon;

		/** The like icon. */
		private ImageView likeIcon;

		/** The like count. */
		private TextView likeCount;
	}

	/** The user avatar loader. */
	private FinalBitmap bitmapLoader;

	/**
	 * This is the comment UI action listener.
	 * It includes only like and reply now.
	 */
	public static interface CommentActionListener {

		/**
		 * On like method.
		 *
		 * @param index the index
		 */
		public void onLike(int index);

		/**
		 * On reply method.
		 *
		 * @param index the index
		 */
		public void onReply(int index);

	}

	/** The comments. */
	private List<VideoComments> comments;

	/** The inflater. */
	private LayoutInflater inflater;

	/** The comment ui action listener. */
	private CommentActionListener listener;

	/** The normal user avatar image. */
	private Bitmap defaultAvatar;

	/** The like animation. */
	private static Animation likeAnimation;

    /** The highlight comment id. */
    private String highlightCommentId = null;

    /**
     * Sets the highlight comment id.
     * This value is used to decide which comment should perform like animation.
     * Only one should be triggered and reset to null after performed.
     *
     * @param id string
     */
    public void setHighlightCommentId(String id){
        // getView plays the like animation on the row with this id once and then sets the field
        // back to null.
        highlightCommentId=id;
    }

	/**
	 * Instantiates a new video comment adapter.
	 *
	 * @param context the activity
	 * @param items the comments
	 * @param l the comment action listener
	 */
	public VideoCommentAdapter(Activity context, List<VideoComments> items,
			CommentActionListener l) {

		// The caller's list is held by reference. Changes to it appear after notifyDataSetChanged.
		comments = items;
		inflater = LayoutInflater.from(context);
		listener = l;
		// The activity's Application must be a MyApplication, or this cast throws
		// ClassCastException.
		bitmapLoader = ((MyApplication)context.getApplication()).getBitmapCache();

		// The animation is static, so it is loaded once and shared by every adapter instance and
		// row.
		if (VideoCommentAdapter.likeAnimation == null) {
			VideoCommentAdapter.likeAnimation = AnimationUtils.loadAnimation(context, R.anim.reply_up_in);
		}

		// Decoded again for each adapter instance and used as both the loading and the failure
		// image.
		defaultAvatar=BitmapFactory.decodeResource(context.getResources(),R.drawable.user_icon);
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return comments.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return comments.get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder;
		View row = convertView;

		// inflating ui layout
		if (row == null) {
			holder = new CommentViewHolder();
			row = inflater.inflate(R.layout.list_item_video_player_comments, null);
			row.setTag(holder);

			holder.avatar = (ImageView) row.findViewById(R.id.user_icon);

			holder.userName = (TextView) row.findViewById(R.id.user_name);
			holder.commentTime = (TextView) row.findViewById(R.id.comment_time);
			holder.content = (TextView) row.findViewById(R.id.comment_content);

			holder.likeIcon = (ImageView) row.findViewById(R.id.comment_up);
			holder.replyIcon = (ImageView) row.findViewById(R.id.reply);
			holder.likeCount = (TextView) row.findViewById(R.id.comment_up_count);
			holder.likeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLike((Integer) v.getTag());
				}
			});
			holder.replyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onReply((Integer) v.getTag());
				}
			});
		} else {
			holder = (CommentViewHolder) row.getTag();
		}

		VideoComments comment = comments.get(position);

		// equals returns false when highlightCommentId is null, so no row animates until an id is
		// set.
		if (comment.getCommentId().equals(highlightCommentId)) {
			holder.likeIcon.startAnimation(likeAnimation);
			holder.likeIcon.setImageResource(R.drawable.icon_upper_ok);
            // Cleared so that later redraws of the same row do not replay the animation.
            highlightCommentId = null;
		} else if (comment.isPraise()) { // update ui according to the api
			holder.likeIcon.setImageResource(R.drawable.icon_upper_ok);
		} else if (!comment.isPraise()) {
			holder.likeIcon.setImageResource(R.drawable.icon_upper);
		}

		// Position tags are rewritten on every bind because recycled rows move between positions.
		// A click handler can read them to get the index the listener expects.
		holder.replyIcon.setTag(Integer.valueOf(position));
		holder.likeIcon.setTag(Integer.valueOf(position));

		bindHolder(holder,comment);

		return row;
	}

	public void bindHolder(CommentViewHolder holder,VideoComments vc)
	{
        // The URL is server URL + separator + image path, for example host + '/' + img.png. The
        // default avatar is shown while loading and on failure.
        bitmapLoader.display(holder.avatar,vc.getServerUrl()+ File.separatorChar+vc.getImgUrl(),defaultAvatar,defaultAvatar);

        holder.content.setText(vc.getComment());
        holder.userName.setText(vc.getUserName());
        holder.commentTime.setText(vc.getDisplayTime());
        // Concatenating with "" turns the count into text, so setText(CharSequence) runs rather
        // than setText(int), which would treat the number as a resource id.
        holder.likeCount.setText(""+vc.getPraise());
    }
}
