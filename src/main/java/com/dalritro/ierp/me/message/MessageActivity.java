/*
 * Hosts the system-message list. The title shows the unread total passed in as "data", and the
 * count is dropped once the list reports that messages have loaded.
 */
package com.dalritro.ierp.me.message;

import android.os.Bundle;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.message.MessageCount;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * 消息中心：标题显示进入时的未读数（"data" 为 MessageCount），系统消息加载后即为已读。
 */
public class MessageActivity extends BaseChildActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        MessageCount count = (MessageCount) getIntent().getSerializableExtra("data");
        String title = getString(R.string.me_message_text);
        // Example: a total of 3 shows as the title text followed by "(3)". A missing count or a
        // total of 0 shows the plain title.
        if (count != null && count.getTotal() > 0) {
            title += "(" + count.getTotal() + ")";
        }
        setTitleText(title);
        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new MessageSystemFragment())
                    .commit();
        }
    }

    /**
     * Called by the message list when a page has arrived: the messages are now read.
     */
    public void onMessagesLoaded() {
        setTitleText(getString(R.string.me_message_text));
    }
}
