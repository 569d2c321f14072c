/*
 * Holds the server base URLs and builds request URLs and parameter signatures for API calls.
 * buildUrlWithToken puts baseUrl (primaryUrl unless a subclass changes it) in front of a path and
 * appends the logged-in user's token from AppPreferences. buildSignedParams puts a signing key
 * before the caller's parameters, joins them with '&' and returns the AppUtils.md5Hex2 value of
 * that string. Subclasses share the HttpHelper and Gson fields.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.UserBean;

import java.util.List;

@SuppressWarnings({ "unused", "unchecked" })
public class ApiClient {

	public static final String TAG = "qb";

	protected final String primaryUrl = "https://www.portal.example";

	private final String secondaryUrl = "http://www.partner.example";
	/** The book store (neumedias) server. */
	private final String neumediasUrl = "https://www.bookstore.example";
	// Protected and not final, so a subclass may switch servers; getBaseUrl reports whichever
	// value is current.
	protected String baseUrl = primaryUrl;
	protected HttpHelper requester = new HttpHelper();
	protected Gson gson = new Gson();

	public String buildUrlWithToken(String url) {
		StringBuffer sb = new StringBuffer(baseUrl);
		sb.append(url);
		UserBean user = AppPreferences.getInstance().getUser();
		// With no stored user the URL is returned without any token parameter.
		if (user != null) {
			// Only the path is checked for '?': "/list" gives baseUrl + "/list?token=T", while
			// "/list?p=1" gives baseUrl + "/list?p=1&token=T".
			if (url.contains("?")) {
				sb.append("&token=");
			} else {
				sb.append("?token=");
			}
			sb.append(user.getToken());
		}
		return sb.toString();
	}

	/**
	 * 获取Token
	 */
	public String getToken2() {
		UserBean user = AppPreferences.getInstance().getUser();
		if (user != null)
			return user.getToken();

		return null;
	}

	public String getPrimaryBaseUrl() {
		return primaryUrl;
	}

	public String getSecondaryBaseUrl() {
		return secondaryUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getNeumediasBaseUrl() {
		return neumediasUrl;
	}

	// The caller's list is changed in place, with the key inserted at index 0, so it must be
	// mutable.
	public String buildSignedParams(List<String> unsignedParams) {
		// the signing key goes first, then all parameters are joined with '&'
		unsignedParams.add(0, "SIGN_KEY_PLACEHOLDER");
		String s = "";
		for (String p : unsignedParams) {
			s += "&" + p;
		}
		// Every element was prefixed with '&', so the leading one is removed: ["a=1","b=2"]
		// becomes the key followed by "&a=1&b=2".
		s = s.replaceFirst("&", "");
		String check = AppUtils.md5Hex(s);
		return AppUtils.md5Hex2(s);
	}
}
