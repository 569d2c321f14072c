/*
 * Fetches collection-related JSON by GET through the inherited transport and maps it with Gson
 * onto NetCollection, NetSimpleObject or NetMainPageAdBean. Each method catches any exception,
 * prints it and returns null, so callers must treat null as a failed request.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetSimpleObject;

public class CollectionApi extends BaseJsonParser
{

	public CollectionApi(HttpHelper httpHelper)
	{
		super(httpHelper);
	}

	public NetCollection getCollections(String url) throws ApiException
	{
		NetCollection obj = null;
		try
		{
			// A failed request yields a null string, which Gson maps to a null result.
			String responseData = transport.get(url);
			obj = new Gson().fromJson(responseData, NetCollection.class);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return obj;
	}

	public NetSimpleObject getSimpleObject(String url) throws ApiException
	{
		NetSimpleObject obj = null;
		try
		{
			String responseData = transport.get(url);
			obj = new Gson().fromJson(responseData,NetSimpleObject.class);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return obj;
	}

	public NetMainPageAdBean getAdBean(String url) throws ApiException
	{
		NetMainPageAdBean bean = null;
		try
		{
			String responseData = transport.get(url);
			bean = new Gson().fromJson(responseData, NetMainPageAdBean.class);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return bean;
	}
}
