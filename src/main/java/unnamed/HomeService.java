/*
 * Assembles home-page URLs from the inherited baseUrl and passes them to a HomeApi built in the
 * constructor around the inherited requester. Categories and banners are requested without a
 * token, recommended videos through buildUrlWithToken; getActiveImage bypasses HomeApi and parses
 * the raw response itself.
 */
package unnamed;

import com.dalritro.ierp.bean.NetActImageResult;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;

public class HomeService extends ApiClient
{
	private HomeApi api;

	private String categoryUrl()
	{
		return new StringBuilder(baseUrl).append("/phone/category/list.json")
				.toString();
	}

	private String indexPageUrl()
	{
		return new StringBuilder(baseUrl)
				.append("/phone/video/indexPage.json?token=YOUR_TOKEN&start=0&length=10")
				.toString();
	}

	private String bannerUrl()
	{
		return new StringBuilder(baseUrl).append("/phone/banner/list.json")
				.toString();
	}

	public String toAbsoluteUrl(String url)
	{
		// Plain concatenation, so url must carry its own leading slash.
		return baseUrl + url;
	}

	public HomeService()
	{
		super();
		api = new HomeApi(requester);
	}

	public NetClassTypeSimple getClassTypes() throws ApiException
	{
		String url = categoryUrl();
		return api.getClassType(url);
	}

	public NetMainPageVideoRecommend getVideoRecommend() throws ApiException
	{
		String url = buildUrlWithToken("/phone/video/indexPage.json?");
		return api.getVideoRecommend(url);
	}
	
	public NetMainPageAdBean getAdBanners() throws ApiException
	{
		String url = bannerUrl();
		return api.getAdBanners(url);
	}

	public NetActImageResult getActiveImage()
	{
		// No try block here: a Gson parse exception reaches the caller, while a failed request
		// gives a null string and so a null result.
		String url = baseUrl + "/phone/banner/activeImg.json?";
		String responseData = requester.get(url);
		return gson.fromJson(responseData, NetActImageResult.class);
	}
	
}
