/*
 * A stand-in for the app's backend (the user API and the shop API), for runs and
 * tests on this machine. It listens on 127.0.0.1 only, keeps its state in memory
 * (loaded fresh from the seed file at each start) and saves uploaded photos into
 * a fresh temporary directory.
 */
package com.weldelin.keralaconnect.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class BackendServer {

    private static final String HOST = "127.0.0.1";
    private static final double NEARBY_RADIUS_KM = 10.0;
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final Pattern NAME_PARAM = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME_PARAM = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final String[] PICKUP_FIELDS = {
        "pname", "pphone", "paddress", "pplace", "pdistrict", "ppincode",
        "dname", "dphone", "daddress", "dplace", "ddistrict", "dpincode", "remark"
    };

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    private final File qrDir;
    private final File uploadDir;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Store> stores = new LinkedHashMap<String, Store>();
    private final List<PaymentMode> paymentModes = new ArrayList<PaymentMode>();
    private final List<Order> orders = new ArrayList<Order>();
    private int nextOrderId = 1;
    private String baseUrl;

    private BackendServer(File seedFile) throws IOException {
        Seed seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (JsonParseException e) {
            throw new IOException("Bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        if (seed == null) {
            throw new IOException("Empty seed file " + seedFile);
        }
        if (seed.users != null) {
            for (User user : seed.users) {
                users.put(user.id, user);
            }
        }
        if (seed.stores != null) {
            for (Store store : seed.stores) {
                stores.put(store.id, store);
            }
        }
        if (seed.paymentModes != null) {
            paymentModes.addAll(seed.paymentModes);
        }
        File parent = seedFile.getAbsoluteFile().getParentFile();
        qrDir = new File(parent, "qr");
        uploadDir = Files.createTempDirectory("keralaconnect-uploads").toFile();
    }

    /**
     * Loads the seed file, listens on 127.0.0.1 on a free port and sets the System
     * properties "keralaconnect.userApi" and "keralaconnect.shopApi" to its base URLs.
     */
    public static BackendServer start() throws IOException {
        String seedPath = System.getProperty("keralaconnect.seed", "stubs/backend/seed.json");
        BackendServer backend = new BackendServer(new File(seedPath));
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.handle(request);
            }
        });
        backend.server.start(InetAddress.getByName(HOST), 0);
        backend.baseUrl = "http://" + HOST + ":" + backend.server.getPort() + "/";
        System.setProperty("keralaconnect.userApi", backend.baseUrl + "user/");
        System.setProperty("keralaconnect.shopApi", backend.baseUrl + "shop/");
        return backend;
    }

    /** Stops listening and removes the uploaded photos. */
    public void shutdown() throws IOException {
        server.shutdown();
        File[] files = uploadDir.listFiles();
        if (files != null) {
            for (File file : files) {
                Files.deleteIfExists(file.toPath());
            }
        }
        Files.deleteIfExists(uploadDir.toPath());
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String method = request.getMethod();
        String path = request.getPath();
        if (path == null) {
            return notFound();
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        try {
            if ("GET".equals(method)) {
                if (path.startsWith("/uploads/")) {
                    return serveFile(uploadDir, path.substring("/uploads/".length()), "image/jpeg");
                }
                if (path.startsWith("/qr/")) {
                    return serveFile(qrDir, path.substring("/qr/".length()), "image/png");
                }
                return notFound();
            }
            if (!"POST".equals(method)) {
                return notFound();
            }
            if ("/user/pickup".equals(path)) {
                return pickup(request);
            }
            Map<String, String> form;
            if ("/user/getNearbyStores".equals(path)) {
                form = readForm(request);
                return getNearbyStores(form);
            }
            if ("/user/viewPlacedOrders".equals(path)) {
                form = readForm(request);
                return viewPlacedOrders(form);
            }
            if ("/user/getOrderPlacedByOrderid".equals(path)) {
                form = readForm(request);
                return getOrderPlacedByOrderid(form);
            }
            if ("/user/changePassword".equals(path)) {
                form = readForm(request);
                return changePassword(form);
            }
            if ("/shop/getPaymentModeByShopId".equals(path)) {
                form = readForm(request);
                return getPaymentModeByShopId(form);
            }
            return notFound();
        } catch (IOException e) {
            return json(failure("Server error: " + e.getMessage()));
        }
    }

    // ---- user API ----

    private MockResponse getNearbyStores(Map<String, String> form) {
        int[] paging = paging(form);
        if (paging == null) {
            return json(failure("Invalid page or limit"));
        }
        String pincode = value(form, "pincode");
        String latitude = value(form, "latitude");
        String longitude = value(form, "longitude");
        List<Store> found = new ArrayList<Store>();
        if (!pincode.isEmpty()) {
            for (Store store : stores.values()) {
                if (pincode.equals(store.pincode)) {
                    found.add(store);
                }
            }
            Collections.sort(found, new Comparator<Store>() {
                @Override
                public int compare(Store a, Store b) {
                    return compareIds(a.id, b.id);
                }
            });
        } else if (!latitude.isEmpty() && !longitude.isEmpty()) {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(latitude);
                lng = Double.parseDouble(longitude);
            } catch (NumberFormatException e) {
                return json(failure("Invalid location"));
            }
            final Map<Store, Double> distances = new HashMap<Store, Double>();
            for (Store store : stores.values()) {
                double distance = haversineKm(lat, lng,
                        Double.parseDouble(store.latitude), Double.parseDouble(store.longitude));
                if (distance <= NEARBY_RADIUS_KM) {
                    distances.put(store, distance);
                    found.add(store);
                }
            }
            Collections.sort(found, new Comparator<Store>() {
                @Override
                public int compare(Store a, Store b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            });
        } else {
            return json(failure("Pincode or location is required"));
        }
        List<Store> page = page(found, paging);
        if (page.isEmpty()) {
            return json(failure(paging[0] == 1 ? "No stores found" : "No more stores"));
        }
        JsonArray data = new JsonArray();
        for (Store store : page) {
            JsonObject item = new JsonObject();
            item.addProperty("id", store.id);
            item.addProperty("shop_name", store.shopName);
            item.addProperty("address", store.address);
            item.addProperty("pincode", store.pincode);
            item.addProperty("latitude", store.latitude);
            item.addProperty("longitude", store.longitude);
            data.add(item);
        }
        JsonObject reply = success("Stores found");
        reply.add("data", data);
        return json(reply);
    }

    private MockResponse pickup(RecordedRequest request) throws IOException {
        String boundary = boundary(request.getHeader("Content-Type"));
        if (boundary == null) {
            return json(failure("Expected a multipart form"));
        }
        List<Part> parts = parseMultipart(request.getBody().readByteArray(), boundary);
        Map<String, String> fields = new HashMap<String, String>();
        Part photo = null;
        for (Part part : parts) {
            if ("photo".equals(part.name) && part.filename != null) {
                photo = part;
            } else {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            }
        }
        String customerId = value(fields, "customer_id");
        String shopId = value(fields, "shop_id");
        String type = value(fields, "type");
        if (!users.containsKey(customerId)) {
            return json(failure("Unknown customer"));
        }
        Store store = stores.get(shopId);
        if (store == null) {
            return json(failure("Unknown shop"));
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return json(failure("Invalid type"));
        }
        Order order = new Order();
        order.id = String.valueOf(nextOrderId++);
        order.customerId = customerId;
        order.shopName = store.shopName;
        order.type = type;
        order.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String field : PICKUP_FIELDS) {
            order.details.put(field, value(fields, field));
        }
        order.photo = "";
        if (photo != null && photo.content.length > 0) {
            String savedName = "order_" + order.id + ".jpg";
            Files.write(new File(uploadDir, savedName).toPath(), photo.content);
            order.photo = baseUrl + "uploads/" + savedName;
        }
        orders.add(order);
        return json(success("Order placed"));
    }

    private MockResponse viewPlacedOrders(Map<String, String> form) {
        int[] paging = paging(form);
        if (paging == null) {
            return json(failure("Invalid page or limit"));
        }
        String userId = value(form, "user_id");
        String type = value(form, "type");
        String date = value(form, "date");
        if (!"1".equals(type) && !"2".equals(type)) {
            return json(failure("Invalid type"));
        }
        if (!date.isEmpty() && !isDate(date)) {
            return json(failure("Invalid date"));
        }
        List<Order> found = new ArrayList<Order>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.customerId.equals(userId) && order.type.equals(type)
                    && (date.isEmpty() || order.createdAt.startsWith(date + " "))) {
                found.add(order);
            }
        }
        List<Order> page = page(found, paging);
        if (page.isEmpty()) {
            return json(failure(paging[0] == 1 ? "No orders found" : "No more orders"));
        }
        JsonArray data = new JsonArray();
        for (Order order : page) {
            JsonObject item = new JsonObject();
            item.addProperty("order_id", order.id);
            item.addProperty("shop_name", order.shopName);
            item.addProperty("type", order.type);
            item.addProperty("created_at", order.createdAt);
            data.add(item);
        }
        JsonObject reply = success("Orders found");
        reply.add("data", data);
        return json(reply);
    }

    private MockResponse getOrderPlacedByOrderid(Map<String, String> form) {
        String orderId = value(form, "order_id");
        Order order = null;
        for (Order candidate : orders) {
            if (candidate.id.equals(orderId)) {
                order = candidate;
                break;
            }
        }
        if (order == null) {
            return json(failure("Order not found"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("odi", order.id);
        item.addProperty("p_name", order.details.get("pname"));
        item.addProperty("p_phone", order.details.get("pphone"));
        item.addProperty("p_address", order.details.get("paddress"));
        item.addProperty("p_place", order.details.get("pplace"));
        item.addProperty("p_district", order.details.get("pdistrict"));
        item.addProperty("p_pincode", order.details.get("ppincode"));
        item.addProperty("d_name", order.details.get("dname"));
        item.addProperty("d_phone", order.details.get("dphone"));
        item.addProperty("d_address", order.details.get("daddress"));
        item.addProperty("d_place", order.details.get("dplace"));
        item.addProperty("d_district", order.details.get("ddistrict"));
        item.addProperty("d_pincode", order.details.get("dpincode"));
        item.addProperty("remark", order.details.get("remark"));
        item.addProperty("photo", order.photo);
        JsonArray details = new JsonArray();
        details.add(item);
        JsonObject reply = success("Order details");
        reply.add("order_details", details);
        return json(reply);
    }

    private MockResponse changePassword(Map<String, String> form) {
        User user = users.get(value(form, "user_id"));
        if (user == null) {
            return json(failure("User not found"));
        }
        if (!value(form, "old_password").equals(user.password)) {
            return json(failure("Current password is incorrect"));
        }
        String newPassword = value(form, "new_password");
        if (newPassword.isEmpty()) {
            return json(failure("New password is required"));
        }
        user.password = newPassword;
        return json(success("Password changed"));
    }

    // ---- shop API ----

    private MockResponse getPaymentModeByShopId(Map<String, String> form) {
        String shopId = value(form, "shop_id");
        if (!stores.containsKey(shopId)) {
            return json(failure("Shop not found"));
        }
        JsonArray data = new JsonArray();
        for (PaymentMode mode : paymentModes) {
            if (shopId.equals(mode.shopId)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", mode.id);
                item.addProperty("provider", mode.provider);
                item.addProperty("qr_code", baseUrl + "qr/" + mode.qrCode);
                item.addProperty("upi_code", mode.upiCode);
                data.add(item);
            }
        }
        if (data.size() == 0) {
            return json(failure("No payment modes found"));
        }
        JsonObject reply = success("Payment modes found");
        reply.add("data", data);
        return json(reply);
    }

    // ---- files ----

    private MockResponse serveFile(File dir, String requested, String contentType) throws IOException {
        String name = new File(requested).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return notFound();
        }
        File file = new File(dir, name);
        if (!file.isFile()) {
            return notFound();
        }
        Buffer body = new Buffer().write(Files.readAllBytes(file.toPath()));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", contentType)
                .setBody(body);
    }

    // ---- helpers ----

    private static Map<String, String> readForm(RecordedRequest request) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        String body = request.getBody().readUtf8();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String val = eq >= 0 ? pair.substring(eq + 1) : "";
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return form;
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String trimmed = param.trim();
            if (trimmed.toLowerCase().startsWith("boundary=")) {
                String value = trimmed.substring("boundary=".length());
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body into its parts; binary-safe. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1).trim();
                }
            }
            if (disposition != null) {
                Matcher name = NAME_PARAM.matcher(disposition);
                if (name.find()) {
                    Part part = new Part();
                    part.name = name.group(1);
                    Matcher filename = FILENAME_PARAM.matcher(disposition);
                    part.filename = filename.find() ? filename.group(1) : null;
                    part.content = new byte[contentEnd - contentStart];
                    System.arraycopy(body, contentStart, part.content, 0, part.content.length);
                    parts.add(part);
                }
            }
            pos = contentEnd + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Returns {page, limit}, or null when either is missing or not a positive number. */
    private static int[] paging(Map<String, String> form) {
        try {
            int page = Integer.parseInt(value(form, "page"));
            int limit = Integer.parseInt(value(form, "limit"));
            if (page < 1 || limit < 1) {
                return null;
            }
            return new int[] {page, limit};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <T> List<T> page(List<T> items, int[] paging) {
        long start = (long) (paging[0] - 1) * paging[1];
        if (start >= items.size()) {
            return Collections.emptyList();
        }
        int end = (int) Math.min(items.size(), start + paging[1]);
        return items.subList((int) start, end);
    }

    private static boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return date.length() == 10 && format.parse(date) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    private static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        return reply;
    }

    private MockResponse json(JsonObject reply) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(reply));
    }

    private MockResponse notFound() {
        return new MockResponse().setResponseCode(404)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(failure("Not found")));
    }

    // ---- data ----

    private static final class Seed {
        List<User> users;
        List<Store> stores;
        @SerializedName("payment_modes")
        List<PaymentMode> paymentModes;
    }

    private static final class User {
        String id;
        String name;
        String password;
        String pincode;
    }

    private static final class Store {
        String id;
        @SerializedName("shop_name")
        String shopName;
        String address;
        String pincode;
        String latitude;
        String longitude;
    }

    private static final class PaymentMode {
        String id;
        @SerializedName("shop_id")
        String shopId;
        String provider;
        @SerializedName("qr_code")
        String qrCode;
        @SerializedName("upi_code")
        String upiCode;
    }

    private static final class Order {
        String id;
        String customerId;
        String shopName;
        String type;
        String createdAt;
        String photo;
        final Map<String, String> details = new HashMap<String, String>();
    }

    private static final class Part {
        String name;
        String filename;
        byte[] content;
    }
}
