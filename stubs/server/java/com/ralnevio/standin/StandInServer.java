/*
 * Stand-in for the servers that the SDK calls (ad server, report endpoints, offer-wall points, the
 * recommendation store's API, the config service, and the hosts of APKs and images). One JDK
 * HttpServer on 127.0.0.1:80 answers by Host header and path; the JVM reaches it through the
 * hosts file of -Djdk.net.hosts.file. Answers are built from the request and from the catalogue
 * beside this file. APKs are real minimal packages made by aapt; images are solid-colour PNGs.
 * Every request is kept (path, query, headers, body after gunzip).
 */
package com.ralnevio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
    public static final String FILES = "http://files.ads.example";

    /** One request as it arrived. */
    public static class Recorded {
        public String host, method, path, query, body;
        public Map<String, String> params;
        public Map<String, String> headers = new HashMap<String, String>();

        public String param(String key) {
            return params.get(key);
        }
    }

    static class App {
        int id, versionCode, colour;
        String pkg, name;

        String apkUrl() {
            return FILES + "/apk/" + pkg + ".apk";
        }

        String downloadUrl() {
            return apkUrl() + "#pkg=" + pkg + "&dlappv=" + versionCode;
        }

        String image(String kind) {
            return FILES + "/img/" + pkg + "_" + kind + ".png";
        }
    }

    private final List<App> apps = new ArrayList<App>();
    private final Map<String, JSONObject> config = new HashMap<String, JSONObject>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<Recorded>();
    private final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> downloaded = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final long started = System.currentTimeMillis();
    private volatile boolean failReports;
    private int sessions;
    private HttpServer server;

    public StandInServer() throws Exception {
        for (String line : Files.readAllLines(new File(System.getProperty("standin.catalogue",
                "stubs/server/catalogue.txt")).toPath())) {
            String[] f = line.split("\\|");
            if (f[0].equals("app")) {
                App app = new App();
                app.id = Integer.parseInt(f[1]);
                app.pkg = f[2];
                app.name = f[3];
                app.versionCode = Integer.parseInt(f[4]);
                app.colour = Integer.parseInt(f[5], 16);
                apps.add(app);
            } else if (f[0].equals("config")) {
                setConfig(f[1], f[2], f[3], f[4]);
            }
        }
    }

    /** Sets a value that the config service answers for an appId, as its operator would. */
    public synchronized void setConfig(String appId, String group, String name, String value) throws Exception {
        JSONObject groups = config.containsKey(appId) ? config.get(appId) : new JSONObject();
        JSONArray items = new JSONArray();
        JSONArray old = groups.optJSONArray(group) != null ? groups.optJSONArray(group) : new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            if (!name.equals(old.getJSONObject(i).getString("name"))) {
                items.put(old.getJSONObject(i));
            }
        }
        groups.put(group, items.put(new JSONObject().put("name", name).put("value", value)));
        config.put(appId, groups);
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 80)), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public List<Recorded> requests() {
        return new ArrayList<Recorded>(requests);
    }

    public List<Recorded> requests(String host, String path) {
        List<Recorded> list = new ArrayList<Recorded>();
        for (Recorded r : requests) {
            if (r.host.equals(host) && r.path.startsWith(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Makes the report endpoints answer err -1 (a failed report) or succeed again. */
    public void failReports(boolean fail) {
        failReports = fail;
    }

    public byte[] apk(String pkg) throws IOException {
        byte[] apk = apks.get(pkg);
        if (apk == null) {
            apk = buildApk(app(pkg));
            apks.put(pkg, apk);
        }
        return apk;
    }

    private void handle(HttpExchange ex) throws IOException {
        Recorded r = record(ex);
        try {
            if (r.host.equals("files.ads.example")) {
                serveFile(ex, r);
                return;
            }
            String answer;
            if (r.host.equals("service.ads.example") && r.path.startsWith("/core/url")) {
                answer = ad(r);
            } else if (r.host.equals("service.adhost.example")) {
                answer = tasks(r);
            } else if (r.host.equals("api.adserver.example") && "7".equals(r.param("adtype"))) {
                answer = preDownloadList(r);
            } else if (r.host.equals("api.adserver.example") || r.path.startsWith("/core/applist")
                    || r.path.startsWith("/core/cached")) {
                answer = new JSONObject().put("err", failReports ? -1 : 0).put("result", !failReports)
                        .put("ver", 1).toString();
            } else if (r.host.equals("m.recommend.example") && r.path.matches("/api/(index|detail|tab|column)/")) {
                answer = store(r);
            } else if (r.host.equals("stats.sdkvendor.example")) {
                answer = config(r);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] body = answer.getBytes("UTF-8");
            String accept = r.headers.get("accept-encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(body);
                }
                body = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private Recorded record(HttpExchange ex) throws IOException {
        Recorded r = new Recorded();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        for (String name : ex.getRequestHeaders().keySet()) {
            r.headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
        }
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(r.headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        r.body = new String(in.readAllBytes(), "UTF-8");
        r.params = parse(r.query);
        requests.add(r);
        return r;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private App app(String pkg) {
        for (App app : apps) {
            if (app.pkg.equals(pkg)) {
                return app;
            }
        }
        throw new IllegalArgumentException("no app " + pkg);
    }

    private App pick(String... keys) {
        int h = 0;
        for (String key : keys) {
            h = 31 * h + String.valueOf(key).hashCode();
        }
        return apps.get(Math.floorMod(h, apps.size()));
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    // ---- ads -------------------------------------------------------------------------------

    private String ad(Recorded r) throws Exception {
        int adType = Integer.parseInt(r.param("adtype"));
        if ("no-fill".equals(r.param("pid"))) {
            // a publisher with no ad to fill its slots
            return new JSONObject().put("result", false).put("err", 1006).put("ver", 1).toString();
        }
        if (adType == 6) {
            // an offer-wall task of the page: the ad of the task it names
            String id = r.params.containsKey("taskid") ? r.param("taskid") : "1";
            return new JSONObject().put("result", true).put("err", 0).put("ver", 1).put("datas", new JSONArray()
                    .put(new JSONObject().put("ad", "taskid=" + id + "&adid=" + (500 + Integer.parseInt(id))))).toString();
        }
        JSONObject answer = new JSONObject().put("result", true).put("err", 0).put("ver", 1)
                .put("ori", "-1").put("displayscale", "90").put("domain", "http://service.ads.example/")
                .put("plpd", 3600).put("moninfo", new JSONArray());
        String[] sizes = { "", "320x50", "300x250", "480x320", "280x360", "480x320" };
        answer.put("size", sizes[adType]);
        JSONArray datas = new JSONArray();
        if (("json".equals(r.param("fmt")) || "9".equals(r.param("evt"))) && adType == 3) {
            moreGames(r, datas);
        } else if ("json".equals(r.param("fmt")) && adType == 5) {
            offerWall(r, datas);
        } else {
            App app = pick(r.param("pid"), r.param("placeid"), r.param("adtype"), r.param("sp"));
            String ad = "adid=" + (adType * 100 + app.id) + "&appid=" + app.id + "&sid=" + session(r);
            datas.put(new JSONObject().put("type", "html").put("body", page(adType, app, r))
                    .put("lurl", "http://service.ads.example/page/" + app.id).put("ad", ad)
                    .put("isNew", false).put("mg", false).put("ctdown", 3));
        }
        return answer.put("datas", datas).toString();
    }

    private synchronized String session(Recorded r) {
        String sid = r.param("sid");
        return sid != null && !sid.isEmpty() ? sid : "s" + (++sessions);
    }

    /** The page of an ad, with the coco:// links that the SDK acts on. */
    private String page(int adType, App app, Recorded r) throws IOException {
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:#")
                .append(String.format("%06X", app.colour)).append("\"><h3>").append(app.name).append("</h3>");
        html.append("<a href=\"coco://click?clicktype=1&evt=10&durl=").append(enc(app.downloadUrl()))
                .append("\">Install</a> <a href=\"coco://install?packagename=").append(app.pkg)
                .append("&evt=10\">Setup</a> <a href=\"coco://start?packagename=").append(app.pkg)
                .append("\">Open</a> <a href=\"coco://apps?callback=onApps&apps=");
        for (App a : apps) {
            html.append(a.pkg).append(a == apps.get(apps.size() - 1) ? "" : ",");
        }
        html.append("\">Apps</a> <a href=\"coco://openh5?redirect=")
                .append(enc("http://m.recommend.example/h5/?id=" + app.id)).append("\">Web</a>");
        if (adType == 3 || adType == 4) {
            html.append(" <a href=\"coco://showmore?callback=onMore&sp=6&ep=15\">More</a>");
        }
        if (adType == 5) {
            html.append(" <a href=\"coco://task?callback=onTask&taskid=").append(app.id)
                    .append("\">Task</a> <a href=\"coco://taskclick?taskid=").append(app.id)
                    .append("&durl=").append(enc(app.downloadUrl())).append("\">Do task</a>");
        }
        return html.append(" <a href=\"coco://close\">Close</a><script>location.href='coco://onload';</script>")
                .append("</body></html>").toString();
    }

    /** Items sp..ep (page 1: 1..5) of the more-games list, the catalogue repeated. */
    private void moreGames(Recorded r, JSONArray datas) throws Exception {
        int sp = r.params.containsKey("sp") ? Integer.parseInt(r.param("sp")) : 1;
        int ep = r.params.containsKey("ep") ? Integer.parseInt(r.param("ep")) : 5;
        String sid = session(r);
        for (int i = sp; i <= ep; i++) {
            App app = apps.get((i - 1) % apps.size());
            datas.put(new JSONObject().put("type", 1).put("ad", "appid=" + app.id + "&sid=" + sid + "&idx=" + i)
                    .put("mgicon", app.image("icon")).put("url", app.downloadUrl()).put("packagename", app.pkg)
                    .put("adtitle", app.name).put("adcontent", app.name + " #" + i));
        }
    }

    /** The offer wall's list, or one ad's detail when the request names its adid. */
    private void offerWall(Recorded r, JSONArray datas) throws Exception {
        for (App app : apps) {
            String adid = String.valueOf(500 + app.id);
            if (r.params.containsKey("adid") && !adid.equals(r.param("adid"))) {
                continue;
            }
            JSONObject item = new JSONObject().put("ad", "adid=" + adid + "&appid=" + app.id)
                    .put("taskname", "Install " + app.name).put("icon", app.image("icon"))
                    .put("coins", 10 * app.id).put("unit", "coins").put("url", app.downloadUrl());
            if (r.params.containsKey("adid")) {
                item.put("taskstatus", downloaded.contains(app.pkg) ? "2" : "1")
                        .put("taskcontent", "Download and open " + app.name);
            }
            datas.put(item);
        }
    }

    /** Offer-wall tasks of the publisher: one a catalogue app, done (2) once its APK was fetched. */
    private String tasks(Recorded r) throws Exception {
        JSONArray tasks = new JSONArray();
        String wanted = r.param("taskstat");
        for (App app : apps) {
            int status = downloaded.contains(app.pkg) ? 2 : 1;
            if (wanted != null && !wanted.equals(String.valueOf(status))) {
                continue;
            }
            tasks.put(new JSONObject().put("sid", app.id).put("trackid", 900 + app.id).put("status", status)
                    .put("params", new JSONObject().put("pid", String.valueOf(r.param("pid")))
                            .put("coins", 10 * app.id).put("campaignid", 700 + app.id)
                            .put("adid", 500 + app.id).put("taskid", app.id).put("taskname", "Install " + app.name)));
        }
        return new JSONObject().put("result", true).put("err", 0).put("ver", 1).put("tasks", tasks).toString();
    }

    /** Two apps to fetch ahead, a banner (type 1) and an interstitial (type 2), chosen by pid. */
    private String preDownloadList(Recorded r) throws Exception {
        JSONArray list = new JSONArray();
        for (int type = 1; type <= 2; type++) {
            App app = pick(r.param("pid"), String.valueOf(type));
            list.put(new JSONObject().put("type", type).put("url", app.downloadUrl())
                    .put("ad", "adid=" + (700 + app.id) + "&appid=" + app.id)
                    .put("images", new JSONArray()
                            .put(new JSONObject().put("url", app.image("land")).put("size", "480x320"))
                            .put(new JSONObject().put("url", app.image("port")).put("size", "320x480")))
                    .put("expire", System.currentTimeMillis() / 1000 + 86400));
        }
        return new JSONObject().put("result", true).put("err", 0).put("ver", 1).put("adlist", list).toString();
    }

    // ---- config ----------------------------------------------------------------------------

    private synchronized String config(Recorded r) throws Exception {
        String appId = new JSONObject(r.body).optString("appId");
        JSONObject groups = config.containsKey(appId) ? config.get(appId) : new JSONObject();
        return new JSONObject().put("appId", appId).put("timestamp", String.valueOf(started))
                .put("config", groups).toString();
    }

    // ---- store -----------------------------------------------------------------------------

    private static final String STORE = "http://m.recommend.example/api/";

    private JSONObject storeApp(App app, boolean detail) throws Exception {
        JSONObject item = new JSONObject().put("adinfo", "appid=" + app.id + "&sortid=" + app.id)
                .put("appid", app.id).put("sortid", app.id).put("campaignid", "c" + app.id)
                .put("adgroupid", "g" + app.id).put("stuffid", "f" + app.id).put("downurl", app.apkUrl())
                .put("name", app.name).put("num", String.valueOf(1000 * app.id)).put("size", apk(app.pkg).length)
                .put("icon", app.image("icon")).put("version_code", app.versionCode)
                .put("intro", app.name + " for everyone.").put("trackid", "t" + app.id).put("adowner", "o" + app.id);
        if (!detail) {
            return item.put("packagename", app.pkg).put("detailurl", STORE + "detail/?id=" + app.id);
        }
        return item.put("packname", app.pkg).put("error", 0).put("ver", "1." + app.versionCode)
                .put("praise", 10 * app.id).put("unpraise", app.id)
                .put("thumbs", new JSONArray().put(app.image("port")).put(app.image("land")));
    }

    /** Column id's apps on page (5 a page, at most 3 pages), or the first count of them. */
    private JSONObject column(int id, String name, int page, int count) throws Exception {
        JSONArray list = new JSONArray();
        int from = page < 1 ? 0 : (page - 1) * 5;
        for (int i = from; page <= 3 && i < from + count; i++) {
            list.put(storeApp(apps.get((i + id) % apps.size()), false));
        }
        return new JSONObject().put("id", id).put("catename", name).put("num", count).put("tplid", 1)
                .put("url", STORE + "column/?id=" + id).put("apps", list);
    }

    private String store(Recorded r) throws Exception {
        int page = r.params.containsKey("page") ? Integer.parseInt(r.param("page")) : 1;
        int id = r.params.containsKey("id") ? Integer.parseInt(r.param("id")) : 0;
        String sid = session(r);
        if (r.path.startsWith("/api/index")) {
            JSONArray menus = new JSONArray()
                    .put(new JSONObject().put("catename", "Featured").put("cateid", 1).put("tplid", 1)
                            .put("sortid", 1).put("url", STORE + "tab/?id=1").put("isindex", 1))
                    .put(new JSONObject().put("catename", "Ranking").put("cateid", 2).put("tplid", 2)
                            .put("sortid", 2).put("url", STORE + "tab/?id=2").put("isindex", 0));
            JSONArray cates = new JSONArray().put(column(11, "Hot", 1, 1)).put(column(12, "New games", 1, 4));
            // a publisher whose store has no tabs yet gets an empty menu
            return new JSONObject().put("error", 0).put("sid", sid).put("page", 1)
                    .put("menus", "pub-bare".equals(r.param("pid")) ? new JSONArray() : menus)
                    .put("cates", cates).toString();
        }
        if (r.path.startsWith("/api/detail")) {
            for (App app : apps) {
                if (app.id == id) {
                    return storeApp(app, true).toString();
                }
            }
            return new JSONObject().put("error", 1).toString();
        }
        JSONArray cates = new JSONArray();
        if (r.path.startsWith("/api/tab") && id == 1) {
            cates.put(column(11, "Hot", 1, 1)).put(column(12, "New games", 1, 4));
        } else {
            cates.put(column(id, r.path.startsWith("/api/tab") ? "Ranking" : "Column " + id, page, 5));
        }
        return new JSONObject().put("result", true).put("error", 0).put("time", String.valueOf(started))
                .put("page", page).put("sid", sid).put("cates", cates).toString();
    }

    // ---- files -----------------------------------------------------------------------------

    private void serveFile(HttpExchange ex, Recorded r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.startsWith("/img/") && name.endsWith(".png")) {
            String pkg = name.substring(0, name.lastIndexOf('_'));
            String kind = name.substring(pkg.length() + 1, name.length() - 4);
            int w = kind.equals("land") ? 480 : kind.equals("port") ? 320 : 96;
            int h = kind.equals("land") ? 320 : kind.equals("port") ? 480 : 96;
            send(ex, 200, "image/png", png(app(pkg).colour, w, h));
            return;
        }
        String pkg = name.replaceAll("\\.apk$", "");
        byte[] apk = apk(pkg);
        String range = r.headers.get("range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            downloaded.add(pkg);
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        String[] fromTo = range.substring(6).split("-", -1);
        int from = Integer.parseInt(fromTo[0]);
        int to = fromTo[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(fromTo[1]), apk.length - 1);
        if (to == apk.length - 1) {
            downloaded.add(pkg);
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(apk, from, part, 0, part.length);
        if (r.path.startsWith("/chunked/")) {
            // a server that streams the parts without their length
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(206, 0);
            ex.getResponseBody().write(part);
            ex.close();
            return;
        }
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    static byte[] png(int colour, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A minimal package of the app, made by aapt from a manifest. */
    private static byte[] buildApk(App app) throws IOException {
        File dir = Files.createTempDirectory("standin-apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter w = new FileWriter(manifest)) {
            w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + app.pkg
                    + "\" android:versionCode=\"" + app.versionCode + "\" android:versionName=\"1." + app.versionCode
                    + "\"><application android:label=\"" + app.name + "\"/></manifest>");
        }
        File apk = new File(dir, "app.apk");
        try {
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IOException("aapt failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return Files.readAllBytes(apk.toPath());
    }
}
