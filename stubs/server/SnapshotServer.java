/*
 * Stand-in for the app's REST server, which these machines cannot reach. It serves the paths the
 * request classes call, on a loopback port: sessions by cookie, access codes "mailed" to an outbox
 * file per address, images stored with a thumbnail and paged newest first, deletes, a QR code PNG
 * drawn with ZXing, and booths from booths.json beside this file.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class SnapshotServer {
    private static final String SESSION_COOKIE = "SESSION";
    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int THUMBNAIL_WIDTH = 300;

    private final HttpServer http;
    private final File outbox;
    private final File files;
    private final File boothsFile;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextImageId = new AtomicLong(1);
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    /** Session id to user: an email, or provider and token for a social login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** Each user's images, newest first. */
    private final Map<String, List<JSONObject>> images = new HashMap<>();

    /**
     * Starts on a free loopback port; dataDir takes the outbox and the stored images.
     */
    public SnapshotServer(File dataDir, File boothsFile) throws IOException {
        outbox = new File(dataDir, "outbox");
        files = new File(dataDir, "files");
        outbox.mkdirs();
        files.mkdirs();
        this.boothsFile = boothsFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The file the access code for email is "mailed" to. */
    public File getOutboxFile(String email) {
        return new File(outbox, email);
    }

    public String getDeviceToken(String user) {
        return deviceTokens.get(user);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            Map<String, String> params = method.equals("GET")
                    ? parseForm(exchange.getRequestURI().getRawQuery()) : new HashMap<String, String>();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            if (path[0].equals("files") && path.length == 2 && method.equals("GET")) {
                serveFile(exchange, path[1]);
                return;
            }
            if (path[0].equals("Register") && method.equals("POST")) {
                register(exchange, params);
                return;
            }
            if (path[0].equals("Login") && method.equals("POST")) {
                login(exchange, params);
                return;
            }
            String session = sessionOf(exchange);
            String user = session == null ? null : sessions.get(session);
            if (user == null) {
                send(exchange, 401, message("Authorization error"));
            } else if (path[0].equals("Logoff") && method.equals("POST")) {
                sessions.remove(session);
                send(exchange, 200, message("Logged off"));
            } else if (path[0].equals("DeviceToken") && method.equals("POST")) {
                deviceTokens.put(user, String.valueOf(params.get("DeviceToken")));
                send(exchange, 200, message("Device token saved"));
            } else if (path[0].equals("QRCode") && method.equals("GET")) {
                send(exchange, 200, new JSONObject().put("Data", qrCode("snapshot-session:" + session + ":" + UUID.randomUUID())));
            } else if (path[0].equals("Booths") && method.equals("GET")) {
                send(exchange, 200, new JSONObject().put("Data", booths(params)));
            } else if (path[0].equals("Images") && method.equals("GET")) {
                send(exchange, 200, new JSONObject().put("Data", page(user, params)));
            } else if (path[0].equals("Images") && method.equals("POST")) {
                upload(exchange, user, contentType, body);
            } else if (path[0].equals("Images") && method.equals("DELETE") && path.length == 2) {
                send(exchange, 200, new JSONObject().put("Data", delete(user, path[1])));
            } else {
                send(exchange, 404, message("Not found"));
            }
        } catch (RuntimeException | JSONException | WriterException e) {
            send(exchange, 500, message(String.valueOf(e.getMessage())));
        }
    }

    private void register(HttpExchange exchange, Map<String, String> params) throws IOException {
        String email = params.get("Email");
        if (email == null || !email.contains("@") || email.contains("/")) {
            send(exchange, 400, message("A valid email is required"));
            return;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        accessCodes.put(email, code.toString());
        Files.write(getOutboxFile(email).toPath(), code.toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, message("Access code sent to " + email));
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String user;
        String socialToken = params.get("SocialToken");
        if (params.containsKey("SocialToken") || params.containsKey("Provider")) {
            if (socialToken == null || socialToken.isEmpty()) {
                send(exchange, 400, message("The social token is empty"));
                return;
            }
            user = params.get("Provider") + ":" + socialToken;
        } else {
            String email = params.get("Email");
            String code = email == null ? null : accessCodes.get(email);
            if (code == null || !code.equals(params.get("Code"))) {
                send(exchange, 400, message("Wrong access code"));
                return;
            }
            user = email;
        }
        String deviceToken = params.get("DeviceToken");
        if (deviceToken != null && !deviceToken.isEmpty()) {
            deviceTokens.put(user, deviceToken);
        }
        String session = newSession(user);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        send(exchange, 200, message("Logged in"));
    }

    /** A new session of user; login answers with it as a cookie. */
    public String newSession(String user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return session;
    }

    private JSONObject page(String user, Map<String, String> params) throws JSONException {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("Page", "1")));
        int pageSize = Math.max(1, Integer.parseInt(params.getOrDefault("PageSize", "20")));
        JSONArray items = new JSONArray();
        int total;
        synchronized (images) {
            List<JSONObject> all = images.getOrDefault(user, new ArrayList<JSONObject>());
            total = all.size();
            for (int i = (page - 1) * pageSize; i < Math.min(total, page * pageSize); i++) {
                items.put(all.get(i));
            }
        }
        return new JSONObject().put("Items", items).put("TotalCount", total);
    }

    private void upload(HttpExchange exchange, String user, String contentType, byte[] body) throws IOException, JSONException {
        int boundaryAt = contentType.indexOf("boundary=");
        Part part = boundaryAt < 0 ? null : findFilePart(body, contentType.substring(boundaryAt + 9));
        if (part == null) {
            send(exchange, 400, message("A \"file\" part is required"));
            return;
        }
        send(exchange, 200, new JSONObject().put("Data", addImage(user, part.fileName, part.content)));
    }

    /**
     * Stores an image of user with its thumbnail, newest first; Identifier is the file's name
     * without its extension.
     */
    public JSONObject addImage(String user, String fileName, byte[] content) throws IOException, JSONException {
        String name = UUID.randomUUID().toString();
        Files.write(new File(files, name + ".jpg").toPath(), content);
        Files.write(new File(files, name + "_thumb.jpg").toPath(), thumbnail(content));
        int dot = fileName.lastIndexOf('.');
        JSONObject item = new JSONObject()
                .put("Id", nextImageId.getAndIncrement())
                .put("Identifier", dot > 0 ? fileName.substring(0, dot) : fileName)
                .put("ThumbnailUri", getBaseUrl() + "/files/" + name + "_thumb.jpg")
                .put("FullsizeUri", getBaseUrl() + "/files/" + name + ".jpg")
                .put("Hashtag", JSONObject.NULL);
        synchronized (images) {
            images.computeIfAbsent(user, u -> new ArrayList<JSONObject>()).add(0, item);
        }
        return item;
    }

    private JSONArray delete(String user, String idList) throws JSONException {
        JSONArray results = new JSONArray();
        for (String idText : idList.split(",")) {
            long id = Long.parseLong(idText.trim());
            boolean removed;
            synchronized (images) {
                removed = images.getOrDefault(user, new ArrayList<JSONObject>()).removeIf(item -> item.optLong("Id") == id);
            }
            results.put(new JSONObject().put("State", removed ? "200" : "404").put("Data", new JSONObject().put("Id", id)));
        }
        return results;
    }

    /** Booths within radius km of lat, lng; a radius of 0 or less means every booth. */
    private JSONArray booths(Map<String, String> params) throws IOException, JSONException {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(boothsFile.toPath()), StandardCharsets.UTF_8));
        double radius = Double.parseDouble(params.getOrDefault("radius", "0"));
        if (radius <= 0) {
            return all;
        }
        double lat = Math.toRadians(Double.parseDouble(params.getOrDefault("lat", "0")));
        double lng = Math.toRadians(Double.parseDouble(params.getOrDefault("lng", "0")));
        JSONArray near = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject booth = all.getJSONObject(i);
            double boothLat = Math.toRadians(booth.getDouble("Latitude"));
            double boothLng = Math.toRadians(booth.getDouble("Longitude"));
            double cos = Math.sin(lat) * Math.sin(boothLat) + Math.cos(lat) * Math.cos(boothLat) * Math.cos(boothLng - lng);
            if (6371 * Math.acos(Math.min(1, cos)) <= radius) {
                near.put(booth);
            }
        }
        return near;
    }

    private String qrCode(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** A copy THUMBNAIL_WIDTH wide; bytes that are no readable image are kept as they are. */
    private static byte[] thumbnail(byte[] content) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        if (image == null) {
            return content;
        }
        int height = Math.max(1, image.getHeight() * THUMBNAIL_WIDTH / image.getWidth());
        BufferedImage small = new BufferedImage(THUMBNAIL_WIDTH, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = small.createGraphics();
        graphics.drawImage(image, 0, 0, THUMBNAIL_WIDTH, height, null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(files, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, message("Not found"));
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String sessionOf(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static class Part {
        String fileName;
        byte[] content;
    }

    /** The multipart part named "file": its file name and bytes. */
    private static Part findFilePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Part part = new Part();
                int nameAt = headers.indexOf("filename=\"");
                part.fileName = nameAt < 0 ? "file" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
                int contentStart = headersEnd + 4;
                part.content = java.util.Arrays.copyOfRange(body, contentStart, next - 2);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("Message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
