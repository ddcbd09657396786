// Stands in for the app's backend: its /v1 API (sign-up, login, courses, classes, videos, notes,
// blogs, cart and payment), the files it hands out (thumbnails, PDF notes, media) and the videos'
// watch pages. It listens on 127.0.0.1 only and keeps everything in memory, starting from a seed
// JSON file (stubs/backend/seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
    // The API's data encoding: what AppUtils.decrypt reads
    private static final String KEY = "YOUR_24_BYTE_DESEDE_KEY!", IV = "IV_8BYTE";
    private static final Pattern CLASSES = Pattern.compile("/v1/courses/([^/]+)/classes");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final JsonArray users;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, byte[]> fileCache = new HashMap<>();
    private final Set<String> files = new HashSet<>();
    private final Map<String, String> noteTitles = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();
    private final HttpServer server;
    private final ExecutorService executor;
    private long nextUserId = 1;
    private int nextOrder = 1;

    /** A refusal: an HTTP error code, or 200 with a failed envelope carrying the message. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(File seedFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile.toPath(), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
        for (JsonElement u : users) {
            nextUserId = Math.max(nextUserId, u.getAsJsonObject().get("id").getAsLong() + 1);
        }
        collectFiles(seed);
        files.add("/files/media.mp3");
        files.add("/files/live.m3u8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(File seedFile) throws IOException {
        return new BackendServer(seedFile, 0);
    }

    public static BackendServer start(File seedFile, int port) throws IOException {
        return new BackendServer(seedFile, port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The OTP last sent to this mobile (no SMS can be sent), or null. */
    public synchronized String lastOtp(String mobile) {
        JsonObject u = findUser("mobile", mobile);
        return u == null ? null : str(u, "otp");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File seedFile = new File(args.length > 0 ? args[0] : "stubs/backend/seed.json");
        BackendServer backend = start(seedFile, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend stand-in listening at " + backend.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
            } else if (path.equals("/watch")) {
                String page = watchPage(q.get("v"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "<html><body>Video unavailable</body></html>" : page).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply;
                int code = 200;
                synchronized (this) {
                    try {
                        reply = api(ex.getRequestMethod() + " " + path, path, q, body);
                    } catch (Refused r) {
                        code = r.code;
                        reply = fail(r.getMessage());
                    }
                    absolutize(reply);
                }
                send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private JsonObject api(String route, String path, Map<String, String> q, byte[] body) {
        switch (route) {
            case "POST /v1/auth/register": return register(q);
            case "POST /v1/auth/verify-mobile": return verifyMobile(q);
            case "POST /v1/auth/resend-otp": return resendOtp(q);
            case "POST /v1/auth/forgot": return forgot(q);
            case "POST /v1/auth/verify-otp-forgot-password": return verifyOtpForgot(q);
            case "POST /v1/auth/update-password": return updatePassword(q);
            case "POST /v1/auth/login": return login(q);
            case "GET /v1/users/me": return me(q);
            case "GET /v1/courses": return courses(q);
            case "GET /v1/videos/play-video": return playVideo(q);
            case "GET /v1/assignments/download": return download(q);
            case "GET /v1/blogs": return blogs(q);
            case "POST /v1/cart/apply-coupon": return applyCoupon(q, body);
            case "POST /v1/cart/validate-cart": return validateCart(q, body);
            case "POST /v1/cart/razorpay-success-payment": return paymentSuccess(q);
        }
        Matcher m = CLASSES.matcher(path);
        if (route.startsWith("GET ") && m.matches()) return classes(m.group(1), q);
        throw new Refused(404, "Not found");
    }

    // ---- auth ----

    private JsonObject register(Map<String, String> q) {
        String name = q.get("name"), mobile = q.get("mobile"), email = q.get("emailId"), password = q.get("password");
        if (blank(name) || blank(mobile) || blank(email) || blank(password)) refuse("Name, mobile, email and password are required");
        if (findUser("mobile", mobile) != null) refuse("This mobile number is already registered");
        if (findUser("email", email) != null) refuse("This email is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        u.addProperty("name", name);
        u.addProperty("mobile", mobile);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("verified", false);
        u.addProperty("createdAt", LocalDate.now().toString());
        u.addProperty("otpAuth", randomHex(8));
        u.add("subscriptions", new JsonArray());
        users.add(u);
        newOtp(u);
        JsonObject d = new JsonObject();
        d.addProperty("id", u.get("id").getAsLong());
        d.addProperty("token", newSession(u));
        d.addProperty("otpAuth", str(u, "otpAuth"));
        return ok("Registered. Enter the OTP sent to " + mobile, d);
    }

    private JsonObject verifyMobile(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        if (!str(u, "mobile").equals(q.get("mobile")) || !str(u, "otpAuth").equals(q.get("otpAuth"))) refuse("Invalid verification request");
        if (u.get("otp") == null || !str(u, "otp").equals(q.get("otp"))) refuse("Invalid OTP");
        u.remove("otp");
        u.addProperty("verified", true);
        return ok("Mobile number verified", null);
    }

    private JsonObject resendOtp(Map<String, String> q) {
        JsonObject u = findUser("mobile", q.get("mobile"));
        if (u == null) refuse("No account with this mobile number");
        if ("1".equals(q.get("purpose"))) {
            if (u.get("resetCode") == null || !str(u, "resetCode").equals(q.get("otpAuth"))) refuse("Invalid reset request");
        } else if (session(q.get("authCode")) != u || !str(u, "otpAuth").equals(q.get("otpAuth"))) {
            refuse("Invalid verification request");
        }
        newOtp(u);
        return ok("OTP sent to " + str(u, "mobile"), null);
    }

    private JsonObject forgot(Map<String, String> q) {
        JsonObject u = findUser("mobile", q.get("mobile"));
        if (u == null) refuse("No account with this mobile number");
        u.addProperty("resetCode", randomHex(8));
        newOtp(u);
        JsonObject d = new JsonObject();
        d.addProperty("mobile", str(u, "mobile"));
        d.addProperty("resetCode", str(u, "resetCode"));
        return ok("OTP sent to " + str(u, "mobile"), d);
    }

    private JsonObject verifyOtpForgot(Map<String, String> q) {
        JsonObject u = findUser("mobile", q.get("mobile"));
        if (u == null || u.get("resetCode") == null || !str(u, "resetCode").equals(q.get("resetCode"))) refuse("Invalid reset request");
        if (u.get("otp") == null || !str(u, "otp").equals(q.get("otp"))) refuse("Invalid OTP");
        u.remove("otp");
        u.remove("resetCode");
        u.addProperty("verified", true);
        JsonObject d = publicUser(u);
        d.addProperty("token", newSession(u));
        return ok("OTP verified. Set a new password", d);
    }

    private JsonObject updatePassword(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        String password = q.get("password");
        if (blank(password)) refuse("Password is required");
        if (!password.equals(q.get("confirmPassword"))) refuse("Passwords do not match");
        u.addProperty("password", password);
        u.addProperty("modifiedAt", LocalDate.now().toString());
        return ok("Password updated", publicUser(u));
    }

    private JsonObject login(Map<String, String> q) {
        String name = q.get("username");
        JsonObject u = findUser("mobile", name);
        if (u == null) u = findUser("email", name);
        if (u == null || !str(u, "password").equals(q.get("password"))) refuse("Invalid username or password");
        if (!bool(u, "verified")) refuse("Please verify your mobile number first");
        JsonObject d = publicUser(u);
        d.addProperty("token", newSession(u));
        return ok("Login successful", d);
    }

    private JsonObject me(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        if (q.containsKey("fcm_id")) u.addProperty("fcm_id", q.get("fcm_id"));
        JsonObject d = publicUser(u);
        if (u.has("fcm_id")) d.add("fcm_id", u.get("fcm_id"));
        JsonArray subs = new JsonArray();
        for (JsonElement s : u.getAsJsonArray("subscriptions")) {
            JsonObject course = findCourse(str(s.getAsJsonObject(), "courseId"));
            JsonObject item = courseView(course, u);
            item.add("courseDetail", courseView(course, u));
            subs.add(item);
        }
        d.add("courseSubscriptions", subs);
        return ok("User details", d);
    }

    // ---- courses, classes, videos, notes, blogs ----

    private JsonObject courses(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        JsonArray items = new JsonArray();
        for (JsonElement c : page(seed.getAsJsonArray("courses"), q)) items.add(courseView(c.getAsJsonObject(), u));
        JsonObject d = new JsonObject();
        d.add("items", items);
        return versioned(ok("Courses", d));
    }

    private JsonObject classes(String id, Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        JsonObject course = findCourse(id);
        if (course == null) refuse("Course not found");
        JsonArray schedules = new JsonArray();
        for (JsonElement t : course.getAsJsonArray("schedules")) {
            JsonObject teacher = t.getAsJsonObject().deepCopy();
            teacher.add("liveVideoList", listView(teacher.getAsJsonArray("liveVideoList"), "videoId", teacher, course, u, "youtubeVideoId", "videoStreamUrls"));
            teacher.add("assignmentList", listView(teacher.getAsJsonArray("assignmentList"), "downloadId", teacher, course, u, "fileUrl"));
            schedules.add(teacher);
        }
        JsonObject d = new JsonObject();
        d.add("course", courseView(course, u));
        d.add("schedules", schedules);
        return ok("Course classes", d);
    }

    private JsonObject playVideo(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        JsonObject course = findCourse(q.get("course_id"));
        JsonObject video = findItem(course, q.get("section_id"), "liveVideoList", q.get("id"));
        if (video == null) refuse("Video not found");
        checkAccess(video, course, u, "Enrol in this course to watch this video", "This video is not active yet");
        JsonObject detail = itemView(video, "videoId", q.get("section_id"), course, u, "youtubeVideoId", "videoStreamUrls");
        if (video.has("youtubeVideoId")) detail.addProperty("youtubeVideoId", encrypt(str(video, "youtubeVideoId")));
        JsonObject streams = new JsonObject();
        if ("true".equals(q.get("stream_urls")) && video.has("videoStreamUrls")) {
            for (Map.Entry<String, JsonElement> e : video.getAsJsonObject("videoStreamUrls").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject().deepCopy();
                for (String k : new String[]{"videoUrl", "audioUrl"}) {
                    if (s.has(k)) s.addProperty(k, encrypt(absoluteUrl(str(s, k))));
                }
                streams.add(e.getKey(), s);
            }
        }
        JsonObject d = new JsonObject();
        d.add("videoDetail", detail);
        d.add("videoStreamUrls", streams);
        return ok("Starting " + str(video, "title"), d);
    }

    private JsonObject download(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        JsonObject course = findCourse(q.get("course_id"));
        JsonObject note = findItem(course, q.get("section_id"), "assignmentList", q.get("id"));
        if (note == null) refuse("Note not found");
        checkAccess(note, course, u, "Enrol in this course to download its notes", "This note is not active yet");
        JsonObject d = itemView(note, "downloadId", q.get("section_id"), course, u);
        d.addProperty("isAvailabe", true);
        return ok("Downloading " + str(note, "title"), d);
    }

    private JsonObject blogs(Map<String, String> q) {
        session(q.get("authCode"));
        JsonArray items = new JsonArray();
        for (JsonElement b : page(seed.getAsJsonArray("blogs"), q)) items.add(b.deepCopy());
        JsonObject d = new JsonObject();
        d.add("items", items);
        return versioned(ok("Blogs", d));
    }

    /** The course as the app's EnrolledClass and Course read it, with this user's state. */
    private JsonObject courseView(JsonObject course, JsonObject u) {
        JsonObject c = course.deepCopy();
        c.remove("schedules");
        JsonObject sub = subscription(u, str(course, "id"));
        c.addProperty("courseId", str(course, "id"));
        c.addProperty("admissionStatus", sub != null);
        c.addProperty("isEnrollStarted", reached(course, "enrollStartedAt"));
        c.addProperty("isEnrollEnd", passed(course, "enrollEndAt"));
        c.addProperty("isCourseStarted", reached(course, "courseStartedAt"));
        c.addProperty("isCourseEnd", passed(course, "courseEndAt"));
        c.addProperty("isCourseExpired", passed(course, "courseExpiredAt"));
        if (sub != null) {
            c.add("subscriptionStartAt", sub.get("subscriptionStartAt"));
            c.add("subscriptionEndAt", sub.get("subscriptionEndAt"));
        }
        return c;
    }

    private JsonArray listView(JsonArray list, String idKey, JsonObject teacher, JsonObject course, JsonObject u, String... hidden) {
        JsonArray out = new JsonArray();
        if (list != null) {
            for (JsonElement e : list) out.add(itemView(e.getAsJsonObject(), idKey, str(teacher, "id"), course, u, hidden));
        }
        return out;
    }

    /** A video or note of a teacher's schedule, with what this user may do with it. */
    private JsonObject itemView(JsonObject item, String idKey, String sectionId, JsonObject course, JsonObject u, String... hidden) {
        JsonObject v = item.deepCopy();
        for (String h : hidden) v.remove(h);
        v.remove("active");
        v.addProperty(idKey, str(item, "id"));
        v.addProperty("sectionId", sectionId);
        v.addProperty("courseId", str(course, "id"));
        v.addProperty("isAvaiable", mayUse(item, course, u));
        return v;
    }

    private boolean mayUse(JsonObject item, JsonObject course, JsonObject u) {
        boolean active = !item.has("active") || item.get("active").getAsBoolean();
        return active && (bool(course, "isFree") || subscription(u, str(course, "id")) != null);
    }

    private void checkAccess(JsonObject item, JsonObject course, JsonObject u, String notEnrolled, String notActive) {
        if (!bool(course, "isFree") && subscription(u, str(course, "id")) == null) refuse(notEnrolled);
        if (!mayUse(item, course, u)) refuse(notActive);
    }

    private JsonObject findItem(JsonObject course, String sectionId, String list, String id) {
        if (course == null) return null;
        for (JsonElement t : course.getAsJsonArray("schedules")) {
            if (str(t.getAsJsonObject(), "id").equals(sectionId) && t.getAsJsonObject().has(list)) {
                for (JsonElement e : t.getAsJsonObject().getAsJsonArray(list)) {
                    if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonArray page(JsonArray all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("page_size", "10")), index = Integer.parseInt(q.getOrDefault("page_index", "1"));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < Math.min(all.size(), index * size); i++) out.add(all.get(i));
        return out;
    }

    private JsonObject versioned(JsonObject reply) {
        reply.addProperty("androidAppVersion", seed.has("androidAppVersion") ? str(seed, "androidAppVersion") : "1.0");
        return reply;
    }

    // ---- cart and payment ----

    private JsonObject applyCoupon(Map<String, String> q, byte[] body) {
        session(q.get("authCode"));
        if (blank(q.get("promocode"))) refuse("Enter a promo code");
        return ok("Promo code applied", cart(q, body));
    }

    private JsonObject validateCart(Map<String, String> q, byte[] body) {
        JsonObject u = session(q.get("authCode"));
        JsonObject cart = cart(q, body);
        float amount = 0, discount = 0, paid = 0;
        JsonArray courseIds = new JsonArray();
        StringBuilder titles = new StringBuilder();
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            amount += item.get("amount").getAsFloat();
            discount += item.get("discountAmount").getAsFloat();
            paid += item.get("paidAmount").getAsFloat();
            courseIds.add(item.get("id"));
            titles.append(titles.length() > 0 ? ", " : "").append(str(item, "title"));
        }
        JsonObject company = seed.getAsJsonObject("company");
        JsonObject options = new JsonObject();
        String orderId = "ORD" + (1000 + nextOrder++);
        options.addProperty("currentOrderId", orderId);
        options.addProperty("razorpayOrderId", "order_" + randomHex(7));
        options.addProperty("amount", amount);
        options.addProperty("discountAmount", discount);
        options.addProperty("taxAmount", 0f);
        options.addProperty("paidAmount", paid);
        options.addProperty("description", "" + titles);
        for (String k : new String[]{"apiKey", "companyName", "companyLogoUrl"}) options.add(k, company.get(k));
        copy(u, options, "id", "userId", "name", "userName", "email", "emailId", "mobile", "mobileNumber");
        JsonObject order = new JsonObject();
        order.add("userId", u.get("id"));
        order.add("razorpayOrderId", options.get("razorpayOrderId"));
        order.add("courseIds", courseIds);
        order.addProperty("paid", false);
        orders.put(orderId, order);
        JsonObject d = new JsonObject();
        d.add("cartModel", cart);
        d.add("paymentOptions", options);
        return ok("Cart validated", d);
    }

    private JsonObject paymentSuccess(Map<String, String> q) {
        JsonObject u = session(q.get("authCode"));
        JsonObject order = orders.get(q.get("currentOrderId"));
        if (order == null || order.get("userId").getAsLong() != u.get("id").getAsLong()) refuse("Order not found");
        if (!str(order, "razorpayOrderId").equals(q.get("razorpayOrderId")) || blank(q.get("razorpayPaymentId")) || blank(q.get("razorpaySignature"))) {
            refuse("Payment details do not match the order");
        }
        if (order.get("paid").getAsBoolean()) refuse("This order is already paid");
        order.addProperty("paid", true);
        order.addProperty("razorpayPaymentId", q.get("razorpayPaymentId"));
        StringBuilder names = new StringBuilder();
        for (JsonElement id : order.getAsJsonArray("courseIds")) {
            JsonObject course = findCourse(id.getAsString());
            if (subscription(u, id.getAsString()) == null) {
                JsonObject sub = new JsonObject();
                sub.add("courseId", id);
                sub.addProperty("subscriptionStartAt", LocalDate.now().toString());
                sub.add("subscriptionEndAt", course.get("courseExpiredAt"));
                u.getAsJsonArray("subscriptions").add(sub);
            }
            names.append(names.length() > 0 ? ", " : "").append(str(course, "name"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("currentOrderId", q.get("currentOrderId"));
        d.addProperty("razorpayPaymentId", q.get("razorpayPaymentId"));
        return ok("Payment received. You are enrolled in " + names, d);
    }

    /** Prices the posted cart items from the seed's courses and the promo code of the query. */
    private JsonObject cart(Map<String, String> q, byte[] body) {
        JsonObject u = session(q.get("authCode"));
        String promo = q.getOrDefault("promocode", "").trim();
        float percent = 0;
        JsonObject cart = new JsonObject();
        if (!promo.isEmpty()) {
            JsonObject code = null;
            for (JsonElement p : seed.getAsJsonArray("promoCodes")) {
                if (str(p.getAsJsonObject(), "code").equalsIgnoreCase(promo)) code = p.getAsJsonObject();
            }
            if (code == null) refuse("Invalid promo code");
            if (passed(code, "validTill")) refuse("This promo code has expired");
            percent = code.get("discountPercent").getAsFloat();
            JsonObject promoData = new JsonObject();
            promoData.addProperty("discountPercent", percent);
            cart.add("promoData", promoData);
        }
        JsonElement posted = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (posted == null || !posted.isJsonArray() || posted.getAsJsonArray().size() == 0) refuse("Your cart is empty");
        JsonArray items = new JsonArray();
        for (JsonElement e : posted.getAsJsonArray()) {
            JsonObject course = findCourse(str(e.getAsJsonObject(), "id"));
            if (course == null) refuse("Course not found");
            if (subscription(u, str(course, "id")) != null) refuse("You are already enrolled in " + str(course, "name"));
            if (!reached(course, "enrollStartedAt") || passed(course, "enrollEndAt")) refuse("Enrollment is not open for " + str(course, "name"));
            float amount = course.get("coursePrice").getAsFloat(), discount = course.get("discountPrice").getAsFloat();
            float promoDiscount = Math.round((amount - discount) * percent / 100f);
            JsonObject item = new JsonObject();
            item.add("id", course.get("id"));
            item.add("title", course.get("name"));
            item.add("details", course.get("heading"));
            item.add("thumbnailUrl", course.get("thumbnailUrl"));
            item.addProperty("type", 1);
            item.addProperty("amount", amount);
            item.addProperty("discountAmount", discount + promoDiscount);
            item.addProperty("paidAmount", amount - discount - promoDiscount);
            item.addProperty("taxAmount", 0f);
            item.addProperty("isPromoApplied", percent > 0);
            item.addProperty("promocode", promo);
            items.add(item);
        }
        cart.addProperty("promoCode", promo);
        cart.addProperty("isDiscountApplied", percent > 0);
        cart.add("items", items);
        return cart;
    }

    // ---- users and sessions ----

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : users) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject session(String token) {
        JsonObject u = token == null ? null : sessions.get(token);
        if (u == null) throw new Refused(401, "Invalid authCode");
        return u;
    }

    private String newSession(JsonObject u) {
        String token = randomHex(16);
        sessions.put(token, u);
        return token;
    }

    private void newOtp(JsonObject u) {
        String otp = String.format("%06d", random.nextInt(1000000));
        u.addProperty("otp", otp);
        System.out.println("[backend] OTP for " + str(u, "mobile") + ": " + otp);
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject d = new JsonObject();
        copy(u, d, "id", "id", "name", "name", "name", "displayName", "mobile", "mobile", "mobile", "primaryMobile", "email", "email",
                "email", "primaryEmail", "createdAt", "createdAt", "modifiedAt", "modifiedAt", "profileImgUrl", "profileImgUrl", "roles", "roles");
        return d;
    }

    private JsonObject subscription(JsonObject u, String courseId) {
        for (JsonElement s : u.getAsJsonArray("subscriptions")) {
            if (str(s.getAsJsonObject(), "courseId").equals(courseId)) return s.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findCourse(String id) {
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            if (str(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        }
        return null;
    }

    // ---- watch pages and files ----

    private synchronized String watchPage(String id) {
        JsonObject page = id == null || !seed.getAsJsonObject("watchPages").has(id) ? null : seed.getAsJsonObject("watchPages").getAsJsonObject(id);
        if (page == null) return null;
        JsonObject details = new JsonObject();
        details.addProperty("videoId", id);
        details.add("title", page.get("title"));
        JsonObject player = new JsonObject();
        player.add("videoDetails", details);
        if (page.has("formats") || page.has("adaptiveFormats") || bool(page, "live")) {
            JsonObject streaming = new JsonObject();
            for (String list : new String[]{"formats", "adaptiveFormats"}) {
                JsonArray streams = new JsonArray();
                if (page.has(list)) {
                    for (JsonElement s : page.getAsJsonArray(list)) {
                        JsonObject stream = s.getAsJsonObject().deepCopy();
                        stream.addProperty("url", getBaseUrl() + "/files/media.mp3?itag=" + stream.get("itag").getAsInt());
                        streams.add(stream);
                    }
                }
                streaming.add(list, streams);
            }
            if (bool(page, "live")) streaming.addProperty("hlsManifestUrl", getBaseUrl() + "/files/live.m3u8?v=" + id);
            player.add("streamingData", streaming);
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + str(page, "title") + "</title></head><body>\n"
                + "<script>var ytInitialPlayerResponse = " + gson.toJson(player) + ";</script>\n</body></html>\n";
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            if (!files.contains(path)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = path.endsWith(".m3u8") ? livePlaylist() : fileCache.computeIfAbsent(path, this::makeFile);
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".mp3") ? "audio/mpeg" : "application/vnd.apple.mpegurl";
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) < bytes.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private byte[] makeFile(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        if (path.endsWith(".mp3")) {
            // 40 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono): about one second
            byte[] mp3 = new byte[40 * 417];
            for (int i = 0; i < mp3.length; i += 417) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x90;
                mp3[i + 3] = (byte) 0xC0;
            }
            return mp3;
        }
        if (path.endsWith(".pdf")) return pdf(noteTitles.getOrDefault(path, name));
        // A thumbnail: a square in a colour of its own
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 24 60 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 140] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) sb.append(String.format("%010d 00000 n \n", offset));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A live playlist: a window of three one-second segments that moves on with the clock. */
    private byte[] livePlaylist() {
        long first = (System.currentTimeMillis() - startedAt) / 1045;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + 3; i++) sb.append("#EXTINF:1.045,\nmedia.mp3?segment=").append(i).append('\n');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void collectFiles(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("fileUrl") && o.has("title")) noteTitles.put(str(o, "fileUrl"), str(o, "title"));
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) collectFiles(entry.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) collectFiles(item);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            files.add(e.getAsString().split("\\?")[0]);
        }
    }

    /** The seed names its files by path; replies carry them as absolute URLs of this server. */
    private void absolutize(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/files/")) entry.setValue(new JsonPrimitive(absoluteUrl(v.getAsString())));
                else absolutize(v);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) absolutize(item);
        }
    }

    private String absoluteUrl(String path) {
        return path.startsWith("/") ? getBaseUrl() + path : path;
    }

    // ---- small helpers ----

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "DESede"), new IvParameterSpec(IV.getBytes()));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The API's envelope: status 1 for a completed action. */
    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = fail(message);
        o.addProperty("success", true);
        o.addProperty("status", 1);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    private static void refuse(String message) {
        throw new Refused(200, message);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Copies fields given as pairs: the name in from, then the name in to. */
    private static void copy(JsonObject from, JsonObject to, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (from.has(pairs[i])) to.add(pairs[i + 1], from.get(pairs[i]));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean reached(JsonObject o, String key) {
        return o.has(key) && !LocalDate.now().isBefore(LocalDate.parse(str(o, key).substring(0, 10)));
    }

    private static boolean passed(JsonObject o, String key) {
        return o.has(key) && LocalDate.now().isAfter(LocalDate.parse(str(o, key).substring(0, 10)));
    }
}
