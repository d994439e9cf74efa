// Stand-in for Instagram's pages and API (an outside service that can't be had here). It serves,
// in Instagram's shapes, what this app calls, computing every answer from a folder of accounts: one
// folder an account, named by its username, holding profile.<ext> (its profile picture), image
// stories (*.jpg) and video stories (*.mp4, each with a picture of the same base name and another
// extension as its thumbnail). The folder is the system property "standin.accounts". The build
// points www.instagram.com and i.instagram.com at 127.0.0.1 (hosts file) and trusts the key in
// "standin.keystore"; this binds 127.0.0.1:80 (http) and :443 (https).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class InstagramStandIn implements HttpHandler {
    private static final String MEDIA = "https://i.instagram.com/media/";
    private final File accounts;

    private InstagramStandIn(File accounts) {
        this.accounts = accounts;
    }

    /** Starts the servers once per JVM: Robolectric loads this class again in each sandbox. */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperties().containsKey("standin.started")) {
            return;
        }
        InstagramStandIn handler = new InstagramStandIn(new File(System.getProperty("standin.accounts")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.getProperties().put("standin.started", "true");
    }

    /** SunJSSE with the build's key; Robolectric's Conscrypt is set aside while the engine is first made. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.password").toCharArray();
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    /** The pk of a username, the same on every run. */
    static long pk(String username) {
        // Instagram assigns pks itself; here a pk is 1000000000 plus the username's String hash
        // with the sign bit cleared, so every pk lies between 1000000000 and 3147483647 and
        // depends on nothing but the name.
        return 1000000000L + (username.hashCode() & 0x7fffffffL);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // the request target as sent: "//name/" is a path here, not an authority
            String[] path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("^/+", "").split("/+");
            String route = String.join("/", path);
            if (path[0].equals("media") && path.length == 3) {
                File account = account(path[1]);
                media(exchange, account == null ? null : new File(account, path[2]));
            } else if (route.matches("api/v1/users/\\d+/info")) {
                userInfo(exchange, accountByPk(path[3]));
            } else if (route.startsWith("api/v1/feed/")) {
                if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
                    send(exchange, 403, "application/json", new JSONObject().put("message", "login_required").put("status", "fail").toString());
                } else if (route.equals("api/v1/feed/reels_tray")) {
                    reelsTray(exchange);
                } else if (route.matches("api/v1/feed/user/\\d+/reel_media")) {
                    reelMedia(exchange, accountByPk(path[4]));
                } else {
                    notFound(exchange);
                }
            } else if (path[0].isEmpty()) {
                // the home page, which names no account
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Instagram</title></head><body></body></html>");
            } else {
                profilePage(exchange, account(path[0]));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private File account(String username) {
        File dir = new File(accounts, username);
        return username.isEmpty() || username.startsWith(".") || !dir.isDirectory() ? null : dir;
    }

    private File accountByPk(String pk) {
        for (File dir : accountDirs()) {
            if (String.valueOf(pk(dir.getName())).equals(pk)) {
                return dir;
            }
        }
        return null;
    }

    private List<File> accountDirs() {
        return sorted(accounts.listFiles(File::isDirectory));
    }

    private static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(null);
        return list;
    }

    private static boolean hasSession(String cookie) {
        // Any non-empty sessionid and ds_user_id cookie passes; unlike Instagram, neither value is
        // checked against a login or an account.
        return cookie != null && cookie.matches("(?s).*\\bsessionid=[^;\\s]+.*") && cookie.matches("(?s).*\\bds_user_id=[^;\\s]+.*");
    }

    private void profilePage(HttpExchange exchange, File account) throws IOException {
        if (account == null) {
            notFound(exchange);
            return;
        }
        String name = account.getName();
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>@" + name + "</title></head><body><script>"
                + "window._sharedData = {\"entry_data\":{},\"logging_page_id\":\"profilePage_" + pk(name) + "\",\"username\":\"" + name + "\"};"
                + "</script></body></html>");
    }

    private void userInfo(HttpExchange exchange, File account) throws IOException, JSONException {
        if (account == null) {
            notFound(exchange);
            return;
        }
        // The HD URL names the same file as profile_pic_url; no larger picture is served here.
        JSONObject user = user(account).put("hd_profile_pic_url_info", new JSONObject().put("url", profilePicture(account)));
        send(exchange, 200, "application/json", new JSONObject().put("user", user).put("status", "ok").toString());
    }

    private JSONObject user(File account) throws JSONException {
        return new JSONObject().put("pk", pk(account.getName())).put("username", account.getName())
                .put("profile_pic_url", profilePicture(account));
    }

    private static String profilePicture(File account) {
        File[] pictures = account.listFiles((dir, name) -> name.startsWith("profile."));
        // An account without a profile.<ext> file gets an empty URL, where Instagram always gives
        // a picture, a default one if need be.
        return pictures == null || pictures.length == 0 ? "" : mediaUrl(pictures[0]);
    }

    private void reelsTray(HttpExchange exchange) throws IOException, JSONException {
        JSONArray tray = new JSONArray();
        // Every account folder with at least one story is listed, whichever user the cookies name,
        // where Instagram's tray holds only accounts the viewer follows.
        for (File account : accountDirs()) {
            if (!stories(account).isEmpty()) {
                tray.put(new JSONObject().put("id", pk(account.getName())).put("user", user(account)));
            }
        }
        send(exchange, 200, "application/json", new JSONObject().put("tray", tray).put("status", "ok").toString());
    }

    private void reelMedia(HttpExchange exchange, File account) throws IOException, JSONException {
        if (account == null) {
            notFound(exchange);
            return;
        }
        JSONArray items = new JSONArray();
        for (File story : stories(account)) {
            boolean video = story.getName().endsWith(".mp4");
            File picture = video ? thumbnail(story) : story;
            JSONObject item = new JSONObject()
                    .put("id", pk(account.getName()) + "_" + story.getName())
                    .put("media_type", video ? 2 : 1)
                    .put("image_versions2", new JSONObject().put("candidates",
                            new JSONArray().put(new JSONObject().put("url", picture == null ? "" : mediaUrl(picture)))));
            if (video) {
                item.put("video_versions", new JSONArray().put(new JSONObject().put("url", mediaUrl(story))));
            }
            items.put(item);
        }
        send(exchange, 200, "application/json", new JSONObject().put("items", items).put("status", "ok").toString());
    }

    /** Image (*.jpg) and video (*.mp4) stories, by name. */
    private static List<File> stories(File account) {
        return sorted(account.listFiles((dir, name) -> name.endsWith(".mp4") || (name.endsWith(".jpg") && !name.startsWith("profile."))));
    }

    private static File thumbnail(File video) {
        String base = video.getName().substring(0, video.getName().length() - ".mp4".length());
        File[] pictures = video.getParentFile().listFiles((dir, name) -> name.startsWith(base + ".") && !name.endsWith(".mp4"));
        return pictures == null || pictures.length == 0 ? null : pictures[0];
    }

    private static String mediaUrl(File file) {
        return MEDIA + file.getParentFile().getName() + "/" + file.getName();
    }

    private static void media(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            notFound(exchange);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "application/json", "{\"message\":\"Page not found\",\"status\":\"fail\"}");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
