// Backend stand-in (stubs/server): SMS codes, one kept per phone and printed to the log (none is sent).
package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Sms {
    private static final Map<String, String> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sms() {
    }

    /** Makes a new 6-digit code for the phone, keeps it and logs it. */
    public static synchronized String send(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        StubServer.log("SMS to " + phone + ": code " + code);
        return code;
    }

    /** True when the code is the one last sent to the phone; a matching code is used up. */
    public static synchronized boolean check(String phone, String code) {
        String kept = CODES.get(phone);
        if (kept != null && kept.equals(code)) {
            CODES.remove(phone);
            return true;
        }
        return false;
    }

    /** The code last sent to the phone and not yet used, or null. */
    public static synchronized String last(String phone) {
        return CODES.get(phone);
    }

    static synchronized void reset() {
        CODES.clear();
    }
}
