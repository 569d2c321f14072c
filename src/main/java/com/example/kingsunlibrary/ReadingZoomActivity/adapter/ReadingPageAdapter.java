/*
 * Pager adapter for the reading pages. Each position maps to book page startPage + position, whose
 * image and hotspot JSON are loaded from the current course folder in instantiateItem and handed
 * to the page's PageLayoutZoom along with the repeat marks. A fling at the edge of a zoomed image
 * becomes a page turn through OnTurnListener, because the zoomed image otherwise keeps the drag
 * for panning.
 */
package com.example.kingsunlibrary.ReadingZoomActivity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.kingsunlibrary.LibMain.bean.DialogButtonConfig;
import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.Widget.PageLayoutZoom;
import com.example.kingsunlibrary.Widget.ZoomImageView;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.JsonLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读页适配器：第 position 页是课本第 startPage+position 页，
 * 图片为 课程目录/页码.jpg（或 .png），点读框为 课程目录/页码.json（DialogButtonConfig 数组）。
 * 页面 View 的 id 等于 position，tag 是该页的 PageLayoutZoom。
 */
public class ReadingPageAdapter extends PagerAdapter {

    /**
     * turnLeft fires on a rightward fling at the left edge, and turnRight on a leftward fling at
     * the right edge.
     */
    public interface OnTurnListener {
        void turnLeft();

        void turnRight();
    }

    /**
     * 复读区间：开始/结束所在的页（pager 位置）及页内点读框序号，-1 为未选
     */
    public int selectStart = -1;
    public int selectEnd = -1;
    public int fuduStart = -1;
    public int fuduEnd = -1;

    private Activity activity;
    private ReadingViewPager viewPager;
    private int startPage;
    private int endPage;
    private Handler handler;
    private OnTurnListener onTurnListener;

    public ReadingPageAdapter(Activity activity, ReadingViewPager viewPager, int startPage, int endPage, Handler handler) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.startPage = startPage;
        this.endPage = endPage;
        this.handler = handler;
    }

    public void setOnTurnListener(OnTurnListener onTurnListener) {
        this.onTurnListener = onTurnListener;
    }

    /**
     * Marks reach only pages built afterwards, because instantiateItem reads them when it creates
     * a page.
     */
    public void markStart(int page, int position) {
        selectStart = page;
        fuduStart = position;
    }

    public void markEnd(int page, int position) {
        selectEnd = page;
        fuduEnd = position;
    }

    @Override
    public int getCount() {
        // Both ends are inclusive, so pages 5 to 9 give 5 items; a reversed range gives 0 instead
        // of a negative count.
        return Math.max(0, endPage - startPage + 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_reading_page, container, false);
        final ZoomImageView imageView = (ZoomImageView) page.findViewById(R.id.ziv_reading_page);
        PageLayoutZoom pageLayout = (PageLayoutZoom) page.findViewById(R.id.plz_reading_page);
        // The id equals the position and the tag is the page's PageLayoutZoom, which lets other
        // code find a live page by position.
        page.setId(position);
        page.setTag(pageLayout);

        String coursePath = AppUtils.getString(activity, "currCoursePath");
        // With startPage 5 at position 2 this reads 7.jpg, then 7.png if that fails, and 7.json,
        // each name appended directly to the stored course path.
        int pageNumber = startPage + position;
        Bitmap bitmap = BitmapFactory.decodeFile(coursePath + pageNumber + ".jpg");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(coursePath + pageNumber + ".png");
        }
        // A page without a decodable image shows nothing and gets no hotspots.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // Only the page that holds a mark gets its hotspot index; other pages get -1, which
            // means no mark there.
            pageLayout.setConfigs(loadConfigs(coursePath + pageNumber + ".json"), handler,
                    position == selectStart ? fuduStart : -1,
                    position == selectEnd ? fuduEnd : -1,
                    position, startPage, imageView);
        }

        // 图片放大后由图片自己处理拖动，拖到边缘再甩动时翻页
        final GestureDetector turnDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignores the fling when no listener is set, when the image is at fitted size (the
                // pager turns pages itself then), or when the motion is more vertical than
                // horizontal.
                if (onTurnListener == null || !imageView.isZoomed() || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 0 && imageView.isAtLeftEdge()) {
                    onTurnListener.turnLeft();
                    return true;
                }
                if (velocityX < 0 && imageView.isAtRightEdge()) {
                    onTurnListener.turnRight();
                    return true;
                }
                return false;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                turnDetector.onTouchEvent(event);
                // Returning false after feeding the detector lets ZoomImageView's own onTouchEvent
                // still receive the event for zooming and panning.
                return false;
            }
        });

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private List<DialogButtonConfig> loadConfigs(String path) {
        try {
            Object json = JsonLoader.load(path);
            // Anything other than a JSON array, a null Gson result or a JSONException gives an
            // empty list, so the page just has no hotspots.
            if (json instanceof JSONArray) {
                List<DialogButtonConfig> configs = new Gson().fromJson(json.toString(),
                        new TypeToken<List<DialogButtonConfig>>() {
                        }.getType());
                if (configs != null) {
                    return configs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<DialogButtonConfig>();
    }
}
