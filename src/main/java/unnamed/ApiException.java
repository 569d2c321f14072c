/*
 * A checked exception carrying only a display message; BaseJsonParser throws it with the
 * network-error, invalid-JSON and login-timeout texts defined here.
 */
package unnamed;

public class ApiException extends Exception {

	public static final String INVALID_JSON_MESSAGE = "非法的JSON数据！";
	public static final String NETWORK_ERROR_MESSAGE = "网络异常，未从网络获取数据！";
	public static final String LOGIN_TIMEOUT_MESSAGE = "登录超时，请重新登录！";
	public static final int ERROR_CODE_0 = 0;
	public static final int ERROR_CODE_1 = 1;
	public static final int ERROR_CODE_2 = 2;
	public static final int ERROR_CODE_3 = 3;
	public static final int ERROR_CODE_4 = 4;
	public static final int ERROR_CODE_5 = 5;

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is stored; none of the ERROR_CODE constants is attached to an instance.
	 */
	public ApiException(String msg) {
		super(msg);
	}
}
