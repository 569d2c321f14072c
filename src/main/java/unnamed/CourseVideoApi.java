/*
 * Builds the server addresses for a course's video, comments and praise actions, and hands each
 * one to a VideoApi that fetches and parses the reply. Each public method pairs one private URL
 * builder with one VideoApi call, so adding an endpoint means adding both halves. The VideoApi
 * shares the requester inherited from ApiClient. getRelatedCourses uses that requester and the
 * inherited gson directly instead.
 */
package unnamed;

import com.dalritro.ierp.bean.NetRelateCourse;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.NetVideoUp;

public class CourseVideoApi extends ApiClient {

    /**
     * Built in the field initializer, so it receives the requester as it is when this object is
     * constructed; a later reassignment of requester does not reach it.
     */
    private VideoApi videoApi = new VideoApi(requester);

    /**
     * 构造请求地址。
     */
    private String buildPlayUrl(String courseId) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        String dynString = "";
        // With no logged-in user the token stays empty, and the URL still ends with userToken= but
        // no value.
        if (AppPreferences.getInstance().getUser() != null)
            dynString = AppPreferences.getInstance().getUser().getToken();
        // The course id becomes part of the path: course 42 gives
        // /phone/video/play/42.view?&userToken= followed by the token.
        return urlBuilder.append("/phone/video/play/" + courseId + ".view").append("?&userToken=" + dynString).toString();
    }

    private String buildAssociatedCourseUrl(String typeId, Integer start, Integer length) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        // The Integer arguments are concatenated as text, so a null start or length appears in the
        // query as the word null.
        return urlBuilder.append("/phone/video/associatedCourse.json?typeId=" + typeId + "&start=" + start + "&length=" + length).toString();
    }

    private String buildCommentListUrl(String courseId, Integer start, Integer length) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        return urlBuilder.append("/phone/videoComment/list.json?courseId=" + courseId + "&start=" + start + "&length=" + length).toString();
    }


    private String buildCommentInsertUrl(String courseId, String comment) {

        // This builder goes through buildUrlWithToken rather than baseUrl. The comment arrives
        // already passed through AppUtils.urlEncode by submitComment, and the course id is
        // inserted as given.
        return buildUrlWithToken("/phone/videoComment/insert.save?courseId=" + courseId + "&comment=" + comment);
    }

    private String buildPraiseUrl(String courseId) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        return urlBuilder.append("/phone/video/praise.json?courseId=" + courseId).toString();
    }

    private String buildDeleteCommentUrl(String commentId) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        return urlBuilder.append("/phone/videoComment/delete.save?commentId=" + commentId).toString();
    }

    private String buildUpdatePraiseUrl(String commentId) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        return urlBuilder.append("/phone/videoComment/updatePraise.save?commentId=" + commentId).toString();
    }

    private String buildTreeVideoUrl(String courseId) {

        return baseUrl + "/phone/video/showTreeVideo.json?courseId=" + courseId;
    }

    public String resolveUrl(String path) {

        // No separator is added, so the path must begin with a slash, like the paths used by the
        // builders above.
        return baseUrl + path;
    }


    /**
     * Get the live address
     *
     * @throws ApiException
     */
    public NetVideoDetail getVideoDetail(String courseId) throws ApiException {

        String url = buildPlayUrl(courseId);
        // VideoApi catches request and parse failures and returns null, so callers must check for
        // null rather than rely on ApiException.
        return videoApi.fetchVideoDetail(url);
    }

    /**
     * Retrieve an associated course
     *
     * @throws ApiException
     */
    public NetVideoSearch getAssociatedCourses(String typeId, Integer start, Integer length) throws ApiException {

        String url = buildAssociatedCourseUrl(typeId, start, length);
        return videoApi.fetchVideoSearch(url);
    }

    /**
     * 获取评论列表
     *
     * @throws ApiException
     */
    public NetVideoComments getComments(String courseId, Integer start, Integer length) throws ApiException {

        String url = buildCommentListUrl(courseId, start, length);
        return videoApi.fetchVideoComments(url);
    }

    /**
     * 提交回复
     *
     * @throws ApiException
     */
    public NetVideoCommentsSubmit submitComment(String courseId, String comment) throws ApiException {

        String url = buildCommentInsertUrl(courseId, AppUtils.urlEncode(comment));
        return videoApi.submitComments(url);
    }

    /**
     * 请求点赞
     *
     * @throws ApiException
     */
    public NetVideoUp requestPraise(String courseId) throws ApiException {

        String url = buildPraiseUrl(courseId);
        return videoApi.fetchVideoUp(url);
    }

    /**
     * 删除评论
     */
    public NetSimpleObject deleteComment(String commentId) throws ApiException {

        String url = buildDeleteCommentUrl(commentId);
        return videoApi.fetchSimpleResult(url);
    }

    /**
     * 更新评论点赞
     */
    public NetReplyUp updateCommentPraise(String commentId) throws ApiException {

        String url = buildUpdatePraiseUrl(commentId);
        return videoApi.updateCommentPraise(url);
    }

    /**
     * Gets the relevant knowledge point information for the tree diagram
     */
    public NetRelateCourse getRelatedCourses(String courseId) {

        String url = buildTreeVideoUrl(courseId);
        // This method does not go through VideoApi, so a parse exception thrown by gson is not
        // caught here and reaches the caller.
        String json = requester.get(url);

        if (json != null) {
            return gson.fromJson(json, NetRelateCourse.class);
        }

        // A null reply from the requester gives a null result rather than an exception.
        return null;
    }
}
