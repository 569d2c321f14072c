/*
 * Builds the home list: a header with the banner, a horizontal category bar and shortcut buttons,
 * and the recommended videos as list rows. onActivityCreated sets up the adapters over the
 * fragment's own lists and calls loadAll. loadAll runs on a background thread and makes three
 * requests in order: categories, recommendations, then banners. Each successful result is posted
 * to HomeHandler, which calls the matching show method on the main thread while the fragment is
 * still added.
 */
package com.dalritro.ierp.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeSimpleBean;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.audioTopic.AudioTopicActivity;
import com.dalritro.ierp.course.courseselect.CourseSelectActivity;
import com.dalritro.ierp.course.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.course.topic.TopicActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.HorizontalListView;
import com.youth.banner.Banner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BannerImageLoader;
import unnamed.BannerPageListener;
import unnamed.ClassTypeAdapter;
import unnamed.HomeApi;
import unnamed.HttpHelper;
import unnamed.VideoRowAdapter;

/**
 * 首页：广告图、课程分类和精品推荐。
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Message codes that link loadAll's results to HomeHandler's switch.
     */
    private static final int MSG_CLASSES_LOADED = 0;
    private static final int MSG_RECOMMEND_LOADED = 1;
    private static final int MSG_BANNERS_LOADED = 2;

    private ListView listView;
    private HorizontalListView classBar;
    private Banner banner;

    private ClassTypeAdapter classAdapter;
    private VideoRowAdapter recommendAdapter;
    /**
     * These lists are shared with the adapters: they are changed in place and then notified, and
     * never replaced.
     */
    private List<ClassTypeSimpleBean> classTypes = new ArrayList<>();
    private List<NetSpecialVideoCourseInfo> recommendCourses = new ArrayList<>();

    private HomeApi homeApi;
    private ApiClient apiClient;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (ListView) root.findViewById(R.id.home_list);
        View header = inflater.inflate(R.layout.fragment_home_header, listView, false);
        banner = (Banner) header.findViewById(R.id.home_banner);
        classBar = (HorizontalListView) header.findViewById(R.id.home_class_bar);
        header.findViewById(R.id.home_class_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty typeId opens the category search without a preselected category.
                AppUtils.startActivityWithExtra(getActivity(), VideoClassSearchActivity.class, "typeId", "");
            }
        });
        header.findViewById(R.id.home_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TopicActivity.class));
            }
        });
        header.findViewById(R.id.home_course_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CourseSelectActivity.class));
            }
        });
        header.findViewById(R.id.home_audio_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AudioTopicActivity.class));
            }
        });
        // The header becomes list item 0, above the recommendation rows.
        listView.addHeaderView(header);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The handler is made on the main thread, so it uses that thread's looper and its messages
        // run there.
        handler = new HomeHandler(this);
        apiClient = new ApiClient();
        homeApi = new HomeApi(new HttpHelper());
        classBar.setAdapter(classAdapter = new ClassTypeAdapter(getActivity(), classTypes, screenWidth));
        classBar.setOnItemClickListener(this);
        recommendAdapter = new VideoRowAdapter(getActivity(), recommendCourses, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view's tag holds a file name; its extension is removed before it is
                // passed as videoParam.
                AppUtils.startActivityWithExtra(getActivity(), PlayerVideoActivity.class,
                        "videoParam", AppUtils.stripExtension(v.getTag().toString()));
            }
        });
        listView.setAdapter(recommendAdapter);
        loadAll();
    }

    private void loadAll() {
        // All three requests share one try block, so an exception stops any requests that have not
        // run yet. A reply that is null or has a code other than 0 only skips its own section.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetClassTypeSimple classes = homeApi.getClassType(apiClient.getBaseUrl() + "/phone/category/list.json");
                    if (classes != null && classes.getCode() == 0) {
                        handler.obtainMessage(MSG_CLASSES_LOADED, classes.getData().getRows()).sendToTarget();
                    }
                    NetMainPageVideoRecommend recommend = homeApi.getVideoRecommend(
                            apiClient.buildUrlWithToken("/phone/video/indexPage.json?"));
                    if (recommend != null && recommend.getCode() == 0) {
                        handler.obtainMessage(MSG_RECOMMEND_LOADED, recommend.getData().getRows()).sendToTarget();
                    }
                    NetMainPageAdBean banners = homeApi.getAdBanners(apiClient.getBaseUrl() + "/phone/banner/list.json");
                    if (banners != null && banners.getCode() == 0) {
                        handler.obtainMessage(MSG_BANNERS_LOADED, banners.getData().getRows()).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A null list leaves the section empty rather than keeping the old entries.
     */
    private void showClasses(List<ClassTypeSimpleBean> classes) {
        classTypes.clear();
        if (classes != null) {
            classTypes.addAll(classes);
        }
        classAdapter.notifyDataSetChanged();
    }

    private void showRecommend(List<NetSpecialVideoCourseInfo> courses) {
        recommendCourses.clear();
        if (courses != null) {
            recommendCourses.addAll(courses);
        }
        recommendAdapter.notifyDataSetChanged();
    }

    private void showBanner(final List<MainPageAd> ads) {
        // No ads hides the banner completely.
        if (ads == null || ads.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        List<String> images = new ArrayList<>();
        for (MainPageAd item : ads) {
            // Each image address is the server address and the image path joined by a separator.
            images.add(item.getServerUrl() + File.separator + item.getImgUrl());
        }
        banner.setImages(images).setImageLoader(new BannerImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                AppUtils.displayImage(String.valueOf(path), imageView);
            }
        }).setOnBannerListener(new BannerPageListener() {
            @Override
            public void onPageClick(int position) {
                Intent intent = new Intent(getActivity(), BaseChildWebActivity.class);
                // The click position indexes the same ads list the images were built from, so the
                // page matches the image.
                intent.putExtra("url", ads.get(position).getLinkUrl());
                // Opens the ad link in the web screen with ipFilter off.
                intent.putExtra("ipFilter", false);
                startActivity(intent);
            }
        }).start();
    }

    /**
     * 课程分类点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the bar's adapter, so the position matches classTypes.
        ClassTypeSimpleBean classType = (ClassTypeSimpleBean) parent.getItemAtPosition(position);
        AppUtils.startActivityWithExtra(getActivity(), VideoClassSearchActivity.class, "typeId", classType.getTypeId());
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Results that arrive after
     * the fragment is gone or detached are dropped.
     */
    static class HomeHandler extends Handler {
        private WeakReference<HomeFragment> fragmentRef;

        HomeHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_CLASSES_LOADED:
                    fragment.showClasses((List<ClassTypeSimpleBean>) msg.obj);
                    break;
                case MSG_RECOMMEND_LOADED:
                    fragment.showRecommend((List<NetSpecialVideoCourseInfo>) msg.obj);
                    break;
                case MSG_BANNERS_LOADED:
                    fragment.showBanner((List<MainPageAd>) msg.obj);
                    break;
            }
        }
    }
}
