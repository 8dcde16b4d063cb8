// Stands in for the servers Ralberex talks to, which can't be had here: the app's REST API (five host names, one API),
// the QuadaVan SDK's API (auth, events, user info, inbox, poll results, activity responses, crash uploads, images and
// content zips) and the rules.js of the SDK's rule engine (cdn.rules-host.example). Point the code at it with the
// system property ralberex.server = getBaseUrl().
package com.ralberex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Local HTTP server on a loopback port answering the app's and the SDK's requests from memory and standin-data.json. */
public class StandInServer {

    private static final Pattern APP_PREFIX = Pattern.compile("/app-v[^/]+/api/v([^/]+)/");
    private static final String SOURCE_DIR = "stubs/server/com/ralberex/server/";

    private final JSONObject data;
    private final JSONObject sdk;
    private final AppApi app;
    private final long started = System.currentTimeMillis() / 1000;
    private final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> userInfo = new HashMap<String, JSONObject>();
    private final List<JSONObject> responses = new ArrayList<JSONObject>();
    private final List<String> crashes = new ArrayList<String>();
    private final Set<String> readMessages = new HashSet<String>();
    private final List<Request> appRequests = new ArrayList<Request>();
    private HttpServer server;
    private ExecutorService executor;

    /** Test switches for the SDK's API: the appStatus auth answers, and an HTTP status every /v1/ request gets instead (0: none). */
    public volatile boolean sdkAppStatus = true;
    public volatile int sdkFailStatus;
    /** The app's current API version (standin-data.json's current_api_version): version/check.json tells an older one to update. */
    public volatile String currentApiVersion;

    /** One HTTP request with its form or multipart fields (keys trimmed) and uploaded files. */
    static final class Request {
        String method;
        String path;
        String apiVersion;
        String body = "";
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        final Map<String, String> fileTypes = new HashMap<String, String>();

        boolean has(String key) {
            return params.containsKey(key);
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        byte[] file(String key) {
            return files.get(key);
        }

        String fileName(String key) {
            return fileNames.get(key);
        }

        String fileType(String key) {
            String type = fileTypes.get(key);
            return type == null ? "" : type;
        }
    }

