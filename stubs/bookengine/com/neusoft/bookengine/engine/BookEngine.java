// Stand-in for the neusoft book engine's .ygb reader activity (com.neusoft.bookengine.engine.BookEngine).
package com.neusoft.bookengine.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the unzipped book folder named by the "bookRootPath" extra: its page files (.html/.htm/.txt,
 * in name order) are shown one at a time as plain text, starting at "pageIndex" (1-based); a tap
 * shows the next page. A missing or empty folder closes the screen with a message.
 */
public class BookEngine extends Activity {

	private final List<File> pages = new ArrayList<File>();
	private int current;
	private TextView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String root = getIntent().getStringExtra("bookRootPath");
		File[] files = root == null ? null : new File(root).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".txt"))) {
					pages.add(f);
				}
			}
		}
		if (pages.isEmpty()) {
			Toast.makeText(this, "书籍文件不存在", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		pageView = new TextView(this);
		pageView.setPadding(32, 32, 32, 32);
		pageView.setTextSize(20);
		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current + 1 < pages.size()) {
					showPage(current + 1);
				}
			}
		});
		setContentView(pageView);
		showPage(Math.max(0, Math.min(getIntent().getIntExtra("pageIndex", 1) - 1, pages.size() - 1)));
	}

	private void showPage(int index) {
		current = index;
		try {
			byte[] data = new byte[(int) pages.get(index).length()];
			FileInputStream in = new FileInputStream(pages.get(index));
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
			String text = new String(data, "UTF-8").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			pageView.setText(text + "\n\n" + (index + 1) + "/" + pages.size());
		} catch (IOException e) {
			pageView.setText("");
		}
	}
}
