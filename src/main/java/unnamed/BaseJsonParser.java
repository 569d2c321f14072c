/*
 * Base for parsers that check a raw server response before parsing it, using the HttpHelper passed
 * to the constructor. parseResponse turns a null response into a network error and a response
 * without responseMarker into an invalid-JSON error.
 */
package unnamed;

@SuppressWarnings("unused")
public abstract class BaseJsonParser {
	private final String responseMarker = "WWW.SERVICE.EXAMPLE";
	protected HttpHelper transport = null;

	public BaseJsonParser(HttpHelper http) {
		this.transport = http;
	}

	protected String parseResponse(String responceString) throws ApiException {
		if (responceString == null) {
			throw new ApiException(ApiException.NETWORK_ERROR_MESSAGE);
		}
		// Every occurrence of the marker is removed, and the remaining text is returned.
		if (responceString.contains(responseMarker)) {
			responceString = responceString.replace(responseMarker, "");
			// A body that is exactly "-1" once the marker is gone signals an expired login.
			if (responceString.equals("-1")) {
				throw new ApiException(ApiException.LOGIN_TIMEOUT_MESSAGE);
			}
			return responceString;
		}
		throw new ApiException(ApiException.INVALID_JSON_MESSAGE);
	}
}
