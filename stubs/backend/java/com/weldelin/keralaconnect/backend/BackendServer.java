/*
 * A stand-in for the app's backend (the user API and the shop API), for runs and
 * tests on this machine. It listens on 127.0.0.1 only, keeps its state in memory
 * (loaded fresh from the seed file at each start) and saves uploaded photos into
 * a fresh temporary directory.
 */
package com.weldelin.keralaconnect.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

public final class BackendServer {

    // shop_name in JSON is shopName in Java.
    private final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final MockWebServer server = new MockWebServer();
    private final Seed seed;
    private final Map<String, String> passwords = new HashMap<>(); // by user id
    private final List<Order> orders = new ArrayList<>(); // newest first
    private final File qrDir, uploadDir;
    private final String baseUrl;
    /** While true, each request is read and its connection closed unanswered, as when the network fails. */
    public volatile boolean offline;

    private BackendServer(File seedFile) throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"), Seed.class);
        seed.users.forEach(user -> passwords.put(user.get("id"), user.get("password")));
        qrDir = new File(seedFile.getAbsoluteFile().getParentFile(), "qr");
        uploadDir = Files.createTempDirectory("keralaconnect-uploads").toFile();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("keralaconnect.userApi", baseUrl + "user/");
        System.setProperty("keralaconnect.shopApi", baseUrl + "shop/");
    }

    /** Loads the seed, listens on a free port and sets "keralaconnect.userApi" and ".shopApi". */
    public static BackendServer start() throws IOException {
        return new BackendServer(new File(System.getProperty("keralaconnect.seed", "stubs/backend/seed.json")));
    }

    /** Stops listening and removes the uploaded photos (best effort). */
    public void shutdown() throws IOException {
        server.shutdown();
        for (File upload : uploadDir.listFiles()) {
            upload.delete();
        }
        uploadDir.delete();
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        if (offline) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        String path = request.getRequestUrl().encodedPath();
        String route = request.getMethod() + " " + path;
        try {
            if (route.startsWith("GET /uploads/")) {
                return serveFile(uploadDir, path, "image/jpeg");
            }
            if (route.startsWith("GET /qr/")) {
                return serveFile(qrDir, path, "image/png");
            }
            switch (route) {
                case "POST /user/getNearbyStores": return getNearbyStores(readForm(request));
                case "POST /user/pickup": return pickup(parseMultipart(request));
                case "POST /user/viewPlacedOrders": return viewPlacedOrders(readForm(request));
                case "POST /user/getOrderPlacedByOrderid": return getOrderPlacedByOrderid(readForm(request));
                case "POST /user/changePassword": return changePassword(readForm(request));
                case "POST /shop/getPaymentModeByShopId": return getPaymentModeByShopId(readForm(request));
                default: return notFound();
            }
        } catch (Exception e) {
            return reply(false, "Bad request");
        }
    }

    private MockResponse getNearbyStores(Map<String, String> form) {
        String pincode = form.getOrDefault("pincode", "");
        Stream<Store> found = seed.stores.stream();
        if (!pincode.isEmpty()) {
            found = found.filter(store -> store.pincode.equals(pincode))
                    .sorted(Comparator.comparingLong(store -> Long.parseLong(store.id)));
        } else {
            double latitude = Double.parseDouble(form.get("latitude"));
            double longitude = Double.parseDouble(form.get("longitude"));
            found = found.filter(store -> distanceKm(latitude, longitude, store) <= 10)
                    .sorted(Comparator.comparingDouble(store -> distanceKm(latitude, longitude, store)));
        }
        return pageReply(found, form, "Stores found", "No stores found");
    }

    private MockResponse pickup(Map<String, ByteString> parts) throws IOException {
        Map<String, String> fields = new HashMap<>();
        parts.forEach((name, content) -> fields.put(name, content.utf8()));
        Store store = seed.stores.stream().filter(candidate -> candidate.id.equals(fields.get("shop_id")))
                .findFirst().orElse(null);
        String type = fields.getOrDefault("type", "");
        if (!passwords.containsKey(fields.get("customer_id")) || store == null || !type.matches("[12]")) {
            return reply(false, "Unknown customer, shop or type");
        }
        Order order = new Order();
        order.orderId = String.valueOf(orders.size() + 1);
        order.customerId = fields.get("customer_id");
        order.shopName = store.shopName;
        order.type = type;
        order.details.put("odi", order.orderId);
        for (String key : new String[] {"p_name", "p_phone", "p_address", "p_place", "p_district", "p_pincode",
                "d_name", "d_phone", "d_address", "d_place", "d_district", "d_pincode", "remark"}) {
            order.details.put(key, fields.getOrDefault(key.replace("_", ""), "")); // sent as pname, dphone, ...
        }
        order.details.put("photo", "");
        ByteString photo = parts.get("photo");
        if (photo != null && photo.size() > 0) {
            String savedName = "order_" + order.orderId + ".jpg";
            Files.write(new File(uploadDir, savedName).toPath(), photo.toByteArray());
            order.details.put("photo", baseUrl + "uploads/" + savedName);
        }
        orders.add(0, order);
        return reply(true, "Order placed");
    }

    private MockResponse viewPlacedOrders(Map<String, String> form) {
        String date = form.getOrDefault("date", "");
        Stream<Order> found = orders.stream().filter(order -> order.customerId.equals(form.get("user_id"))
                && order.type.equals(form.get("type")) && (date.isEmpty() || order.createdAt.startsWith(date + " ")));
        return pageReply(found, form, "Orders found", "No orders found");
    }

    private MockResponse getOrderPlacedByOrderid(Map<String, String> form) {
        for (Order order : orders) {
            if (order.orderId.equals(form.get("order_id"))) {
                return reply(true, "Order details", "order_details", Collections.singletonList(order.details));
            }
        }
        return reply(false, "Order not found");
    }

    private MockResponse changePassword(Map<String, String> form) {
        String userId = form.get("user_id");
        if (!form.getOrDefault("old_password", "").equals(passwords.get(userId))) {
            return reply(false, "Current password is incorrect");
        }
        passwords.put(userId, form.getOrDefault("new_password", ""));
        return reply(true, "Password changed");
    }

    private MockResponse getPaymentModeByShopId(Map<String, String> form) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> mode : seed.paymentModes) {
            if (mode.get("shop_id").equals(form.get("shop_id"))) {
                Map<String, String> row = new LinkedHashMap<>(mode);
                row.remove("shop_id");
                row.put("qr_code", baseUrl + "qr/" + mode.get("qr_code"));
                data.add(row);
            }
        }
        return data.isEmpty() ? reply(false, "No payment modes found")
                : reply(true, "Payment modes found", "data", data);
    }

    private MockResponse serveFile(File folder, String path, String contentType) throws IOException {
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1)); // the name only: no path traversal
        return !file.isFile() ? notFound() : new MockResponse().setHeader("Content-Type", contentType)
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private static Map<String, String> readForm(RecordedRequest request) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyAndValue[0], "UTF-8"),
                    keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], "UTF-8") : "");
        }
        return form;
    }

    /** Splits a multipart/form-data body into its parts by name; binary-safe. */
    private static Map<String, ByteString> parseMultipart(RecordedRequest request) throws IOException {
        String boundary = request.getHeader("Content-Type").replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
        ByteString delimiter = ByteString.encodeUtf8("\r\n--" + boundary);
        ByteString blankLine = ByteString.encodeUtf8("\r\n\r\n");
        Buffer body = new Buffer().writeUtf8("\r\n"); // so the first delimiter, too, follows a line break
        body.writeAll(request.getBody());
        body.skip(body.indexOf(delimiter) + delimiter.size());
        Map<String, ByteString> parts = new HashMap<>();
        // After each delimiter: "--" at the end, else a part: headers, a blank line, content.
        while (!body.rangeEquals(0, ByteString.encodeUtf8("--"))) {
            String headers = body.readUtf8(body.indexOf(blankLine) + blankLine.size());
            String name = headers.replaceFirst("(?s).*[;\\s]name=\"([^\"]*)\".*", "$1");
            parts.put(name, body.readByteString(body.indexOf(delimiter)));
            body.skip(delimiter.size());
        }
        return parts;
    }

    /** The form's "page" (from 1) of "limit" items; a failure if it is empty. */
    private MockResponse pageReply(Stream<?> items, Map<String, String> form, String found, String none) {
        int limit = Integer.parseInt(form.get("limit"));
        long skipped = (Integer.parseInt(form.get("page")) - 1L) * limit;
        List<?> page = items.skip(skipped).limit(limit).collect(Collectors.toList());
        return page.isEmpty() ? reply(false, none) : reply(true, found, "data", page);
    }

    /** Distance in km from the point to the store; flat-earth, fine for a few km. */
    private static double distanceKm(double latitude, double longitude, Store store) {
        double north = Double.parseDouble(store.latitude) - latitude;
        double east = (Double.parseDouble(store.longitude) - longitude) * Math.cos(Math.toRadians(latitude));
        return Math.toRadians(Math.hypot(north, east)) * 6371;
    }

    /** A JSON reply: "status", "message", then the given key and value, if any. */
    private MockResponse reply(boolean status, String message, Object... keyAndValue) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        if (keyAndValue.length == 2) {
            reply.put((String) keyAndValue[0], keyAndValue[1]);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(reply));
    }

    private MockResponse notFound() {
        return reply(false, "Not found").setResponseCode(404);
    }

    private static final class Seed {
        List<Map<String, String>> users;
        List<Store> stores;
        List<Map<String, String>> paymentModes;
    }

    private static final class Store {
        String id, shopName, address, pincode, latitude, longitude;
    }

    /** A placed order: a viewPlacedOrders row; its details are keyed by JSON name. */
    private static final class Order {
        String orderId, shopName, type;
        String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        transient String customerId;
        transient Map<String, String> details = new LinkedHashMap<>();
    }
}
