/*
 * Fetches home-page JSON by GET through the inherited transport and maps it with Gson onto the
 * category list, the recommended-video page or the banner list. Each method catches any exception,
 * prints it and returns null, so null means the request or parsing failed.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;

public class HomeApi extends BaseJsonParser
{

	public HomeApi(HttpHelper httpHelper)
	{
		super(httpHelper);
	}

	public NetClassTypeSimple getClassType(String url) throws ApiException
	{
		NetClassTypeSimple pageData = null;
		try
		{
			// A non-200 reply gives a null string here, which Gson turns into a null result.
			String responseData = transport.get(url);
			pageData = new Gson().fromJson(responseData,
					NetClassTypeSimple.class);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return pageData;
	}

	public NetMainPageVideoRecommend getVideoRecommend(String url)
			throws ApiException
	{
		NetMainPageVideoRecommend pageData = null;
		try
		{
			String responseData = transport.get(url);
			pageData = new Gson().fromJson(responseData,
					NetMainPageVideoRecommend.class);
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return pageData;
	}

	public NetMainPageAdBean getAdBanners(String url) throws ApiException
	{
		NetMainPageAdBean pageData = null;
		try
		{
			String responseData = transport.get(url);
			pageData = new Gson().fromJson(responseData,
					NetMainPageAdBean.class);
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return pageData;
	}
}
