/*
 * Builds the collection endpoint URLs and passes them to a CollectionApi created in the
 * constructor around the inherited requester. Every URL goes through buildUrlWithToken, and each
 * public method returns the parsed response, or null when the request or parsing fails inside the
 * API.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetSimpleObject;

public class CollectionService extends ApiClient
{
	private CollectionApi api;

	public CollectionService()
	{
		super();
		api = new CollectionApi(requester);
	}

	/**
	 * start and length are placed into the query unchanged.
	 */
	private String collectListUrl(int start,int length)
	{
		return buildUrlWithToken("/phone/video/collectList.json?start="+start+"&length="+length);
	}
	
	private String deleteCollectUrl(String ids)
	{
		// ids is inserted into the query as given.
		return buildUrlWithToken("/phone/video/deleteCollects.json?courseId="+ids);
	}
	
	private String deleteAllCollectsUrl(String ids)
	{
		return buildUrlWithToken("/phone/video/deleteCollects.json?courseId="+ids);
	}
	
	private String addCollectUrl(String ids)
	{
		return buildUrlWithToken("/phone/video/collect.json?courseId="+ids);
	}
	
	public NetCollection getCollectList(int start,int length) throws ApiException
	{
		String url = collectListUrl(start,length);
		return api.getCollections(url);
	}
	
	public NetSimpleObject deleteCollect(String ids) throws ApiException
	{
		String url = deleteCollectUrl(ids);
		return api.getSimpleObject(url);
	}
	
	public NetSimpleObject deleteAllCollects() throws ApiException
	{
		// Same endpoint as deleteCollect, called with an empty courseId value.
		String url = deleteAllCollectsUrl("");
		return api.getSimpleObject(url);
	}

	public NetSimpleObject addCollect(String ids) throws ApiException
	{
		String url = addCollectUrl(ids);
		return api.getSimpleObject(url);
	}
}
