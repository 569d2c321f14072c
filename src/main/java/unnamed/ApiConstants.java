/*
 * Shared integer constants: two state codes, a server port, and a timeout in milliseconds.
 */
package unnamed;

public class ApiConstants {

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int SERVER_PORT = 3109;
    public static final int TIMEOUT_MS = 1500;
}
