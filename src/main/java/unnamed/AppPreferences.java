/*
 * Holds the logged-in user in memory in a lazily created singleton and offers static helpers over
 * the default SharedPreferences. It also keeps a Properties file named "config" inside the app's
 * private directory of the same name. init must supply a Context before logout or any config
 * method runs, because those use the stored context. Each config method loads the whole file,
 * changes it, and writes it all back. A missing or unreadable file loads as empty Properties.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserMember;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

public class AppPreferences {
    public static final String TAG = "pq";


    public static final String KEY_INIT_VERSION = "init_version";
    public static final String KEY_AUTO_LOGIN = "auto_login";
    public static final String KEY_MONITOR_OPEN = "monitor_open";

    public static final String TYPE_WX = "wx";
    public static final String TYPE_COMMON = "common";
    public static final String TYPE_QQ = "qq";

    public static final String KEY_LOCAL_USER_NAME = "local_user_name";
    public static final String KEY_LOCAL_USER_PASS = "local_user_pass";
    public static final String KEY_LOGIN_TYPE = "login_type";

    public static final String KEY_WX_ID = "wx_id";
    public static final String KEY_WX_OPEN_ID = "wx_openId";
    public static final String KEY_WX_UNION_ID = "wx_unionid";
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    private static final String FILE_CONFIG = "config";

    private static AppPreferences instance;

    private Context context;
    private UserBean user = null;

    /**
     * Stores the context on the shared instance, creating that instance if needed.
     */
    public static void init(Context context) {
        AppPreferences.getInstance().context = context;
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Login state lives only in the user field, so clearing it is what makes isLoggedIn false. The
     * monitor flag is written with a synchronous commit.
     */
    public void logout() {
        this.user = null;
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(KEY_MONITOR_OPEN, false).commit();
    }

    public UserBean getUser() {
        return this.user;
    }

    /**
     * Returns the first member whose type id matches. It returns null when there is no user, no
     * member list, or no match.
     */
    public UserMember getMemberByType(int type) {
        if (user != null) {
            List<UserMember> memberList = getUser().getMemberList();
            if (memberList != null) {
                for (UserMember member : memberList) {
                    if (member.getMemberTypeId() == type) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Does nothing when no user is logged in.
     */
    public void updateTotalPoints(int points) {
        if (this.user != null) {
            this.user.setTotalPoints(points);
        }
    }


    static public SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static public SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Values of any type other than the five handled, including null, are skipped without error,
     * but commit still runs.
     */
    static public void putPref(Context context, String key, Object value) {
        SharedPreferences.Editor prefs = getPrefsEditor(context);

        if (value instanceof Integer) {
            prefs.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            prefs.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            prefs.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            prefs.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            prefs.putLong(key, (Long) value);
        }

        prefs.commit();
    }

    /**
     * The defaults are "" and -1, so a stored "" or -1 cannot be told apart from an absent key.
     */
    static public String getPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    static public int getPrefInt(Context context, String key) {
        return getPrefs(context).getInt(key, -1);
    }


    /**
     * 读取私有目录下的配置文件
     */
    public Properties loadConfig() {
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            // getDir returns, creating if absent, the private directory "config"; the file inside
            // it shares that name.
            File dirConf = context.getDir(FILE_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + FILE_CONFIG);
            props.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening failed, fis is null, and the resulting exception from close is swallowed
            // here.
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private void saveConfig(Properties props) {
        FileOutputStream fos = null;
        try {
            File dirConf = context.getDir(FILE_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, FILE_CONFIG);
            fos = new FileOutputStream(conf);
            // store writes every property, replacing the previous file contents.
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keys in props override stored ones, and stored keys absent from props are kept.
     */
    public void mergeConfig(Properties props) {
        Properties set = loadConfig();
        set.putAll(props);
        saveConfig(set);
    }

    public String getConfig(String key) {
        Properties set = loadConfig();
        return set != null ? set.getProperty(key) : null;
    }

    public void setConfig(String key, String value) {
        Properties modify = loadConfig();
        modify.setProperty(key, value);
        saveConfig(modify);
    }

    /**
     * Keys that are not present are ignored; the file is rewritten even when nothing changed.
     */
    public void removeConfig(String... keys) {
        Properties part = loadConfig();
        for (String key : keys) {
            part.remove(key);
        }
        saveConfig(part);
    }


    public Context getContext() {
        return context;
    }


}
