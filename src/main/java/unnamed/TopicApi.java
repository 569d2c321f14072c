/*
 * Client calls for topic lists, classifies, videos, comments, collections, purchases and comment
 * submission. Each method builds a URL, runs a synchronous GET through the inherited requester,
 * and parses a non-null body with gson into the bean type it returns. A null body gives null. Most
 * URLs go through buildUrlWithToken, while getTopicClassify, getTopicVideos and getTopicComments
 * append the path to baseUrl with no token. getTopics, getTopicVideos, getCollections, addPurchase
 * and getPurchases swallow every exception and return null; the other methods let exceptions reach
 * the caller.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicClassify;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCommentData;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicVideoData;

public class TopicApi extends ApiClient {

	/**
	 * id and order are concatenated without URL encoding. For example, id "3", order "hot", start
	 * 0 and length 10 give classifyId=3&fieldOrder=hot&start=0&length=10.
	 */
	public TopicData getTopics(String id,String order,int start, int length )
	{
		String url=buildUrlWithToken("/phone/video/getTopical.json?classifyId="+id
									+"&fieldOrder="+order
									+"&start="+start
									+"&length="+length);
		String response=null;
		TopicData returnValue=null;

		// Request and parse failures are both swallowed, so callers see null whether the call
		// failed or the body was null.
		try{
			response=requester.get(url);

			if(response!=null)
			{
				returnValue=gson.fromJson(response, TopicData.class);

			}
		}catch(Exception e)
		{

		}

		return returnValue;
	}

	public TopicClassify getTopicClassify()
	{
		// No token is added, and any request or parse exception propagates.
		String url = baseUrl + "/phone/video/getTopicalClassify.json?";
		String response=null;
		TopicClassify returnValue=null;
		response=requester.get(url);
		if(response!=null)
		{
            returnValue=gson.fromJson(response, TopicClassify.class);
		}
		return returnValue;
	}

	public TopicVideoData getTopicVideos(int topicId)
	{
		String url = baseUrl + "/phone/video/appVideoByTopical.json?topicalId="+topicId;
		String response=null;
		TopicVideoData returnValue=null;

		try{
			response=requester.get(url);

			if(response!=null)
			{
                returnValue=gson.fromJson(response, TopicVideoData.class);

			}
		}catch(Exception e)
		{

		}

		return returnValue;
	}

	public TopicCommentData getTopicComments(int topicId, int start, int length)
    {
        // Paged like getTopics, but without a token and without exception handling.
        String url = baseUrl + "/phone/video/topicalCommentPageByTopical.json?topicalId="+topicId+"&start="+start+"&length="+length;
        String response=null;
        TopicCommentData returnValue=null;
        response=requester.get(url);
        if(response!=null)
        {
            returnValue=gson.fromJson(response, TopicCommentData.class);
        }
        return returnValue;
    }

    /**
     * Exceptions from the request or the parse propagate to the caller.
     */
    public BaseBean addCollection(int topicId) {
        String url=buildUrlWithToken("/phone/topical/collect/save.json?topicalId="
                +topicId);
        String response;
        BaseBean returnValue = null;
        response = requester.get(url);
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }
        return returnValue;
    }

    public TopicCollectionData getCollections(int start, int length)
    {
        // For start 20 and length 10 the path becomes list.json?&start=20&length=10.
        String url = buildUrlWithToken("/phone/topical/collect/list.json?"+"&start="+start
                +"&length="+length);
        String response=null;
        TopicCollectionData returnValue=null;

        try{
            response=requester.get(url);

            if(response!=null)
            {
                returnValue=gson.fromJson(response, TopicCollectionData.class);
            }
        }catch(Exception e)
        {

        }

        return returnValue;
    }

    /**
     * Sends the same delete endpoint as removeAllCollections, but with a specific topicalId.
     */
    public BaseBean removeCollection(int topicId) {
        String url=buildUrlWithToken("/phone/topical/collect/delete.json?topicalId="+topicId);
        String response;
        BaseBean returnValue = null;
        response = requester.get(url);
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }
        return returnValue;
    }

    public BaseBean removeAllCollections()
    {
        // Uses the single-delete endpoint with an empty topicalId value.
        String url=buildUrlWithToken("/phone/topical/collect/delete.json?topicalId=");
        String response=null;
        BaseBean returnValue=null;
        response = requester.get(url);
        if (response != null) {
            // Only the parse is guarded here. A failure in requester.get still propagates.
            try {
                returnValue = gson.fromJson(response, BaseBean.class);
            }catch (Exception e)
            {

            }
        }
        return returnValue;
    }

    public BaseBean addPurchase(int topicId) {
        String url=buildUrlWithToken("/phone/topical/buy/save.json?topicalId="
                +topicId);
        String response;
        BaseBean returnValue = null;
        // Unlike addCollection, both the request and the parse are inside the try block, so any
        // failure yields null.
        try {
            response = requester.get(url);
            if (response != null) {
                returnValue = gson.fromJson(response, BaseBean.class);
            }
        }catch(Exception e)
        {

        }

        return returnValue;
    }

    public TopicCollectionData getPurchases(int start, int length)
    {
        // Paging parameters follow the query mark directly. The body is parsed into the same type
        // used for collections.
        String url = buildUrlWithToken("/phone/topical/buy/list.json?"+
                "start="+ start +"&length="+length);
        String response=null;
        TopicCollectionData returnValue=null;

        try{
            response=requester.get(url);

            if(response!=null)
            {
                returnValue=gson.fromJson(response, TopicCollectionData.class);
            }
        }catch(Exception e)
        {

        }

        return returnValue;
    }

    public BaseBean submitComment(int topicId,String content,int score )
    {
        // Only content is URL-encoded; topicId and score are appended as plain integers, with
        // score sent as topicalPraise.
        String url=buildUrlWithToken("/phone/topical/comment/insert.save?"
                +"topicalId="+topicId
                +"&commentContent="+AppUtils.urlEncode(content)
                +"&topicalPraise="+score);
        String response=null;
        BaseBean returnValue=null;

        response = requester.get(url);
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }

        return returnValue;
    }
}
