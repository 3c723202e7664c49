/*
 * Stand-in for the payment portal "PortalONE", a billing and sign-in service that can't be had
 * here: an in-process HTTP server on 127.0.0.1 (NanoHTTPD, which sends header names as given)
 * answering the SDK's paths under /OneServer/sdk. Orders start unpaid and products not entitled;
 * only a caller of markPaid or entitle changes that.
 */
package portal;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer extends NanoHTTPD {
    public static final int DEFAULT_PORT = 18088;

    private static final String BASE = "/OneServer/sdk/";

    private final Set<String> appIds = new HashSet<>();

    private final Set<String> entitled = new HashSet<>();

    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();

    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();

    private JSONObject update;

    private byte[] updateFile;

    private volatile String issuedToken;

    private volatile boolean garbled;

    private volatile CountDownLatch downloadGate = new CountDownLatch(0);

    public PortalServer(int port) {
        super("127.0.0.1", port);
    }

    public PortalServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public synchronized void addApp(String appId) {
        appIds.add(appId);
    }

    public void addProduct(String productId, String name, String description, String price) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("productName", name)
                .put("productDescription", description).put("price", price));
    }

    public synchronized void entitle(String productId) {
        entitled.add(productId);
    }

    public void markPaid(String tradeNo) throws JSONException {
        orders.get(tradeNo).put("tradeStatus", "0");
    }

    /** The recorded order, or null. */
    public JSONObject order(String tradeNo) {
        return orders.get(tradeNo);
    }

    /** The headers of the last request to a path under /OneServer/sdk/, names in lower case. */
    public Map<String, String> lastHeaders(String name) {
        return lastHeaders.get(name);
    }

    /** The token the last login answer gave. */
    public String issuedToken() {
        return issuedToken;
    }

    /** Offers an update in later login answers, with the SHA-256 of file as its hash. */
    public synchronized void offerUpdate(String version, String mandatoryUpdate, String mandatoryUpdateSwitch,
            String silenceUpdateSwitch, byte[] file) throws Exception {
        update = new JSONObject().put("sdkUpdateVersion", version).put("mandatoryUpdate", mandatoryUpdate)
                .put("mandatoryUpdateSwitch", mandatoryUpdateSwitch).put("silenceUpdateSwitch", silenceUpdateSwitch)
                .put("sdkUpdateTime", "20260101000000")
                .put("sdkUpdateUrl", "http://127.0.0.1:" + getListeningPort() + BASE + "download")
                .put("sdkFileHash", sha256Hex(file));
        updateFile = file;
    }

    /** Serves other bytes at the download address than the offer's hash names; null answers 404. */
    public synchronized void serveUpdateFile(byte[] file) {
        updateFile = file;
    }

    /** Later answers carry the usual headers around a body that is not JSON, as a busy proxy's page. */
    public void garbleAnswers() {
        garbled = true;
    }

    /** Downloads wait until releaseDownloads, at most 20 seconds. */
    public void holdDownloads() {
        downloadGate = new CountDownLatch(1);
    }

    public void releaseDownloads() {
        downloadGate.countDown();
    }

    public static String sha256Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String name = session.getUri().startsWith(BASE) ? session.getUri().substring(BASE.length()) : "";
        Map<String, String> head = session.getHeaders();
        lastHeaders.put(name, new HashMap<>(head));
        try {
            switch (name) {
                case "login":
                    return login(head, body(session));
                case "authPermission":
                    return answer(head, authPermission(body(session)), null);
                case "queryOrder":
                    JSONObject order = orders.get(body(session).optString("tradeNo"));
                    return answer(head, order == null ? result("000400") : result("000000", order), null);
                case "order":
                    return order(head);
                case "download":
                    return download();
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private static JSONObject body(IHTTPSession session) throws IOException, JSONException {
        String length = session.getHeaders().get("content-length");
        byte[] data = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(data);
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    private static JSONObject result(String code) throws JSONException {
        return new JSONObject().put("resultCode", code);
    }

    private static JSONObject result(String code, JSONObject fields) throws JSONException {
        JSONObject json = new JSONObject(fields.toString());
        return json.put("resultCode", code);
    }

    private synchronized Response login(Map<String, String> head, JSONObject request) throws Exception {
        JSONObject json = result(appIds.contains(request.optString("appId")) ? "000000" : "000200");
        if (update != null && "000000".equals(json.getString("resultCode"))) {
            json = result("000000", update);
        }
        issuedToken = UUID.randomUUID().toString();
        return answer(head, json, issuedToken);
    }

    private synchronized JSONObject authPermission(JSONObject request) throws JSONException {
        String productId = request.optString("productId");
        if (entitled.contains(productId)) {
            return result("000000").put("expiredTime", "20991231235959");
        }
        JSONArray infos = new JSONArray();
        if (products.containsKey(productId)) {
            infos.put(products.get(productId));
        }
        return result("000201").put("description", "product " + productId + " is not ordered")
                .put("productInfos", infos);
    }

    private Response order(Map<String, String> head) throws JSONException {
        JSONObject payInfo = new JSONObject(new String(Base64.getDecoder().decode(head.get("x-payinfo")),
                StandardCharsets.UTF_8));
        String tradeNo = payInfo.getString("tradeNo");
        if ("CANCLECYCLE".equals(payInfo.getString("payType"))) {
            if (orders.containsKey(tradeNo)) {
                orders.get(tradeNo).put("tradeStatus", "3");
            }
        } else {
            JSONObject product = products.get(payInfo.getString("productId"));
            orders.put(tradeNo, new JSONObject().put("tradeNo", tradeNo).put("amount", payInfo.optString("amount"))
                    .put("productId", payInfo.getString("productId"))
                    .put("productName", product == null ? "" : product.getString("productName"))
                    .put("note", payInfo.optString("note")).put("payType", payInfo.getString("payType"))
                    .put("userId", head.get("x-userid")).put("isTest", "1").put("tradeStatus", "1"));
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html",
                "<html><body>Order " + tradeNo + "</body></html>");
    }

    private Response download() throws InterruptedException {
        downloadGate.await(20, TimeUnit.SECONDS);
        byte[] file;
        synchronized (this) {
            file = updateFile;
        }
        if (file == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no update");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(file),
                file.length);
    }

    private Response answer(Map<String, String> head, JSONObject json, String token) throws Exception {
        String body = garbled ? "<html>Service busy</html>" : json.toString();
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json", body);
        response.addHeader("x-userId", head.get("x-userid"));
        response.addHeader("x-sign", sha256Hex(body.getBytes(StandardCharsets.UTF_8)));
        response.addHeader("x-signType", "HMACSHA256");
        if (token != null) {
            response.addHeader("x-token", token);
            response.addHeader("x-tokenExpiredTime", "20991231235959");
        }
        return response;
    }
}
