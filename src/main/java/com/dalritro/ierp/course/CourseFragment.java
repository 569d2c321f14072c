/*
 * Builds the course home screen: a header with an optional splash image and a horizontal bar of
 * course categories, above a list of recommended courses. loadAll first replays the category and
 * recommendation lists cached as JSON in the default SharedPreferences, then fetches fresh ones on
 * worker threads, saving each successful result back to the cache before posting it. Every result
 * reaches CourseHandler on the main thread, which refills the shared lists and notifies their
 * adapters. The activity-image request only refreshes its cache; during onActivityCreated the
 * splash reads that cache, shows a single cached image, fades it after ten seconds and then
 * removes it from the header.
 */
package com.dalritro.ierp.course;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeSimpleBean;
import com.dalritro.ierp.bean.NetActImage;
import com.dalritro.ierp.bean.NetActImageResult;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.HorizontalListView;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.MyLinearnLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppUtils;
import unnamed.ClassTypeAdapter;
import unnamed.HomeService;
import unnamed.VideoRowAdapter;

/**
 * 主界面
 */
public class CourseFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        IPowerListView.OnXListViewListener {

    public static final String TAG = "CourseFragment";
    private MyLinearnLayout listLayout;
    private LinearLayout root;
    /**
     * Used by both the main thread and the loader threads to turn cached and fetched lists into
     * JSON and back.
     */
    private Gson gson3;
    /**
     * Holds the three JSON caches under the keys below; the loader threads write them, while the
     * cache reader and the splash code read them.
     */
    private SharedPreferences prefs;
    private FinalBitmap bitmapLoader;
    private IERPActivity activity;
    private Dialog dialog;

    // 用于加载课程类目
    private ClassTypeAdapter classAdapter;
    // 课程列表
    private HorizontalListView horizontalList;
    // 课程推荐列表
    private VideoRowAdapter recommendAdapter;
    // 媒体网络请求
    private HomeService courseService;
    // 课程类目数据
    private List<ClassTypeSimpleBean> classTypes = new ArrayList<>();
    // 课程详情数据
    private List<NetSpecialVideoCourseInfo> recommendCourses = new ArrayList<>();
    // 刷新列表
    private IPowerListView listView;
    // 视频分类栏
    private View recBar;
    private View classBar;
    // 全部分类
    private View classMore;
    // 分类工具栏
    private View classBarLayout;
    // 屏幕宽度
    private int screenWidth;
    // 列表头布局
    private LinearLayout headContent;

    // 用于缓存数据
    private final String classCacheKey = "class_cache";
    /**
     * Each key stores one list as JSON: recommended courses under rec_cache and activity images
     * under act_cache, alongside the categories under class_cache.
     */
    private final String recCacheKey = "rec_cache";
    private final String actCacheKey = "act_cache";


    // 用于启动界面
    private ImageView splashImage;


    // 线程间通讯
    private Handler handler;
    /*****************
     * 各种网络返回代码
     ********************/
    private static final int MSG_CLASSES_LOADED = 0;
    private static final int MSG_SPARE = 1;
    private static final int MSG_RECOMMEND_LOADED = 2;
    private static final int MSG_RECOMMEND_FAILED = 3;
    private static final int MSG_SPLASH_END = 6;
    private static final int MSG_SPLASH_SHOW = 7;
    /**
     * MSG_CLASSES_FAILED and MSG_RECOMMEND_FAILED have no case in CourseHandler, but they still
     * make it stop the refresh spinner.
     */
    private static final int MSG_CLASSES_FAILED = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson3 = new Gson();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 首先获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen width in pixels drives the header sizes set in onCreateView and
        // onActivityCreated.
        screenWidth = metrics.widthPixels;

