/*
 * Builds the topic screen: a hot course image, two recommended courses in a list header, an
 * expandable list of course types, and a search box that slides in and out. onCreateView inflates
 * the views. onActivityCreated attaches them as content, wires the listeners and starts two
 * background loads, whose results come back through showHotCourses and showTypes. typeBeans keeps
 * the full type tree, while expandables holds one display group per type with only the selected
 * child's courses. Picking a child through onCheckedChanged swaps that group's courses for the
 * chosen child's list.
 */
package com.dalritro.ierp.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritro.ierp.MediaPlayerTest;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetSpecialVideoTypeBean;
import com.dalritro.ierp.bean.VideoExpandable;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.VideoSummaryImageView;
import com.dalritro.ierp.widget.VideoSummaryImageViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChildClickListener;
import unnamed.ExpandableAdapter;
import unnamed.GroupClickListener;
import unnamed.HotCoursesLoadTask;
import unnamed.SearchEditorActionListener;
import unnamed.SpecialDataHelper;
import unnamed.SpecialHandler;
import unnamed.TypesLoadTask;

/**
 * 专题界面fragment
 */
public class SpecialFragment extends BaseContentFragment implements Animation.AnimationListener,
        CompoundButton.OnCheckedChangeListener {
    private LinearLayout rootView;
    private VideoSummaryImageViewEx hotImage = null;// 热门视频缩略图
    private VideoSummaryImageView leftImage = null;// 专题推荐左缩略图
    private VideoSummaryImageView rightImage = null;// 专题推荐右缩略图
    private EditText searchEdit = null;// 搜索资源输入框
    private ImageView searchIcon = null;// 搜索资源图标
    private RelativeLayout searchLayout = null;// 搜索界面布局
    private Animation slideInAnim = null;// 搜索界面滑动入动画
    private Animation slideOutAnim = null;// 搜索界面滑动出动画
    private SpecialDataHelper helper = null;// 数据获取类
    /**
     * Created along with the field, so it exists before any load task starts.
     */
    private Handler handler = new SpecialHandler(this);

    private ExpandableListView expandList;
    private ExpandableAdapter expandAdapter;// 列表弹出框适配器
    private LinearLayout extraLayout = null;// 不同分类课程列表布局
    private List<VideoExpandable> expandables = new ArrayList<VideoExpandable>();// 不同分类目录数据集合
    /**
     * Holds the full type tree from the last showTypes call, indexed in step with expandables so
     * onCheckedChanged can look up a group's children.
     */
    private List<NetSpecialVideoTypeBean> typeBeans = new ArrayList<NetSpecialVideoTypeBean>();
    /**
     * Kept from onCreateView for the adapter that initViews builds later.
     */
    private LayoutInflater inflater;

    private LinearLayout headerView = null;

    // Accessors used by the load tasks, the handler and the listeners.
    public static void startSearchActivity(SpecialFragment fragment) {
        fragment.startSearchActivity();
    }

    public static void showHotCourses(SpecialFragment fragment, List list) {
        fragment.showHotCourses(list);
    }

    public static SpecialDataHelper getHelper(SpecialFragment fragment) {
        return fragment.helper;
    }

    public static void showTypes(SpecialFragment fragment, List list) {
        fragment.showTypes(list);
    }

    public static Handler getHandler(SpecialFragment fragment) {
        return fragment.handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_special, null);
        hotImage = (VideoSummaryImageViewEx) rootView.findViewById(R.id.main_hot_imageview);
        searchEdit = (EditText) rootView.findViewById(R.id.searchEditView);
        searchIcon = (ImageView) rootView.findViewById(R.id.searchImage);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        expandList = (ExpandableListView) rootView.findViewById(R.id.video_listview);

        headerView = (LinearLayout) inflater.inflate(R.layout.special_list_view_header, null);
        leftImage = (VideoSummaryImageView) headerView.findViewById(R.id.main_left_video_img);
        rightImage = (VideoSummaryImageView) headerView.findViewById(R.id.main_right_video_img);

        // Added as a list header so the two recommended courses scroll together with the groups.
        expandList.addHeaderView(headerView);

        // 初始化
        helper = new SpecialDataHelper();

        // The inflated rootView is not returned here. initViews hands it to addContentView once
        // the activity exists.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("inininininin");

        // initViews runs before the loads so the adapter and listeners exist before any result is
        // shown.
        initViews();
        loadCourses();
        loadTypes();
    }

    @Override
    public void onRightButtonClick() {
        // Hiding only starts the slide-out; onAnimationEnd sets GONE afterwards, so the layout
        // stays visible while it animates. Showing sets VISIBLE at once so the slide-in can be
        // seen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.startAnimation(slideOutAnim);
        } else {
            searchLayout.startAnimation(slideInAnim);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initialize Views.
     */
    private void initViews() {
        // Attaches the root inflated in onCreateView as this fragment's content.
        addContentView(rootView);
        // 作预处理
        setTitle(R.string.app_title);
        setRightIcon(R.drawable.icon_search);
        showRightButton();

        // This fragment is the click listener for both the search icon and the hot image, and
        // onClick tells them apart by view id.
        searchIcon.setOnClickListener(this);

        // 加载动画
        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_top_out);
        // Only the slide-out has a listener, so onAnimationEnd runs just when the search layout
        // finishes hiding.
        slideOutAnim.setAnimationListener(this);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        hotImage.setOnClickListener(this);

        // 初始化listview
        expandAdapter = new ExpandableAdapter(inflater, expandables, this);
        expandList.setAdapter(expandAdapter);
        expandList.setOnChildClickListener(new ChildClickListener(this));
        expandList.setOnGroupClickListener(new GroupClickListener(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Matches by view id: the search icon opens search results and the hot image opens the
        // player.
        if (v.getId() == searchIcon.getId()) {
            {
                startSearchActivity();
            }
        } else if (v.getId() == hotImage.getId()) {
            // 构建视频播放界面的Intent
            Intent intent = new Intent(activity, MediaPlayerTest.class);
            intent.putExtra("url", "abcedfg");
            startActivity(intent);
        }
    }

    /**
     * Start search result activity.
     */
    private void startSearchActivity() {
        startActivity(new Intent(activity, SearchResultActivity.class));
    }

    /**
     * Display hot courses and recommended courses.
     * 
     * @param cources Courses for display.
     */
    private void showHotCourses(List<NetSpecialVideoCourseInfo> cources) {
        // 展示数据
        NetSpecialVideoCourseInfo hotCource = cources.get(0);
        // Index 0 is the hot course, and indexes 1 and 2 below fill the recommended pair. The list
        // needs at least three items, or get throws IndexOutOfBoundsException.
        hotImage.setImageTitle(hotCource.getCourseTitle());
        hotImage.setDownloadCount(String.valueOf(hotCource.getPraiseTimes()));
        hotImage.setPlayCount(String.valueOf(hotCource.getPlayTimes()));
        // The image URL is the server URL, a separator, then the image path; for example, base and
        // img/1.png give base/img/1.png, since File.separator is a slash on Android.
        String url = hotCource.getMaterialServerUrl() + File.separator + hotCource.getImagePath();
        hotImage.setImageUrl(url);

        // 专题推荐,显示数据
        NetSpecialVideoCourseInfo leftCource = cources.get(1);
        bindVideoView(leftImage, leftCource);

        NetSpecialVideoCourseInfo rightCource = cources.get(2);
        bindVideoView(rightImage, rightCource);
    }

    /**
     * Extract items for display in special header.
     * 
     * @param imageView Image view.
     * @param cource Course.
     */
    private void bindVideoView(VideoSummaryImageView imageView, NetSpecialVideoCourseInfo cource) {
        // Sets the title, subject and image for one recommended course, building the URL the same
        // way as for the hot image.
        imageView.setTitleText(cource.getCourseTitle());
        imageView.setSubjectText(cource.getSubject());
        String url = cource.getMaterialServerUrl() + File.separator + cource.getImagePath();
        imageView.setImageUrl(url);
    }

    /**
     * Hot and recommended courses load task.
     */
    private void loadCourses() {
        // Starts HotCoursesLoadTask with this fragment on a new thread, separate from the types
        // load.
        new Thread(new HotCoursesLoadTask(this)).start();
    }

    /**
     * Types load task.
     */
    private void loadTypes() {
        new Thread(new TypesLoadTask(this)).start();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 隐藏搜索资源输入框
        searchLayout.setVisibility(View.GONE);
        System.err.println("IS END!!!");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Display types and courses of certain types.
     * 
     * @param types Type list in root type container.
     */
    private void showTypes(List<NetSpecialVideoTypeBean> types) {
        // 初始化目录
        typeBeans.clear();
        // typeBeans keeps the raw tree so that child lists can be read again when a different
        // child is chosen.
        typeBeans.addAll(types);
        List<VideoExpandable> list = new ArrayList<VideoExpandable>(types.size());
        for (NetSpecialVideoTypeBean bean : types) {
            VideoExpandable ve = new VideoExpandable();
            ve.setTypeId(bean.getTypeId());
            ve.setTypeName(bean.getTypeName());
            // Each group starts on its first child, which matches the courses copied below.
            ve.setCurIndex(0);
            ve.setChildTypes(extractTypeNames(bean.getChildren()));

            // Each type needs at least one child, since the first child's courses are shown by
            // default. A null course list leaves the group empty.
            NetSpecialVideoTypeBean child = bean.getChildren().get(0);
            List<NetSpecialVideoCourseInfo> childCourses = child.getListCourse();
            if (childCourses != null) {
                ve.getData().addAll(childCourses);
            }
            list.add(ve);
        }

        // The old groups are replaced only after the full new list is built, and the adapter is
        // then notified.
        expandables.clear();
        expandables.addAll(list);
        expandAdapter.notifyDataSetChanged();
        // Every group is expanded after each load, so all type sections show their courses open.
        expandAllGroups();
    }

    private void expandAllGroups() {
        // Expands group positions 0 through size minus 1, one per type.
        for (int i = 0; i < expandables.size(); i++) {
            expandList.expandGroup(i);
        }
    }

    /**
     * Extract type names.
     * 
     * @param types Type list.
     * @return Names.
     */
    private List<String> extractTypeNames(List<NetSpecialVideoTypeBean> types) {
        // Names keep the children's order, so a name's position matches its index in getChildren.
        List<String> names = new ArrayList<String>(types.size());
        for (NetSpecialVideoTypeBean type : types) {
            names.add(type.getTypeName());
        }
        return names;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing; only the newly checked button changes the courses shown.
        if (isChecked) {
            String keyStr = (String) buttonView.getTag();
            // The tag holds the group and child indexes separated by a comma; for "1,2", group 1
            // switches to its third child's courses. A tag without a comma, or with parts that are
            // not numbers, throws.
            Integer groupIndex = Integer.parseInt(keyStr.split(",")[0]);
            Integer childIndex = Integer.parseInt(keyStr.split(",")[1]);
            VideoExpandable ve = expandables.get(groupIndex);

            ve.setCurIndex(childIndex);

            // The old courses are cleared first, so a child with a null course list leaves the
            // group empty.
            ve.getData().clear();

            // typeBeans and expandables share indexes because showTypes fills both in the same
            // order.
            NetSpecialVideoTypeBean typeBean = typeBeans.get(groupIndex);
            NetSpecialVideoTypeBean child = typeBean.getChildren().get(childIndex);
            List<NetSpecialVideoCourseInfo> courseInfoList = child.getListCourse();
            if (courseInfoList != null) {
                ve.getData().addAll(courseInfoList);
            }

            expandAdapter.notifyDataSetChanged();
        }
    }
}
