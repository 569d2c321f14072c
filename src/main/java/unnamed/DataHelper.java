/*
 * Pages through course search results by turning a 1-based page into a row offset for
 * ClassTypeApi, and returns the rows of a successful reply.
 */
package unnamed;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoSearch;

import java.util.List;

/**
 * 相关课程数据：按关键字分页搜索课程。出错时返回null。
 */
public class DataHelper {
    public static final int PAGE_SIZE = 10;

    private ClassTypeApi classTypeApi = new ClassTypeApi();

    /**
     * @param keyword 关键字，null表示不限
     * @param page 页码，从1开始
     */
    public List<NetSpecialVideoCourseInfo> loadCourses(String keyword, int page) {
        try {
            // Page 1 asks for rows from offset 0 and page 3 from offset 20; the first argument is
            // passed empty.
            NetVideoSearch result = classTypeApi.fetchConditionVideos("", keyword == null ? "" : keyword,
                    (page - 1) * PAGE_SIZE, PAGE_SIZE);
            // Only code 0 counts as success; any other code ends in null, just as an exception
            // does.
            if (result != null && result.getCode() == 0 && result.getData() != null) {
                return result.getData().getRows();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