        activity = (IERPActivity) getActivity();
        bitmapLoader = ((MyApplication) (getActivity().getApplication())).getBitmapCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.fragment_course_main, null);
        listView = (IPowerListView) root.findViewById(R.id.main_gridview);
        listLayout = (MyLinearnLayout) root.findViewById(R.id.p_layout);

        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.fragment_main_list_headerview, null);
        listView.addHeaderView(headerView);
        horizontalList = (HorizontalListView) headerView.findViewById(R.id.main_class_bar_horview);
        recBar = headerView.findViewById(R.id.main_rec_bar);
        classBar = headerView.findViewById(R.id.main_class_bar);
        classMore = headerView.findViewById(R.id.main_class_more);
        classBarLayout = headerView.findViewById(R.id.main_class_bar_lay);
        splashImage = (ImageView) headerView.findViewById(R.id.main_splash_image);
        headContent = (LinearLayout) headerView.findViewById(R.id.main_head_content);

        // The category bar stays hidden until showClasses receives a non-null list.
        classBarLayout.setVisibility(View.GONE);

        // The splash keeps a 16:9 shape: a width of 1080 gives a height of 1080 * 9 / 16 = 607
        // after integer division.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                screenWidth * 9 / 16);
        splashImage.setLayoutParams(params1);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置课程导航高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / 4 * 0.9));
        // The category bar height is nine tenths of a quarter of the screen width; for 1080 that
        // is 1080 / 4 = 270, then 270 * 0.9 = 243. The division is integer, so 1083 also gives
        // 270.
        classBar.setLayoutParams(params);

        // The handler must exist before loadAll and the splash code below post to it.
        handler = new CourseHandler(this);
        courseService = new HomeService();
        // classTypes and recommendCourses are the list objects given to the two adapters; the show
        // methods refill them in place and then notify.
        horizontalList.setAdapter(classAdapter = new ClassTypeAdapter(activity, classTypes, screenWidth));
        horizontalList.setOnItemClickListener(this);
        // The tapped recommendation's view tag, passed through AppUtils.stripExtension, becomes
        // the videoParam extra for PlayerVideoActivity.
        recommendAdapter = new VideoRowAdapter(activity, recommendCourses, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到课程详情
                AppUtils.startActivityWithExtra(activity,
                        PlayerVideoActivity.class,
                        "videoParam", AppUtils.stripExtension(v.getTag().toString()));
            }
        });
        listView.setAdapter(recommendAdapter);
        // Only pull-down refresh is enabled; it reruns loadAll, and load more does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        //  加载网络数据
        loadAll();
        listLayout.setListView(listView);
        classMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty typeId opens the category search without a preselected category.
                AppUtils.startActivityWithExtra(activity, VideoClassSearchActivity.class, "typeId", "");
            }
        });

        // 加载启动界面
        String actCache = prefs.getString(actCacheKey, null);
        // The splash uses whatever act_cache holds at this moment, normally the list a previous
        // launch saved, because loadActivityImage has only just started its own thread.
        if (actCache != null) {
            List<NetActImage> netActImages = gson3.fromJson(actCache, new TypeToken<List<NetActImage>>() {
            }.getType());
            // Only a list of exactly one image shows the splash; zero or several images remove the
            // splash at once.
            if (netActImages.size() == 1) {
                NetActImage netActImage = netActImages.get(0);
                // The image address is serverUrl and imgUrl joined with no separator; posting it
                // sends showSplash through the handler like the other results.
                handler.obtainMessage(MSG_SPLASH_SHOW, netActImage.getServerUrl() + netActImage.getImgUrl()).sendToTarget();
                // 延迟10秒关闭启动界面
                splashImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 10000 ms the image fades from full alpha to 0.2 over 1000 ms, and
                        // only when the fade ends is the view removed through MSG_SPLASH_END.
                        Animation alphaAnimation = new AlphaAnimation(1, 0.2f);
                        alphaAnimation.setDuration(1000);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                handler.obtainMessage(MSG_SPLASH_END).sendToTarget();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        splashImage.startAnimation(alphaAnimation);
                    }
                }, 10000);
            } else {
                hideSplash();
            }
        } else {
            hideSplash();
        }
    }

    /**
     * 加载主界面数据
     */
    private void loadAll() {
        // 加载课程类目缓存数据
        loadClassCache();
        // 加载类目数据
        loadClasses();
        // 加载精品推荐数据
        loadRecommend();
        // The four loads run on separate threads, so their messages may arrive in any order; the
        // activity-image call posts nothing and only refreshes its cache.
        loadActivityImage();
    }

    /**
     * 展示课程类目
     *
     * @param classes
     */
    private void showClasses(List<ClassTypeSimpleBean> classes) {
        // A null list hides the category bar; a non-null list, even an empty one, shows the bar
        // and replaces the old categories.
        if (classes != null) {
            classBarLayout.setVisibility(View.VISIBLE);
            classTypes.clear();
            classTypes.addAll(classes);
            classAdapter.notifyDataSetChanged();
        } else {
            classBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 展示精品微课
     *
     * @param courses
     */
    @SuppressWarnings("unchecked")
    private void showRecommend(List<NetSpecialVideoCourseInfo> courses) {
        // The recommendation bar becomes visible even when courses is null; in that case the
        // current list is kept.
        recBar.setVisibility(View.VISIBLE);
        if (courses != null) {
            recommendCourses.clear();
            recommendCourses.addAll(courses);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载类目缓存数据
     */
    private void loadClassCache() {
        // Cached categories are posted before cached recommendations; a JsonParseException from
        // either ends the rest of this thread, so bad category JSON also skips the cached
        // recommendations.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 首先获取缓存中的类目数据

                    String strClasses = prefs.getString(classCacheKey, null);
                    if (strClasses != null) {
                        List<ClassTypeSimpleBean> classTypeSimpleBeanList = gson3.fromJson(strClasses, new TypeToken<List<ClassTypeSimpleBean>>() {
                        }.getType());
                        handler.obtainMessage(MSG_CLASSES_LOADED, classTypeSimpleBeanList).sendToTarget();
                    }

                    // 然后加载缓存的精品推荐
                    String strReco = prefs.getString(recCacheKey, null);
                    if (strReco != null) {
                        List<NetSpecialVideoCourseInfo> courses = gson3.fromJson(strReco,
                                new TypeToken<List<NetSpecialVideoCourseInfo>>() {
                                }.getType());
                        handler.obtainMessage(MSG_RECOMMEND_LOADED, courses).sendToTarget();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 加载课程类目
     */
    private void loadClasses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取类目数据
                    NetClassTypeSimple response = courseService.getClassTypes();
                    // Only a non-null response with code 0 is saved and shown; commit writes
                    // synchronously, which here happens on the worker thread.
                    if (response != null && response.getCode() == 0) {
                        // 写入缓存
                        prefs.edit().putString(classCacheKey, gson3.toJson(response.getData().getRows())).commit();

                        handler.obtainMessage(MSG_CLASSES_LOADED, response.getData().getRows()).sendToTarget();

                        // Returning skips the failure message below; any exception or bad response
                        // falls through to MSG_CLASSES_FAILED, which still stops the refresh
                        // spinner.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessage(MSG_CLASSES_FAILED);
            }
        }).start();
    }


    private void loadRecommend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 精品推荐数据
                    NetMainPageVideoRecommend netMainPageVideoRecommend =
                            courseService.getVideoRecommend();
                    // Follows the same pattern as loadClasses: cache the rows as JSON, post them
                    // and return, or fall through to MSG_RECOMMEND_FAILED.
                    if (netMainPageVideoRecommend != null
                            && netMainPageVideoRecommend.getCode() == 0) {
                        prefs.edit().putString(recCacheKey, gson3.toJson(netMainPageVideoRecommend.getData().getRows())).commit();
                        handler.obtainMessage(MSG_RECOMMEND_LOADED, netMainPageVideoRecommend.getData().getRows()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessage(MSG_RECOMMEND_FAILED);

            }
        }).start();
    }


    private void loadActivityImage() {
        // run on the work thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 活动图片数据
                    NetActImageResult netActImageResult = courseService.getActiveImage();
                    // Success only rewrites act_cache and nothing is posted, so the new image is
                    // picked up at the next onActivityCreated.
                    if (netActImageResult != null && netActImageResult.getCode() == 0) {
                        prefs.edit().putString(actCacheKey, gson3.toJson(netActImageResult.getData().getRows())).commit();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Loads the image into splashImage through the application's FinalBitmap cache.
     */
    private void showSplash(String img) {
        bitmapLoader.display(splashImage, img);
    }

    private void hideSplash() {
        // Clears any running fade and removes the view from the header; nothing in this class adds
        // it back.
        splashImage.clearAnimation();
        headContent.removeView(splashImage);
    }

    /**
     * 课程分类点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassTypeSimpleBean classTypeSimpleBean = (ClassTypeSimpleBean) parent.getItemAtPosition(position);

        // A null item shows a notice instead of opening the category search.
        if (classTypeSimpleBean == null) {
            AppUtils.showShortToast("正在开发更多栏目哦~", activity);
        } else {
            AppUtils.startActivityWithExtra(activity, VideoClassSearchActivity.class, "typeId", classTypeSimpleBean.getTypeId());
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads both the caches and the network data; the spinner stops at the first
        // message the handler receives.
        loadAll();
    }

    /**
     * 停止刷新
     */
    private void finishRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {// 不在最前端显示 相当于调用了onPause();
            // Hiding and showing the fragment stand in for pause and resume in the statistics,
            // which are keyed by the class name.
            StatService.onPageEnd(getActivity(), getClass().getSimpleName());
        } else { // 在最前端显示 相当于调用了onResume();
            StatService.onPageStart(getActivity(), getClass().getSimpleName());
        }
    }

    /**
     * 设置线程回主线程消息对象
     */
    static class CourseHandler extends Handler {
        /**
         * Held as a weak reference so pending messages do not keep a finished fragment alive;
         * messages that arrive after it is collected or detached are dropped.
         */
        private WeakReference<CourseFragment> fragmentRef;

        public CourseHandler(CourseFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            // Every message, including the splash ones and failure codes without a case, cancels
            // any dialog and stops the pull-to-refresh before the switch.
            if (fragment.dialog != null) {
                fragment.dialog.cancel();
            }
            fragment.finishRefresh();
            switch (msg.what) {
                case MSG_CLASSES_LOADED://加载课程
                    fragment.showClasses((List<ClassTypeSimpleBean>) msg.obj);
                    break;
                case MSG_RECOMMEND_LOADED://精品推荐
                    fragment.showRecommend((List<NetSpecialVideoCourseInfo>) msg.obj);
                    break;
                case MSG_SPLASH_END:
                    fragment.hideSplash();
                    break;
                case MSG_SPLASH_SHOW:
                    fragment.showSplash(msg.obj.toString());
                    break;
            }
        }

    }
}
