// Backend stand-in (stubs/server) for the app's servers (www.portal.example and the other hosts of
// stubs/server/hosts): HTTP on port 80 and HTTPS on 443 of stub.ip, the same routes on both. The
// routes are the classes of package server.routes, found on the class path.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static boolean started;
    private static volatile Router router;
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM (later calls do nothing). Under Robolectric each sandbox has
     * its own copy of this class; the server itself always runs in the system class loader's copy,
     * so every test of the JVM shares one server and its state.
     */
    public static synchronized void start() {
        if (delegate("start")) {
            return;
        }
        if (started) {
            return;
        }
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        try {
            reset();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpHandler handler = StubServer::dispatch;
            http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            http.start();
            File ks = new File(System.getProperty("stub.keystore", "target/server/keystore.p12"));
            if (ks.isFile()) {
                https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                https.createContext("/", handler);
                https.setExecutor(pool);
                https.start();
            } else {
                log("no keystore at " + ks + " (run build/cert.sh): HTTPS is off");
            }
            started = true;
            log("listening on " + ip + ":80" + (https != null ? " and :443" : "") + ", data " + Data.dir().getAbsolutePath());
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on " + ip, e);
        }
    }

    /** Back to the seed data: reloads users, forgets SMS codes, and makes fresh route objects. */
    public static synchronized void reset() {
        if (delegate("reset")) {
            return;
        }
        Users.reset();
        Sms.reset();
        Router r = new Router();
        r.prefix("/upload/", q -> serve(q, Data.uploadDir(), q.rest()));
        r.prefix("/data/", q -> serve(q, Data.dir(), q.rest()));
        for (Routes routes : discover()) {
            r.owner = routes.getClass().getSimpleName();
            routes.register(r);
        }
        router = r;
    }

    /** For tests: the SMS code last sent to a phone (as printed to the log), or null. */
    public static String smsCode(String phone) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() != sys) {
            try {
                return (String) sys.loadClass(StubServer.class.getName())
                        .getMethod("smsCode", String.class).invoke(null, phone);
            } catch (ClassNotFoundException e) {
                // not on the system class path: this copy is the server
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return Sms.last(phone);
    }

    /** Runs the named method on the system class loader's copy when this copy is another one. */
    private static boolean delegate(String method) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() == sys) {
            return false;
        }
        try {
            sys.loadClass(StubServer.class.getName()).getMethod(method).invoke(null);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private static void serve(Req q, File root, String relative) throws Exception {
        File f = new File(root, relative);
        if (relative.contains("..") || !f.isFile()) {
            q.text(404, "no such file");
        } else {
            q.file(f);
        }
    }

    private static void dispatch(HttpExchange ex) {
        Req q = null;
        try {
            q = new Req(ex);
            Handler h = router.find(q);
            if (h == null) {
                log("no route: " + q.method() + " " + q.host() + q.path());
                q.text(404, "no route");
            } else {
                try {
                    h.handle(q);
                } catch (Req.Halt halt) {
                    // the reply was sent
                }
                if (!q.replied) {
                    log("no reply from the handler of " + q.path());
                    q.text(500, "no reply");
                }
            }
        } catch (Throwable t) {
            log("error at " + ex.getRequestURI() + ": " + t);
            t.printStackTrace();
            if (q != null && !q.replied) {
                q.text(500, String.valueOf(t));
            }
        } finally {
            ex.close();
        }
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Every concrete class of package server.routes that implements Routes, by name. */
    static List<Routes> discover() {
        ClassLoader cl = StubServer.class.getClassLoader();
        String pkg = "server/routes";
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> urls = cl.getResources(pkg);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                    if (files != null) {
                        for (String f : files) {
                            names.add(f);
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(pkg + "/") && n.indexOf('/', pkg.length() + 1) < 0) {
                            names.add(n.substring(pkg.length() + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list package server.routes", e);
        }
        List<Routes> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("$")) {
                continue;
            }
            String cls = "server.routes." + n.substring(0, n.length() - 6);
            try {
                Class<?> c = Class.forName(cls, true, cl);
                if (Routes.class.isAssignableFrom(c) && !c.isInterface()
                        && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    out.add((Routes) c.getDeclaredConstructor().newInstance());
                }
            } catch (Exception | LinkageError e) {
                log("route class " + cls + " skipped: " + e);
            }
        }
        return out;
    }

    /** Starts the server by hand; see stubs/server/README.md. */
    public static void main(String[] args) throws Exception {
        start();
        log("running; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
