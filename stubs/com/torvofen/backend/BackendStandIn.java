// Stand-in for the app's server: the real one is not to be had, so this loopback HTTP server answers the app's endpoints from an in-memory store seeded from seed.json.
package com.torvofen.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request in the app's BaseModle shape {"state":..,"stateInfo":..,"resInfo":..} with HTTP 200;
 * state 200 is success, 400 a record that does not exist, 401 a wrong password or SMS code, 500 a missing or
 * malformed parameter. Parameters are
 * read from the query string and from a form-encoded body (what Retrofit's @Field sends). Unknown paths get HTTP 404.
 * <p>
 * Seed data: the file named by the system property {@code torvofen.seed}, else the class path resource
 * {@code com/torvofen/backend/seed.json}, else the file {@code stubs/com/torvofen/backend/seed.json} under the
 * working directory.
 */
public class BackendStandIn {

    static final int OK = 200;
    static final int NOT_FOUND = 400;
    static final int REJECTED = 401;
    static final int BAD_REQUEST = 500;

    private static final Pattern H5_PAGE = Pattern.compile("/h5/([A-Za-z0-9_-]+)\\.html");
    private static final Pattern UPLOADED = Pattern.compile("/upload/([A-Za-z0-9_.-]+)");
    /** fields of a user that /user/modify may change */
    private static final List<String> USER_FIELDS = Arrays.asList("imgurl", "nickName", "sex", "userProvince",
            "userAddress", "education", "profession", "courseBasis", "qqNum");
    private static final long CAPTCHA_MILLIS = 10 * 60 * 1000L;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Store store;
    private boolean verbose;

    // ---- lifecycle ----

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    private BackendStandIn(int port) throws IOException {
        store = new Store(loadSeed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        route();
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendStandIn backend = start(port);
        backend.verbose = true;
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }

    // ---- routes: one handler per endpoint ----

    private void route() {
        routes.put("/category/list/plan", this::planCategories);
        routes.put("/plan/create", this::createPlan);
        routes.put("/plan/set/user/current", this::setCurrentPlan);
        routes.put("/plan/get/user/current", this::getCurrentPlan);
        routes.put("/plan/validate", this::validatePlan);
        routes.put("/plan/complete", this::completePlan);
        routes.put("/study/calendar", this::studyCalendar);
        routes.put("/user/detail", this::userDetail);
        routes.put("/user/captcha/sms", this::sendSmsCaptcha);
        routes.put("/user/login", this::login);
        routes.put("/user/login/duia", this::loginByMobile);
        routes.put("/user/login/other", this::loginOther);
        routes.put("/user/modify", this::modifyUser);
        routes.put("/file/upload/image", this::uploadImage);
        routes.put("/user/password/modify", this::changePassword);
        routes.put("/user/logout", this::logout);
        routes.put("/user/session/status", this::sessionStatus);
    }

    /** resInfo: [{id, categoryDesc, positions:[{id, categoryDesc}], industries:[{id, categoryDesc}]}] */
    private Reply planCategories(Request r) {
        return Reply.ok(store.categories);
    }

    /**
     * userId, directionId, positionId, industryId (optional). resInfo {id, exists}: a new plan's id; id 0 with
     * exists true for a duplicate of one of the user's plans, id 0 with exists false when no course fits.
     */
    private Reply createPlan(Request r) {
        int userId = r.intParam("userId");
        int directionId = r.intParam("directionId");
        int positionId = r.intParam("positionId");
        int industryId = r.intParam("industryId", 0);
        Category category = store.category(directionId);
        if (category == null) {
            return Reply.fail(NOT_FOUND, "计划方向不存在");
        }
        for (Plan plan : store.plans) {
            if (plan.userId == userId && plan.directionId == directionId
                    && plan.positionId == positionId && plan.industryId == industryId) {
                return Reply.ok(new Created(0, true));
            }
        }
        List<Integer> courseIds = new ArrayList<>();
        for (Course course : store.courses) {
            if (course.directionId == directionId
                    && (course.positionIds.contains(positionId) || course.industryIds.contains(industryId))) {
                courseIds.add(course.id);
            }
        }
        if (courseIds.isEmpty()) {
            return Reply.ok(new Created(0, false));
        }
        Plan plan = new Plan();
        plan.id = store.nextPlanId++;
        plan.userId = userId;
        plan.directionId = directionId;
        plan.positionId = positionId;
        plan.industryId = industryId;
        plan.describe = category.categoryDesc + "·" + category.name(category.positions, positionId)
                + (industryId != 0 ? "·" + category.name(category.industries, industryId) : "");
        plan.courseIds = courseIds;
        plan.createTime = System.currentTimeMillis();
        store.plans.add(plan);
        return Reply.ok(new Created(plan.id, false));
    }

    /** id (plan), userId. resInfo {exists: true} once the user's plan is current; 400 for another's or no plan. */
    private Reply setCurrentPlan(Request r) {
        Plan plan = store.plan(r.intParam("id"));
        int userId = r.intParam("userId");
        if (plan == null || plan.userId != userId) {
            return Reply.fail(NOT_FOUND, "计划不存在");
        }
        store.currentPlans.put(userId, plan.id);
        return Reply.ok(new Exists(true));
    }

    /** userId. resInfo {id, describe}; id 0 and describe "" when the user has no current plan. */
    private Reply getCurrentPlan(Request r) {
        Plan plan = store.currentPlan(r.intParam("userId"));
        return Reply.ok(plan == null ? new CurrentPlan(0, "") : new CurrentPlan(plan.id, plan.describe));
    }

    /** userId, currentTime (unused). resInfo {exists}: true while the user may add a plan (below the plan limit). */
    private Reply validatePlan(Request r) {
        int userId = r.intParam("userId");
        int count = 0;
        for (Plan plan : store.plans) {
            if (plan.userId == userId) {
                count++;
            }
        }
        return Reply.ok(new Exists(count < store.planLimit(userId)));
    }

    /** userId, planId. resInfo {exists}: whether that plan of the user is completed; 400 for no such plan. */
    private Reply completePlan(Request r) {
        Plan plan = store.plan(r.intParam("planId"));
        if (plan == null || plan.userId != r.intParam("userId")) {
            return Reply.fail(NOT_FOUND, "计划不存在");
        }
        return Reply.ok(new Exists(plan.completed));
    }

    /**
     * userId. resInfo {calendar: [start of each studied day, epoch ms, ascending], continuityDays: days studied in
     * a row up to today (or up to yesterday when today is not studied yet)}.
     */
    private Reply studyCalendar(Request r) {
        TreeSet<LocalDate> days = store.studyDays.getOrDefault(r.intParam("userId"), new TreeSet<>());
        List<Long> calendar = new ArrayList<>();
        for (LocalDate day : days) {
            calendar.add(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        LocalDate day = LocalDate.now();
        if (!days.contains(day)) {
            day = day.minusDays(1);
        }
        int run = 0;
        while (days.contains(day)) {
            run++;
            day = day.minusDays(1);
        }
        return Reply.ok(new Calendar(calendar, run));
    }

    /** id. resInfo: the stored user without its password, with planId/planName of the current plan; 400 if unknown. */
    private Reply userDetail(Request r) {
        int id = r.intParam("id");
        JsonObject user = store.users.get(id);
        if (user == null) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        Plan plan = store.currentPlan(id);
        answer.addProperty("planId", plan == null ? 0 : plan.id);
        answer.addProperty("planName", plan == null ? "" : plan.describe);
        return Reply.ok(answer);
    }

    /**
     * mobile, type (2 = reset the password). Issues a new 6-digit SMS code for the number, valid for ten minutes
     * and once, and answers it as resInfo {captcha}; 400 when a password is to be reset for an unknown number.
     */
    private Reply sendSmsCaptcha(Request r) {
        String mobile = r.param("mobile");
        if (r.intParam("type") == 2 && store.userByMobile(mobile) == null) {
            return Reply.fail(NOT_FOUND, "该手机号未注册");
        }
        String code = String.format("%06d", store.random.nextInt(1000000));
        store.captchas.put(mobile, new Captcha(code, System.currentTimeMillis()));
        return Reply.ok(new VerCode(code));
    }

    /** mobile, password. resInfo: the user as /user/detail answers it; 400 for an unknown number, 401 for a wrong password. */
    private Reply login(Request r) {
        JsonObject user = store.userByMobile(r.param("mobile"));
        if (user == null) {
            return Reply.fail(NOT_FOUND, "该手机号未注册");
        }
        if (!r.param("password").equals(user.get("password").getAsString())) {
            return Reply.fail(REJECTED, "密码错误");
        }
        return Reply.ok(signIn(user));
    }

    /** userInfo: a mobile number, signed in without a password; stateInfo "3" (by phone number). 400 for an unknown number. */
    private Reply loginByMobile(Request r) {
        JsonObject user = store.userByMobile(r.param("userInfo"));
        if (user == null) {
            return Reply.fail(NOT_FOUND, "账号不存在");
        }
        Reply reply = Reply.ok(signIn(user));
        reply.stateInfo = "3";
        return reply;
    }

    /** type, id: a third-party account. resInfo: the user it is bound to; 400 for an account bound to no user. */
    private Reply loginOther(Request r) {
        int type = r.intParam("type");
        String id = r.param("id");
        for (PlatformAccount account : store.platformAccounts) {
            if (account.type == type && id.equals(account.id) && store.users.containsKey(account.userId)) {
                return Reply.ok(signIn(store.users.get(account.userId)));
            }
        }
        return Reply.fail(NOT_FOUND, "账号未绑定");
    }

    /** id and any of USER_FIELDS. Stores the given fields; resInfo: the changed user; 400 for an unknown user. */
    private Reply modifyUser(Request r) {
        JsonObject user = store.users.get(r.intParam("id"));
        if (user == null) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        for (String field : USER_FIELDS) {
            if (r.params.containsKey(field)) {
                user.addProperty(field, r.params.get(field));
            }
        }
        return Reply.ok(publicUser(user));
    }

    /**
     * multipart part imageFile. Stores the file and answers resInfo {url}, where GET /upload/<name> serves it;
     * 500 without an image part.
     */
    private Reply uploadImage(Request r) {
        Upload upload = Upload.parse(r.body, "imageFile");
        if (upload == null) {
            throw new BadParam("缺少参数imageFile");
        }
        String name = "img" + (store.uploads.size() + 1) + upload.extension();
        store.uploads.put(name, upload.data);
        return Reply.ok(new UploadUrl(baseUrl() + "upload/" + name));
    }

    /** mobile, captcha, password (6 or more characters). Sets the new password; 400 for an unknown number, 401 for a wrong or old code. */
    private Reply changePassword(Request r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            return Reply.fail(NOT_FOUND, "该手机号未注册");
        }
        if (password.length() < 6) {
            throw new BadParam("密码不能少于6位");
        }
        if (!store.useCaptcha(mobile, r.param("captcha"))) {
            return Reply.fail(REJECTED, "验证码错误或已过期");
        }
        user.addProperty("password", password);
        return Reply.ok(new JsonObject());
    }

    /** mobile: the user's id. Ends the user's session; 400 for an unknown user. */
    private Reply logout(Request r) {
        int id = r.intParam("mobile");
        if (!store.users.containsKey(id)) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        store.sessions.put(id, false);
        return Reply.ok(new JsonObject());
    }

    /** userId. resInfo {active}: false once the user's session has been ended by a logout until the next sign-in. */
    private Reply sessionStatus(Request r) {
        int id = r.intParam("userId");
        if (!store.users.containsKey(id)) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        return Reply.ok(new SessionState(store.sessions.getOrDefault(id, true)));
    }

    /** Opens the user's session; the user as answered to a sign-in. */
    private JsonObject signIn(JsonObject user) {
        store.sessions.put(user.get("id").getAsInt(), true);
        return publicUser(user);
    }

    /** The user without its password, with planId/planName of the current plan, as /user/detail answers it. */
    private JsonObject publicUser(JsonObject user) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        Plan plan = store.currentPlan(user.get("id").getAsInt());
        answer.addProperty("planId", plan == null ? 0 : plan.id);
        answer.addProperty("planName", plan == null ? "" : plan.describe);
        return answer;
    }

    /** GET /h5/<name>.html: a tiny page naming itself, so web screens have something to load. */
    private void h5Page(HttpExchange exchange, String name) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    // ---- plumbing ----

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            Matcher page = H5_PAGE.matcher(path);
            Matcher uploaded = UPLOADED.matcher(path);
            Endpoint endpoint = routes.get(path);
            if (page.matches() && "GET".equals(exchange.getRequestMethod())) {
                h5Page(exchange, page.group(1));
            } else if (uploaded.matches() && store.uploads.containsKey(uploaded.group(1))) {
                send(exchange, 200, "application/octet-stream", store.uploads.get(uploaded.group(1)));
            } else if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no endpoint " + path);
            } else {
                Reply reply;
                try {
                    synchronized (store) {
                        reply = endpoint.handle(new Request(exchange));
                    }
                } catch (BadParam e) {
                    reply = Reply.fail(BAD_REQUEST, e.getMessage());
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Seed loadSeed() throws IOException {
        String file = System.getProperty("torvofen.seed");
        String json;
        if (file != null) {
            json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = BackendStandIn.class.getResourceAsStream("seed.json")) {
                Path local = Paths.get("stubs", "com", "torvofen", "backend", "seed.json");
                if (in != null) {
                    json = new String(readAll(in), StandardCharsets.UTF_8);
                } else if (Files.exists(local)) {
                    json = new String(Files.readAllBytes(local), StandardCharsets.UTF_8);
                } else {
                    throw new IOException("seed.json not found (torvofen.seed, class path or " + local + ")");
                }
            }
        }
        return GSON.fromJson(json, Seed.class);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    interface Endpoint {
        Reply handle(Request request);
    }

    static class BadParam extends RuntimeException {
        BadParam(String message) {
            super(message);
        }
    }

    /** One request: its method, raw body and the parameters of query string and form body. */
    static class Request {
        final String method;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) {
            method = exchange.getRequestMethod();
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            } catch (IOException e) {
                throw new BadParam("请求读取失败");
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new BadParam("缺少参数" + name);
            }
            return value;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                throw new BadParam("参数" + name + "不是整数");
            }
        }

        int intParam(String name, int fallback) {
            return params.containsKey(name) && !params.get(name).isEmpty() ? intParam(name) : fallback;
        }
    }

    /** The BaseModle envelope. */
    static class Reply {
        int state;
        String stateInfo;
        Object resInfo;

        static Reply ok(Object resInfo) {
            Reply reply = new Reply();
            reply.state = OK;
            reply.stateInfo = "成功";
            reply.resInfo = resInfo;
            return reply;
        }

        static Reply fail(int state, String stateInfo) {
            Reply reply = new Reply();
            reply.state = state;
            reply.stateInfo = stateInfo;
            return reply;
        }
    }

    // ---- answers (JSON field names are the app beans' field names) ----

    static class Created {
        int id;
        boolean exists;

        Created(int id, boolean exists) {
            this.id = id;
            this.exists = exists;
        }
    }

    static class Exists {
        boolean exists;

        Exists(boolean exists) {
            this.exists = exists;
        }
    }

    static class CurrentPlan {
        int id;
        String describe;

        CurrentPlan(int id, String describe) {
            this.id = id;
            this.describe = describe;
        }
    }

    static class VerCode {
        String captcha;

        VerCode(String captcha) {
            this.captcha = captcha;
        }
    }

    static class UploadUrl {
        String url;

        UploadUrl(String url) {
            this.url = url;
        }
    }

    static class SessionState {
        boolean active;

        SessionState(boolean active) {
            this.active = active;
        }
    }

    static class Calendar {
        List<Long> calendar;
        int continuityDays;

        Calendar(List<Long> calendar, int continuityDays) {
            this.calendar = calendar;
            this.continuityDays = continuityDays;
        }
    }

    // ---- store ----

    static class Captcha {
        final String code;
        final long issued;

        Captcha(String code, long issued) {
            this.code = code;
            this.issued = issued;
        }
    }

    /** A user bound to a third-party account (type as the app sends it, id the account's id there). */
    static class PlatformAccount {
        int type;
        String id;
        int userId;
    }

    /** The part of a multipart/form-data body with a given name. */
    static class Upload {
        String fileName;
        byte[] data;

        /** The body starts with "--" and the boundary; null when no part has that name. */
        static Upload parse(byte[] body, String name) {
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.UTF_8), 0);
            if (lineEnd < 0) {
                return null;
            }
            byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            int start = lineEnd + 2;
            while (start < body.length) {
                int dataStart = indexOf(body, headerEnd, start);
                int dataEnd = dataStart < 0 ? -1 : indexOf(body, delimiter, dataStart + 4);
                if (dataEnd < 0) {
                    return null;
                }
                String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    Upload upload = new Upload();
                    Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                    upload.fileName = file.find() ? file.group(1) : "";
                    upload.data = Arrays.copyOfRange(body, dataStart + 4, dataEnd);
                    return upload;
                }
                start = dataEnd + delimiter.length + 2;
            }
            return null;
        }

        /** ".jpg" for "a.jpg"; "" when the name has no plain extension. */
        String extension() {
            int dot = fileName.lastIndexOf('.');
            String extension = dot < 0 ? "" : fileName.substring(dot);
            return extension.matches("\\.[A-Za-z0-9]{1,5}") ? extension : "";
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i;
                }
            }
            return -1;
        }
    }

    static class Item {
        int id;
        String categoryDesc;
    }

    static class Category {
        int id;
        String categoryDesc;
        List<Item> positions = new ArrayList<>();
        List<Item> industries = new ArrayList<>();

        String name(List<Item> items, int id) {
            for (Item item : items) {
                if (item.id == id) {
                    return item.categoryDesc;
                }
            }
            return String.valueOf(id);
        }
    }

    static class Course {
        int id;
        String title;
        String coverUrl;
        int directionId;
        List<Integer> positionIds = new ArrayList<>();
        List<Integer> industryIds = new ArrayList<>();
        int courseStuNum;
    }

    static class Plan {
        int id;
        int userId;
        int directionId;
        int positionId;
        int industryId;
        String describe;
        List<Integer> courseIds = new ArrayList<>();
        boolean completed;
        long createTime;
    }

    /** The shape of seed.json. */
    static class Seed {
        int planLimit;
        int vipPlanLimit;
        List<Category> categories;
        List<Course> courses;
        List<JsonObject> users;
        List<Plan> plans;
        Map<String, List<Integer>> studyDaysAgo;
        List<PlatformAccount> platformAccounts;
    }

    /** Everything the endpoints read and change; plans and current plans are kept per user id (0 = not signed in). */
    static class Store {
        final int planLimit;
        final int vipPlanLimit;
        final List<Category> categories;
        final List<Course> courses;
        final Map<Integer, JsonObject> users = new LinkedHashMap<>();
        final List<Plan> plans;
        final Map<Integer, Integer> currentPlans = new HashMap<>();
        final Map<Integer, TreeSet<LocalDate>> studyDays = new HashMap<>();
        final List<PlatformAccount> platformAccounts;
        /** the last SMS code issued per mobile number */
        final Map<String, Captcha> captchas = new HashMap<>();
        /** whether a user's session is active; a user not in here has not been signed out */
        final Map<Integer, Boolean> sessions = new HashMap<>();
        /** uploaded files by name */
        final Map<String, byte[]> uploads = new LinkedHashMap<>();
        final Random random = new Random();
        int nextPlanId = 1;

        Store(Seed seed) {
            planLimit = seed.planLimit;
            vipPlanLimit = seed.vipPlanLimit;
            categories = seed.categories;
            courses = seed.courses;
            plans = seed.plans != null ? seed.plans : new ArrayList<>();
            platformAccounts = seed.platformAccounts != null ? seed.platformAccounts : new ArrayList<>();
            for (JsonObject user : seed.users) {
                int id = user.get("id").getAsInt();
                users.put(id, user);
                if (user.has("planId") && user.get("planId").getAsInt() != 0) {
                    currentPlans.put(id, user.get("planId").getAsInt());
                }
            }
            for (Plan plan : plans) {
                nextPlanId = Math.max(nextPlanId, plan.id + 1);
            }
            if (seed.studyDaysAgo != null) {
                for (Map.Entry<String, List<Integer>> entry : seed.studyDaysAgo.entrySet()) {
                    TreeSet<LocalDate> days = new TreeSet<>();
                    for (int ago : entry.getValue()) {
                        days.add(LocalDate.now().minusDays(ago));
                    }
                    studyDays.put(Integer.parseInt(entry.getKey()), days);
                }
            }
        }

        Category category(int id) {
            for (Category category : categories) {
                if (category.id == id) {
                    return category;
                }
            }
            return null;
        }

        Plan plan(int id) {
            for (Plan plan : plans) {
                if (plan.id == id) {
                    return plan;
                }
            }
            return null;
        }

        JsonObject userByMobile(String mobile) {
            for (JsonObject user : users.values()) {
                if (user.has("mobile") && mobile.equals(user.get("mobile").getAsString())) {
                    return user;
                }
            }
            return null;
        }

        /** Whether code is the number's last code, issued within CAPTCHA_MILLIS; a matching code is used up. */
        boolean useCaptcha(String mobile, String code) {
            Captcha captcha = captchas.get(mobile);
            if (captcha == null || !captcha.code.equals(code)
                    || System.currentTimeMillis() - captcha.issued > CAPTCHA_MILLIS) {
                return false;
            }
            captchas.remove(mobile);
            return true;
        }

        Plan currentPlan(int userId) {
            Integer id = currentPlans.get(userId);
            return id == null ? null : plan(id);
        }

        boolean isVip(int userId) {
            JsonObject user = users.get(userId);
            JsonElement vipInfo = user == null ? null : user.get("vipInfo");
            return vipInfo != null && vipInfo.isJsonObject() && vipInfo.getAsJsonObject().has("isVip")
                    && vipInfo.getAsJsonObject().get("isVip").getAsBoolean();
        }

        int planLimit(int userId) {
            return isVip(userId) ? vipPlanLimit : planLimit;
        }
    }
}