    public StandInServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("standin-data.json"), StandardCharsets.UTF_8));
        sdk = data.getJSONObject("sdk");
        currentApiVersion = data.getString("current_api_version");
        app = new AppApi(this, data);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL to put in the system property ralberex.server, e.g. http://127.0.0.1:41234 */
    public String getBaseUrl() {
        return baseUrl();
    }

    /** The SDK events received so far (each with the appuid of its batch). */
    public synchronized List<JSONObject> sdkEvents() {
        return new ArrayList<JSONObject>(events);
    }

    /** The form fields of each request the app made to that API path (e.g. "user/login.json") so far, oldest first. */
    public synchronized List<Map<String, String>> appRequests(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Request r : appRequests) {
            if (r.path.equals(path)) {
                list.add(new HashMap<String, String>(r.params));
            }
        }
        return list;
    }

    /** The activity responses (survey, rating, poll) the SDK posted so far. */
    public synchronized List<JSONObject> activityResponses() {
        return new ArrayList<JSONObject>(responses);
    }

    /** The user info fields the SDK uploaded for the appuid so far, by key ({k, v, ft, t} each). */
    public synchronized JSONObject sdkUserInfo(String appuid) throws JSONException {
        return new JSONObject(userInfo.containsKey(appuid) ? userInfo.get(appuid).toString() : "{}");
    }

    /** The temporary password the app's forgot-password request had mailed to that address. */
    public String mailedPassword(String email) {
        return app.mailedPassword(email);
    }

    /** The crash reports the SDK uploaded so far. */
    public synchronized List<String> crashReports() {
        return new ArrayList<String>(crashes);
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    String imageUrl(String name) {
        return baseUrl() + "/images/" + name;
    }

    String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** Keeps an uploaded file and gives the URL it is served back from. */
    synchronized String storeMedia(byte[] bytes, String fileName) {
        String name = (media.size() + 1) + "-" + (fileName == null ? "upload" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        media.put(name, bytes);
        return baseUrl() + "/media/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request r = parse(exchange);
            String path = r.path;
            String name = path.substring(path.lastIndexOf('/') + 1);
            Matcher prefix = APP_PREFIX.matcher(path);
            if (prefix.lookingAt()) {
                r.path = path.substring(prefix.end());
                r.apiVersion = prefix.group(1);
                synchronized (this) {
                    appRequests.add(r);
                }
                JSONObject answer = app.handle(r.path, r);
                send(exchange, answer == null ? 404 : 200, "application/json", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/") && sdkFailStatus != 0) {
                send(exchange, sdkFailStatus, "text/plain", new byte[0]);
            } else if (path.startsWith("/v1/")) {
                JSONObject answer = sdk(path.substring(4), r);
                send(exchange, answer == null ? 404 : 200, "application/json", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/websdk/v1.3.3/rules.js")) {
                send(exchange, 200, "application/javascript", read("rules.js"));
            } else if (path.startsWith("/media/") && media.containsKey(name)) {
                send(exchange, 200, "application/octet-stream", media.get(name));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(name, 96, 96));
            } else if (path.startsWith("/assets/") && name.endsWith(".zip")) {
                byte[] zip = assetZip(name.substring(0, name.length() - 4));
                send(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
            } else if (path.startsWith("/bundles/") && name.endsWith(".zip") && sdk.getJSONObject("bundles").has(name.substring(0, name.length() - 4))) {
                send(exchange, 200, "application/zip", bundleZip(name.substring(0, name.length() - 4)));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the SDK's API

    private synchronized JSONObject sdk(String path, Request r) throws JSONException {
        String uid = r.headers.containsKey("x-app-uid") ? r.headers.get("x-app-uid") : "";
        if (path.equals("auth")) {
            return new JSONObject().put("appStatus", String.valueOf(sdkAppStatus)).put("subEventName", sdk.getJSONObject("subEventName"));
        } else if (path.equals("events")) {
            JSONArray batch = new JSONArray(r.body);
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i).put("appuid", uid));
            }
            return new JSONObject().put("status", "ok").put("received", batch.length());
        } else if (path.equals("userinfo") && "POST".equals(r.method)) {
            JSONArray fields = new JSONArray(r.body);
            JSONObject stored = userInfo.containsKey(r.get("appuid")) ? userInfo.get(r.get("appuid")) : new JSONObject();
            for (int i = 0; i < fields.length(); i++) {
                stored.put(fields.getJSONObject(i).getString("k"), fields.getJSONObject(i));
            }
            userInfo.put(r.get("appuid"), stored);
            return new JSONObject().put("status", "ok");
        } else if (path.equals("userinfo")) {
            JSONArray list = new JSONArray();
            JSONObject stored = userInfo.containsKey(uid) ? userInfo.get(uid) : new JSONObject();
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                list.put(stored.get(keys.next()));
            }
            return new JSONObject().put("data", list);
        } else if (path.equals("inbox")) {
            return inbox(uid, r.get("locale"));
        } else if (path.startsWith("inbox/") && path.endsWith("/read")) {
            readMessages.add(uid + "|" + path.substring(6, path.length() - 5));
            return new JSONObject().put("status", "ok");
        } else if (path.startsWith("inbox/")) {
            JSONArray campaigns = sdk.getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                if (campaigns.getJSONObject(i).getString("msgId").equals(path.substring(6))) {
                    return notification(campaigns.getJSONObject(i), uid, "en");
                }
            }
            return null;
        } else if (path.equals("activity/results")) {
            return pollResults(r.get("activityId"), r.get("campaignId"));
        } else if (path.equals("activity/response")) {
            responses.add(new JSONObject(r.body).put("appuid", uid));
            return new JSONObject().put("status", "ok");
        } else if (path.equals("crash") && r.file("crashFile") != null) {
            crashes.add(new String(r.file("crashFile"), StandardCharsets.UTF_8));
            return new JSONObject().put("status", "ok");
        }
        return null;
    }

    private JSONObject inbox(String uid, String locale) throws JSONException {
        JSONArray notifications = new JSONArray();
        JSONArray campaigns = sdk.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            notifications.put(notification(campaigns.getJSONObject(i), uid, locale));
        }
        JSONArray aggregates = sdk.getJSONArray("aggregates");
        JSONArray values = new JSONArray();
        for (int i = 0; i < aggregates.length(); i++) {
            values.put(new JSONObject().put("id", aggregates.getJSONObject(i).getString("id")).put("value", count(aggregates.getJSONObject(i), uid)));
        }
        JSONArray badges = new JSONArray();
        JSONArray all = sdk.getJSONArray("badges");
        for (int i = 0; i < all.length(); i++) {
            JSONObject badge = all.getJSONObject(i);
            if (count(aggregate(badge.getString("aggregate")), uid) >= badge.getInt("atLeast")) {
                badges.put(badge(badge).put("at", started));
            }
        }
        return new JSONObject().put("notifications", notifications).put("badges", badges).put("aggregates", aggregates)
                .put("aggValues", values).put("liveRules", sdk.getJSONArray("liveRules"));
    }

    /** One campaign as an inbox message; its activity data is a JSON string as the SDK expects. */
    private JSONObject notification(JSONObject campaign, String uid, String locale) throws JSONException {
        JSONObject activity = campaign.getJSONObject("activity");
        JSONObject d = new JSONObject(activity.getJSONObject("data").toString());
        d.put("inboxVariables", "{}").put("localizedVariables", "{}").put("localeCode", locale).put("mdate", String.valueOf(started));
        if (d.has("filename")) {
            d.put("url", baseUrl() + "/bundles/" + d.getString("filename") + ".zip");
        }
        if (d.has("metadata")) {
            JSONArray badges = sdk.getJSONArray("badges");
            for (int i = 0; i < badges.length(); i++) {
                if (badges.getJSONObject(i).getString("id").equals(d.getString("metadata"))) {
                    d.put("metadata", badge(badges.getJSONObject(i)));
                }
            }
        }
        boolean taken = false;
        for (JSONObject response : responses) {
            taken |= response.optString("appuid").equals(uid) && response.optString("activityId").equals(activity.getString("id"));
        }
        JSONObject bk = new JSONObject().put("campaignId", campaign.getString("campaignId")).put("allUsers", "1")
                .put("ruleId", campaign.optString("ruleId"))
                .put("activity", new JSONArray().put(new JSONObject().put("id", activity.getString("id")).put("type", activity.getString("type"))
                        .put("activityTaken", taken ? "1" : "0").put("data", d.toString())))
                .put("repeatActivities", new JSONArray().put(campaign.has("repeat") ? campaign.getJSONObject("repeat")
                        : new JSONObject().put("repeatCount", 1).put("thisSession", 1).put("considerSkip", 0).put("allowInbox", 0)));
        JSONObject message = new JSONObject().put("msgId", campaign.getString("msgId")).put("date", String.valueOf(started))
                .put("message", campaign.getString("message")).put("others", campaign.getString("others"))
                .put("msgStatus", readMessages.contains(uid + "|" + campaign.getString("msgId")) ? "2" : "1")
                .put("customData", new JSONObject().put("bk", bk));
        if (campaign.has("conditions")) {
            message.put("conditions", campaign.getJSONObject("conditions"));
        }
        return message;
    }

    private JSONObject badge(JSONObject badge) throws JSONException {
        JSONObject b = new JSONObject(badge.toString());
        b.remove("aggregate");
        b.remove("atLeast");
        return b.put("image", imageUrl(badge.getString("image")));
    }

    private JSONObject aggregate(String id) throws JSONException {
        JSONArray aggregates = sdk.getJSONArray("aggregates");
        for (int i = 0; i < aggregates.length(); i++) {
            if (aggregates.getJSONObject(i).getString("id").equals(id)) {
                return aggregates.getJSONObject(i);
            }
        }
        throw new JSONException("No aggregate " + id);
    }

    /** How many of the user's events the aggregate counts. */
    private int count(JSONObject aggregate, String uid) throws JSONException {
        int count = 0;
        for (JSONObject event : events) {
            count += event.getString("appuid").equals(uid) && event.optInt("event") == aggregate.getInt("type")
                    && event.optInt("subEvent") == aggregate.getInt("subtype") ? 1 : 0;
        }
        return count;
    }

    /** Votes per option of an opinion poll: the other users' votes in the data file plus the responses held. */
    private JSONObject pollResults(String activityId, String campaignId) throws JSONException {
        JSONArray options = new JSONArray();
        JSONArray campaigns = sdk.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject activity = campaigns.getJSONObject(i).getJSONObject("activity");
            if (!activity.getString("id").equals(activityId) || !campaigns.getJSONObject(i).getString("campaignId").equals(campaignId)) {
                continue;
            }
            JSONArray pollOptions = activity.getJSONObject("data").getJSONArray("options");
            for (int j = 0; j < pollOptions.length(); j++) {
                String optionId = pollOptions.getJSONObject(j).getString("optionId");
                int votes = pollOptions.getJSONObject(j).optInt("votes");
                for (JSONObject response : responses) {
                    JSONObject answer = response.optJSONObject("responses");
                    votes += response.optString("activityId").equals(activityId) && answer != null
                            && optionId.equals(answer.optString("opinion_id")) ? 1 : 0;
                }
                options.put(new JSONObject().put("optionId", optionId).put("optionValue", votes));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("options", options));
    }

    // ---- generated content: images, sounds and zips

    /** A small PNG in a colour taken from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillOval(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An animated GIF looping for ever: two frames of half a second, a dot moving across a colour from the name. */
    static byte[] gif(String name, int width, int height) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.prepareWriteSequence(null);
        for (int frame = 0; frame < 2; frame++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.fillOval(frame * width / 2, height / 4, width / 2, height / 2);
            g.dispose();
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", "50");
            control.setAttribute("transparentColorIndex", "0");
            root.appendChild(control);
            if (frame == 0) {
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                extensions.appendChild(loop);
                root.appendChild(extensions);
            }
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
        }
        writer.endWriteSequence();
        stream.close();
        return out.toByteArray();
    }

    /** One second of a sine tone as 8 kHz 16-bit mono WAV. */
    static byte[] wav(int frequency) {
        int samples = 8000;
        byte[] wav = new byte[44 + samples * 2];
        String header = "RIFF____WAVEfmt ____________________data____";
        for (int i = 0; i < 44; i++) {
            wav[i] = (byte) header.charAt(i);
        }
        int[][] fields = {{4, 36 + samples * 2, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 16000, 4},
                {32, 2, 2}, {34, 16, 2}, {40, samples * 2, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                wav[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(2 * Math.PI * frequency * i / 8000.0) * 8000);
            wav[44 + 2 * i] = (byte) s;
            wav[45 + 2 * i] = (byte) (s >> 8);
        }
        return wav;
    }

    /** An asset of the app (ringtone, wink, doodle) as the zip of one file the app unpacks. */
    private byte[] assetZip(String id) throws IOException, JSONException {
        JSONArray assets = data.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            if (asset.getString("id").equals(id)) {
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                if ("ringtones".equals(asset.getString("category"))) {
                    files.put(id + ".wav", wav(440 + 40 * i));
                } else {
                    files.put(id + ".png", png(asset.getString("name"), 96, 96));
                }
                return zip(files);
            }
        }
        return null;
    }

    /** A content bundle of the SDK: one top-level folder named like the bundle, holding its text files and images. */
    private byte[] bundleZip(String name) throws IOException, JSONException {
        JSONObject bundle = sdk.getJSONObject("bundles").getJSONObject(name);
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        for (Iterator<String> keys = bundle.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("images")) {
                files.put(name + "/" + key, bundle.getJSONObject(key).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        JSONArray images = bundle.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            String image = images.getString(i);
            files.put(name + "/" + image, image.endsWith(".gif") ? gif(image, 160, 120) : png(image, 320, 240));
        }
        return zip(files);
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(file.getKey()));
            zip.write(file.getValue());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // ---- HTTP plumbing

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        byte[] body = readAll(exchange.getRequestBody());
        r.body = new String(body, StandardCharsets.UTF_8);
        parseQuery(exchange.getRequestURI().getRawQuery(), r);
        String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(r.body, r);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        }
        return r;
    }

    private static void parseQuery(String query, Request r) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").trim();
            r.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** Splits a multipart/form-data body; the body is read as ISO-8859-1 so every byte maps to one char. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int next = all.indexOf("\r\n" + delimiter, pos + delimiter.length());
            if (next < 0) {
                break;
            }
            String part = all.substring(pos + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, Math.max(split, 0));
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            if (split >= 0 && name.find()) {
                String key = name.group(1).trim();
                Matcher fileName = FILE_NAME.matcher(head);
                if (fileName.find()) {
                    Matcher type = PART_TYPE.matcher(head);
                    r.files.put(key, content);
                    r.fileNames.put(key, fileName.group(1));
                    r.fileTypes.put(key, type.find() ? type.group(1).trim() : "");
                } else {
                    r.params.put(key, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A file kept beside this class: from the classpath when copied there, else from the source tree. */
    private static byte[] read(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        return readAll(in != null ? in : new FileInputStream(new File(SOURCE_DIR + name)));
    }
}
