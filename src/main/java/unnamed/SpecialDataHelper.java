/*
 * Builds data for the special page from two APIs: hot courses from the home recommendation, and a
 * two-level type tree. In the tree, each child type carries up to COURSES_PER_TYPE courses from
 * its own request. A response counts only with code 0 and non-null data. Any exception ends the
 * call with null.
 */
package unnamed;

import com.dalritro.ierp.bean.ClassTypeBean;
import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetSpecialVideoTypeBean;
import com.dalritro.ierp.bean.NetVideoSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页数据：热门与推荐课程、分类及各子分类下的课程。出错时返回null。
 */
public class SpecialDataHelper {
    /** 每个子分类显示的课程数 */
    private static final int COURSES_PER_TYPE = 4;

    private HomeService homeService = new HomeService();
    private ClassTypeApi classTypeApi = new ClassTypeApi();

    public List<NetSpecialVideoCourseInfo> getHotCourses() {
        try {
            NetMainPageVideoRecommend response = homeService.getVideoRecommend();
            // A failed response falls through to the null return, just like an exception.
            if (response != null && response.getCode() == 0 && response.getData() != null) {
                return response.getData().getRows();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<NetSpecialVideoTypeBean> getTypes() {
        try {
            NetClassType response = classTypeApi.fetchClassType("");
            if (response == null || response.getCode() != 0 || response.getData() == null) {
                return null;
            }
            List<NetSpecialVideoTypeBean> types = new ArrayList<NetSpecialVideoTypeBean>();
            // Only roots that have children are kept, and each root becomes a new bean holding its
            // converted children.
            for (ClassTypeBean root : response.getData().getRows()) {
                if (root.getChildren() == null || root.getChildren().isEmpty()) {
                    continue;
                }
                List<NetSpecialVideoTypeBean> children = new ArrayList<NetSpecialVideoTypeBean>();
                for (ClassTypeBean child : root.getChildren()) {
                    NetSpecialVideoTypeBean childBean = toTypeBean(child);
                    // An empty list is set first, so a child whose course request fails is still
                    // shown, with no courses.
                    childBean.setListCourse(new ArrayList<NetSpecialVideoCourseInfo>());
                    // There is one request per child type; for example, 3 roots with 5 children
                    // each cost 1 + 15 requests, all made on the calling thread.
                    NetVideoSearch videos = classTypeApi.fetchConditionVideos(child.getTypeId(), "", 0, COURSES_PER_TYPE);
                    if (videos != null && videos.getCode() == 0 && videos.getData() != null) {
                        childBean.setListCourse(videos.getData().getRows());
                    }
                    children.add(childBean);
                }
                NetSpecialVideoTypeBean type = toTypeBean(root);
                type.setChildren(children);
                types.add(type);
            }
            return types;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only the id and name; children and courses are set by the caller.
     */
    private NetSpecialVideoTypeBean toTypeBean(ClassTypeBean classType) {
        NetSpecialVideoTypeBean bean = new NetSpecialVideoTypeBean();
        bean.setTypeId(classType.getTypeId());
        bean.setTypeName(classType.getTypeName());
        return bean;
    }
}
