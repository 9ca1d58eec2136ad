/*
 * Each request goes through handle, which reads the whole body, then checks the signature by
 * recomputing it with BiapEncrypt from the method, path, raw query, the first value of each
 * request header and the body's SHA-256. It then picks bio, compare or idCompare by exact path and
 * sends the JSON reply with its HTTP status. The three methods decode Base64 images into 16 x 16
 * grey grids. Liveness is the grid's standard deviation over 64, capped at 1. Similarity is 100
 * minus the mean absolute grey difference scaled to 255. register must be called before idCompare
 * can match a person.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.ixrolia.uniplugin_paactive.request.biap.common.ApiConstants;
import com.ixrolia.uniplugin_paactive.request.biap.encrycpt.BiapEncrypt;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the verification service that Biap calls (ApiConstants' three methods), which can't be
 * had here. It listens on loopback and accepts one app id and key. Each request must carry that
 * X-Appid and the Authorization signature that BiapEncrypt makes with the key over the request and
 * its body's SHA-256; otherwise HTTP 401 with code 40101. Liveness and face matching need models that
 * no package serves, so its answers are plain but computed from the images: liveness from their
 * contrast, similarity from the mean difference of small grey copies.
 * <p>
 * Start: {@code java -cp CLASSPATH standin.BiapServer PORT APPID APPKEY [ID NAME PHOTO.jpg]...},
 * each trailing triple a person of the ID registry.
 */
public class BiapServer implements HttpHandler {
    private static final int GRID = 16;
    private final HttpServer server;
    private final String appId;
    private final String appKey;
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, double[]> photos = new HashMap<>();

    public BiapServer(int port, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        BiapServer server = new BiapServer(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i + 2 < args.length; i += 3) {
            server.register(args[i], args[i + 1], Files.readAllBytes(Paths.get(args[i + 2])));
        }
        server.start();
        System.out.println("biap.url=" + server.getUrl());
    }

    /** Adds a person to the ID registry: id, name and reference photo (an encoded image). */
    public void register(String id, String name, byte[] photo) throws IOException {
        double[] grey = grey(photo);
        if (grey == null) {
            throw new IOException("reference photo of " + id + " does not decode");
        }
        names.put(id, name);
        photos.put(id, grey);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        int status = 200;
        if (!signed(exchange, body)) {
            status = 401;
            reply = error(40101, "signature check failed");
        } else {
            JSONObject request = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8));
            if (ApiConstants.METHOD_BIO.equals(path)) {
                reply = bio(request);
            } else if (ApiConstants.METHOD_FACE_COMPARE.equals(path)) {
                reply = compare(request);
            } else if (ApiConstants.METHOD_ID_COMPARE.equals(path)) {
                reply = idCompare(request);
            } else {
                status = 404;
                reply = error(40400, "no such method");
            }
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private boolean signed(HttpExchange exchange, byte[] body) {
        Headers headers = exchange.getRequestHeaders();
        Map<String, String> firsts = new HashMap<>();
        for (String name : headers.keySet()) {
            firsts.put(name, headers.getFirst(name));
        }
        String query = exchange.getRequestURI().getRawQuery();
        String sign = BiapEncrypt.getSign(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                query == null ? "" : query, firsts,
                BiapEncrypt.SHA(new String(body, StandardCharsets.UTF_8), "SHA-256"), appKey);
        return appId.equals(headers.getFirst("X-Appid")) && sign.equals(headers.getFirst("Authorization"));
    }

    private JSONObject bio(JSONObject request) {
        double[] grey = grey(request.getJSONObject("file"));
        if (grey == null) {
            return error(40300, "image does not decode");
        }
        double mean = 0;
        double variance = 0;
        for (double g : grey) {
            mean += g / grey.length;
        }
        for (double g : grey) {
            variance += (g - mean) * (g - mean) / grey.length;
        }
        double score = Math.min(1, Math.sqrt(variance) / 64);
        JSONObject data = new JSONObject();
        data.put("have_face", score > 0.1);
        data.put("is_alive", score >= 0.5);
        data.put("bio_score", String.format("%.4f", score));
        return ok(data);
    }

    private JSONObject compare(JSONObject request) {
        double[] first = grey(request.getJSONObject("file1"));
        double[] second = grey(request.getJSONObject("file2"));
        if (first == null || second == null) {
            return error(40300, "image does not decode");
        }
        JSONObject data = new JSONObject();
        data.put("similarity", similarity(first, second));
        data.put("ref_thres", "70");
        return ok(data);
    }

    private JSONObject idCompare(JSONObject request) {
        String id = request.getString("person_id");
        if (!names.containsKey(id) || !names.get(id).equals(request.getString("person_name"))) {
            return error(40100, "name and id do not match");
        }
        double[] grey = grey(request.getJSONObject("file"));
        if (grey == null) {
            return error(40300, "image does not decode");
        }
        JSONObject thresholds = new JSONObject();
        thresholds.put("1e-3", "60");
        thresholds.put("1e-4", "70");
        thresholds.put("1e-5", "80");
        JSONObject data = new JSONObject();
        data.put("similarity", similarity(grey, photos.get(id)));
        data.put("ref_thres", thresholds);
        return ok(data);
    }

    /** 100 for the same grey copies, down to 0 for black against white. */
    private static String similarity(double[] first, double[] second) {
        double difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference += Math.abs(first[i] - second[i]) / first.length;
        }
        return String.format("%.2f", 100 - difference * 100 / 255);
    }

    private static double[] grey(JSONObject file) {
        return file == null ? null : grey(Base64.getMimeDecoder().decode(file.getString("data")));
    }

    /** The image as a GRID x GRID grey copy, or null when it does not decode. */
    private static double[] grey(byte[] encoded) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(encoded));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return null;
        }
        double[] grey = new double[GRID * GRID];
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int rgb = image.getRGB(x * image.getWidth() / GRID, y * image.getHeight() / GRID);
                grey[y * GRID + x] = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
            }
        }
        return grey;
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("msg", "success");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
