// Stand-in for the app's server: the real one is not to be had, so this loopback HTTP server answers the app's endpoints from an in-memory store seeded from seed.json.
package com.torvofen.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request in the app's BaseModle shape {"state":..,"stateInfo":..,"resInfo":..} with HTTP 200;
 * state 200 is success, 400 a record that does not exist (a plan call's user included), 401 a wrong password or SMS
 * code or a plan past the user's limit, 500 a missing or malformed parameter. Parameters are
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
    private static final Pattern MEDIA = Pattern.compile("/media/([A-Za-z0-9_.-]+)\\.mp4");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** length of every video file GET /media/<name>.mp4 serves */
    public static final int MEDIA_LENGTH = 300 * 1024;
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
        routes.put("/plan/list", this::planList);
        routes.put("/plan/detail", this::planDetail);
        routes.put("/plan/learning/partner", this::learningPartners);
        routes.put("/plan/remove", this::removePlan);
        routes.put("/study/calendar", this::studyCalendar);
        routes.put("/user/detail", this::userDetail);
        routes.put("/user/captcha/sms", this::sendSmsCaptcha);
        routes.put("/user/login", this::login);
        routes.put("/user/login/duia", this::loginByMobile);
        routes.put("/user/login/other", this::loginOther);
        routes.put("/user/bind", this::bindAccount);
        routes.put("/user/modify", this::modifyUser);
        routes.put("/file/upload/image", this::uploadImage);
        routes.put("/user/password/modify", this::changePassword);
        routes.put("/user/logout", this::logout);
        routes.put("/user/session/status", this::sessionStatus);
        routes.put("/course/random", this::randomCourses);
        routes.put("/carousel/list", this::carouselList);
        routes.put("/plan/recommend", this::recommendedPlans);
        routes.put("/course/list", this::courseList);
        routes.put("/notice/list", this::noticeList);
        routes.put("/notice/read", this::noticeRead);
        routes.put("/question/read", this::questionRead);
        routes.put("/course/play", this::videoCourseLectures);
        routes.put("/duiaApp/getCourseLectures", this::videoCourseLectures);
        routes.put("/duiaApp/getCourseConfigs", this::videoCourseConfigs);
        routes.put("/duiaApp/getTimestamp", this::videoTimestamp);
        routes.put("/duiaApp/getZixunCount", this::videoConsultCount);
        routes.put("/duiaApp/commitZixun", this::videoCommitConsult);
        routes.put("/statistics/collectFeedBack", this::videoComplaint);
        routes.put("/app/upload/video/history", this::videoUploadHistory);
        routes.put("/duiaApp/uploadVideoHistory", this::videoUploadHistory);
        routes.put("/app/down/video/history", this::videoDownloadHistory);
        routes.put("/duiaApp/downloadTakingHistory", this::videoDownloadHistory);
        routes.put("/getplayurl.php", this::videoPlayUrl);
        routes.put("/config/online", this::onlineConfig);
    }

    /** resInfo: [{id, categoryDesc, positions:[{id, categoryDesc}], industries:[{id, categoryDesc}]}] */
    private Reply planCategories(Request r) {
        return Reply.ok(store.categories);
    }

    /**
     * userId, directionId, positionId, industryId (optional). resInfo {id, exists}: a new plan's id; id 0 with
     * exists true for a duplicate of one of the user's plans, id 0 with exists false when no course fits; 400 for an
     * unknown user, 401 when the user holds as many plans as the limit allows.
     */
    private Reply createPlan(Request r) {
        int userId = r.intParam("userId");
        int directionId = r.intParam("directionId");
        int positionId = r.intParam("positionId");
        int industryId = r.intParam("industryId", 0);
        if (!store.users.containsKey(userId)) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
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
        Reply limit = validatePlan(r);
        if (!((Exists) limit.resInfo).exists) {
            return Reply.fail(REJECTED, limit.stateInfo);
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

    /** userId. resInfo {id, describe}; id 0 and describe "" when the user has no current plan; 400 for an unknown user. */
    private Reply getCurrentPlan(Request r) {
        if (!store.users.containsKey(r.intParam("userId"))) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        Plan plan = store.currentPlan(r.intParam("userId"));
        return Reply.ok(plan == null ? new CurrentPlan(0, "") : new CurrentPlan(plan.id, plan.describe));
    }

    /**
     * userId, currentTime (unused). resInfo {exists}: true while the user may add a plan (below the plan limit), else
     * stateInfo says the limit; 400 for an unknown user.
     */
    private Reply validatePlan(Request r) {
        int userId = r.intParam("userId");
        if (!store.users.containsKey(userId)) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        int count = 0;
        for (Plan plan : store.plans) {
            if (plan.userId == userId) {
                count++;
            }
        }
        Reply reply = Reply.ok(new Exists(count < store.planLimit(userId)));
        if (count >= store.planLimit(userId)) {
            reply.stateInfo = "最多只能添加" + store.planLimit(userId) + "个计划";
        }
        return reply;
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
     * userId, page (from 1), size. resInfo: that page of the user's plans, oldest first, as [{id, describe, state:
     * completed}]; 400 for an unknown user.
     */
    private Reply planList(Request r) {
        int userId = r.intParam("userId");
        if (!store.users.containsKey(userId)) {
            return Reply.fail(NOT_FOUND, "用户不存在");
        }
        int size = r.intParam("size", 20);
        List<PlanItem> items = new ArrayList<>();
        for (Plan plan : store.plans) {
            if (plan.userId == userId) {
                items.add(new PlanItem(plan.id, plan.describe, plan.completed));
            }
        }
        int from = Math.min(items.size(), Math.max(r.intParam("page", 1) - 1, 0) * size);
        return Reply.ok(new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
    }

    /**
     * planId, userId. resInfo {timeToday: minutes studied today, consecutiveDays (as /study/calendar), courses: the
     * plan's stages [{courseId, coverUrl, stageNO, courseTitle, percentage, lectureNO, studyDays, learningMethod}],
     * lecture: the one to resume in the first unfinished stage {lectureOrder, lectureTitle, lectureLength (s),
     * courseId, lectureId}}; 400 for no such plan of the user. Stages, lectures, progress and minutes come from the
     * seed's studyPlan.
     */
    private Reply planDetail(Request r) {
        Plan plan = store.plan(r.intParam("planId"));
        int userId = r.intParam("userId");
        if (plan == null || plan.userId != userId) {
            return Reply.fail(NOT_FOUND, "计划不存在");
        }
        JsonObject progress = member(member(store.studyPlan, "progress"), String.valueOf(userId));
        JsonObject detail = new JsonObject();
        JsonElement minutes = member(store.studyPlan, "minutesToday").get(String.valueOf(userId));
        detail.addProperty("timeToday", minutes == null ? 0 : minutes.getAsInt());
        detail.addProperty("consecutiveDays", ((Calendar) studyCalendar(r).resInfo).continuityDays);
        JsonArray courses = new JsonArray();
        for (Course course : store.courses) {
            int stageNO = plan.courseIds.indexOf(course.id) + 1;
            if (stageNO == 0) {
                continue;
            }
            JsonObject stage = member(member(store.studyPlan, "stages"), String.valueOf(course.id));
            JsonArray lectures = stage.has("lectures") ? stage.getAsJsonArray("lectures") : new JsonArray();
            int percentage = progress.has(String.valueOf(course.id)) ? progress.get(String.valueOf(course.id)).getAsInt() : 0;
            JsonObject item = new JsonObject();
            item.addProperty("courseId", course.id);
            item.addProperty("coverUrl", course.coverUrl);
            item.addProperty("stageNO", stageNO);
            item.addProperty("courseTitle", course.title);
            item.addProperty("percentage", percentage);
            item.addProperty("lectureNO", lectures.size());
            item.addProperty("studyDays", stage.has("studyDays") ? stage.get("studyDays").getAsInt() : 0);
            item.addProperty("learningMethod", stage.has("learningMethod") ? stage.get("learningMethod").getAsString() : "");
            courses.add(item);
            if (!detail.has("lecture") && percentage < 100 && lectures.size() > 0) {
                int order = Math.min(lectures.size() - 1, percentage * lectures.size() / 100);
                JsonObject lecture = lectures.get(order).getAsJsonObject().deepCopy();
                lecture.addProperty("lectureOrder", order + 1);
                lecture.addProperty("courseId", course.id);
                detail.add("lecture", lecture);
            }
        }
        detail.add("courses", courses);
        return Reply.ok(detail);
    }

    /**
     * planId, number. resInfo {partners: avatar URLs of up to number of the plan's learners, totalNumber: how many
     * users have a plan in the plan's direction}; 400 for no such plan.
     */
    private Reply learningPartners(Request r) {
        Plan plan = store.plan(r.intParam("planId"));
        if (plan == null) {
            return Reply.fail(NOT_FOUND, "计划不存在");
        }
        List<Integer> learners = new ArrayList<>();
        for (Plan other : store.plans) {
            if (other.directionId == plan.directionId && !learners.contains(other.userId)) {
                learners.add(other.userId);
            }
        }
        List<String> partners = new ArrayList<>();
        for (int userId : learners.subList(0, Math.min(learners.size(), r.intParam("number", 20)))) {
            JsonObject user = store.users.get(userId);
            partners.add(user != null && user.has("imgurl") ? user.get("imgurl").getAsString() : "");
        }
        return Reply.ok(new Partners(partners, learners.size()));
    }

    /** id (plan). Removes the plan, and with it its user's current plan if it was that; resInfo {exists: true}; 400 for no such plan. */
    private Reply removePlan(Request r) {
        Plan plan = store.plan(r.intParam("id"));
        if (plan == null) {
            return Reply.fail(NOT_FOUND, "计划不存在");
        }
        store.plans.remove(plan);
        store.currentPlans.remove(plan.userId, plan.id);
        return Reply.ok(new Exists(true));
    }

    /** The object under key in o; an empty one when there is none. */
    private static JsonObject member(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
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

    /**
     * mobile, captcha (an SMS code of the number), password (6 or more characters), type and id (a third-party
     * account), nickName and url (avatar), both optional. Finds the user of that number, else creates one with that
     * password, name and avatar, binds the account to the user and signs the user in; resInfo: the user as a
     * sign-in answers it; 401 for a wrong or old code.
     */
    private Reply bindAccount(Request r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        PlatformAccount account = new PlatformAccount();
        account.type = r.intParam("type");
        account.id = r.param("id");
        if (password.length() < 6) {
            throw new BadParam("密码不能少于6位");
        }
        if (!store.useCaptcha(mobile, r.param("captcha"))) {
            return Reply.fail(REJECTED, "验证码错误或已过期");
        }
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            int id = 1;
            for (int known : store.users.keySet()) {
                id = Math.max(id, known + 1);
            }
            user = new JsonObject();
            for (String field : USER_FIELDS) {
                user.addProperty(field, r.params.getOrDefault(field, ""));
            }
            user.addProperty("imgurl", r.params.getOrDefault("url", ""));
            user.addProperty("id", id);
            user.addProperty("mobile", mobile);
            user.addProperty("password", password);
            store.users.put(id, user);
        }
        account.userId = user.get("id").getAsInt();
        store.platformAccounts.add(account);
        return Reply.ok(signIn(user));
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

    /**
     * page (from 1), size, userId. resInfo: that page of the user's notices, newest first, [] past the last page;
     * a notice's content (a page name in the seed) becomes the URL GET /h5/<name>.html serves.
     */
    private Reply noticeList(Request r) {
        int page = r.intParam("page");
        int size = r.intParam("size");
        int userId = r.intParam("userId");
        if (page < 1 || size < 1) {
            throw new BadParam("参数page和size须大于0");
        }
        List<Notice> notices = new ArrayList<>();
        for (Notice notice : store.notices) {
            if (notice.userId == userId) {
                notices.add(notice);
            }
        }
        notices.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Notice> answer = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(notices.size(), page * size); i++) {
            answer.add(notices.get(i).withPageUrl(baseUrl()));
        }
        return Reply.ok(answer);
    }

    /** id. Marks the notice read; resInfo {result: true}; 400 for an unknown notice. */
    private Reply noticeRead(Request r) {
        int id = r.intParam("id");
        for (Notice notice : store.notices) {
            if (notice.id == id) {
                notice.read = true;
                return Reply.ok(new NoticeRead(true));
            }
        }
        return Reply.fail(NOT_FOUND, "通知不存在");
    }

    /** userId, lastReadTime (epoch ms). resInfo {unRead}: whether a teacher answered the user after lastReadTime. */
    private Reply questionRead(Request r) {
        int userId = r.intParam("userId");
        long lastReadTime;
        try {
            lastReadTime = Long.parseLong(r.param("lastReadTime").trim());
        } catch (NumberFormatException e) {
            throw new BadParam("参数lastReadTime不是整数");
        }
        boolean unRead = false;
        for (Answer answer : store.answers) {
            if (answer.userId == userId && answer.answerTime > lastReadTime) {
                unRead = true;
            }
        }
        return Reply.ok(new QuestionRead(unRead));
    }

    /** A notice to one user; read once /notice/read was called for it. */
    static class Notice {
        int id;
        int userId;
        String title;
        String imgUrl;
        String content;
        /** the text its page shows */
        String text;
        long createTime;
        boolean read;

        /** A copy whose content is the URL of its page on this server. */
        Notice withPageUrl(String baseUrl) {
            Notice notice = GSON.fromJson(GSON.toJson(this), Notice.class);
            notice.content = baseUrl + "h5/" + content + ".html";
            return notice;
        }
    }

    /** A user's question on a lecture, asked at askTime, and the teacher's answer at answerTime (epoch ms). */
    static class Answer {
        int userId;
        int lectureId;
        String question;
        String teacher;
        String answer;
        long askTime;
        long answerTime;
    }

    /** A user's coupon: amount yuan off, valid until expireTime (epoch ms). */
    static class Coupon {
        int userId;
        String name;
        int amount;
        long expireTime;
    }

    /** A user's order of amount yuan, made at createTime (epoch ms). */
    static class Order {
        int userId;
        String orderNo;
        String title;
        int amount;
        String state;
        long createTime;
    }

    static class NoticeRead {
        boolean result;

        NoticeRead(boolean result) {
            this.result = result;
        }
    }

    static class QuestionRead {
        boolean unRead;

        QuestionRead(boolean unRead) {
            this.unRead = unRead;
        }
    }

    /**
     * ids: the comma list of the courses shown ("" or absent for none). resInfo [{id, title, coverUrl}]: up to
     * home.randomBatch courses in random order, none of the ids sent (any course when every one was sent).
     */
    private Reply randomCourses(Request r) {
        List<Integer> shown = new ArrayList<>();
        for (String id : r.params.getOrDefault("ids", "").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    shown.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new BadParam("参数ids不是整数列表");
                }
            }
        }
        List<Course> candidates = new ArrayList<>();
        for (Course course : store.courses) {
            if (!shown.contains(course.id)) {
                candidates.add(course);
            }
        }
        if (candidates.isEmpty()) {
            candidates.addAll(store.courses);
        }
        java.util.Collections.shuffle(candidates, store.random);
        JsonArray batch = new JsonArray();
        for (Course course : candidates.subList(0, Math.min(store.home.get("randomBatch").getAsInt(), candidates.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", course.id);
            item.addProperty("title", course.title);
            item.addProperty("coverUrl", course.coverUrl);
            batch.add(item);
        }
        return Reply.ok(batch);
    }

    /** resInfo [{imgurl}]: home.carousels, each imgurl made absolute against this server. */
    private Reply carouselList(Request r) {
        JsonArray carousels = new JsonArray();
        for (JsonElement seeded : store.home.getAsJsonArray("carousels")) {
            JsonObject carousel = seeded.getAsJsonObject().deepCopy();
            String imgurl = carousel.get("imgurl").getAsString();
            carousel.addProperty("imgurl", imgurl.startsWith("http") ? imgurl : baseUrl() + imgurl);
            carousels.add(carousel);
        }
        return Reply.ok(carousels);
    }

    /** number. resInfo [{describe, directionId, industryId, positionId}]: the first number of home.recommendedPlans. */
    private Reply recommendedPlans(Request r) {
        int number = r.intParam("number");
        JsonArray plans = new JsonArray();
        for (JsonElement plan : store.home.getAsJsonArray("recommendedPlans")) {
            if (plans.size() < number) {
                plans.add(plan.deepCopy());
            }
        }
        return Reply.ok(plans);
    }

    /**
     * directionId, positionId or industryId, page (from 1), size, userId (optional). resInfo [{id, title, coverUrl,
     * courseStuNum, progress}]: that page of the direction's courses for the position (else the industry);
     * progress is the user's percentage from studyPlan.progress, 0 without a user.
     */
    private Reply courseList(Request r) {
        int directionId = r.intParam("directionId");
        int positionId = r.intParam("positionId", 0);
        int industryId = r.intParam("industryId", 0);
        int page = r.intParam("page");
        int size = r.intParam("size");
        if (page < 1 || size < 1) {
            throw new BadParam("参数page或size无效");
        }
        JsonObject progress = member(member(store.studyPlan, "progress"), String.valueOf(r.intParam("userId", 0)));
        List<Course> matching = new ArrayList<>();
        for (Course course : store.courses) {
            if (course.directionId == directionId && (r.params.containsKey("positionId")
                    ? course.positionIds.contains(positionId) : course.industryIds.contains(industryId))) {
                matching.add(course);
            }
        }
        JsonArray courses = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
            Course course = matching.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", course.id);
            item.addProperty("title", course.title);
            item.addProperty("coverUrl", course.coverUrl);
            item.addProperty("courseStuNum", course.courseStuNum);
            item.addProperty("progress", progress.has(String.valueOf(course.id)) ? progress.get(String.valueOf(course.id)).getAsInt() : 0);
            courses.add(item);
        }
        return Reply.ok(courses);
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

    /**
     * GET /h5/<name>.html: the page rendered from the store for its query; 400 for a missing or malformed parameter,
     * 404 for a plan that is not the user's or a shared lecture the course does not hold. A page the store holds nothing for (vip_open, qq_chat, userTcp) is a plain
     * page naming itself: no purchase and no chat happen there.
     */
    private void h5Page(HttpExchange exchange, String name) throws IOException {
        int status = 200;
        String body;
        try {
            Request r = new Request(exchange);
            synchronized (store) {
                body = h5Body(name, r);
            }
            if (body == null) {
                status = 404;
                body = "<p>页面不存在</p>";
            }
        } catch (BadParam e) {
            status = 400;
            body = "<p>" + esc(e.getMessage()) + "</p>";
        }
        send(exchange, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + name + "</title></head><body>" + body + "</body></html>");
    }

    /** The body of page name for the request's query; null for a plan report or shared lecture the store does not hold. */
    private String h5Body(String name, Request r) {
        switch (name) {
            case "course_category":
                return categoryLinks();
            case "question_list":
                int userId = r.intParam("userId");
                return questions(a -> a.userId == userId);
            case "answer_question":
                int lectureId = r.intParam("lectureId");
                return questions(a -> a.lectureId == lectureId);
            case "coupon_list":
                return coupons(r.intParam("userId"));
            case "order_manage":
                return orders(r.intParam("userId"));
            case "plan_completed":
                return planReport(r.intParam("userId"), r.intParam("planId"));
            case "share_lecture":
                return sharedLecture(r.intParam("courseId"), r.intParam("lectureId"));
            default:
                break;
        }
        for (Notice notice : store.notices) {
            if (name.equals(notice.content)) {
                return "<h1>" + esc(notice.title) + "</h1><p>" + esc(notice.text) + "</p>";
            }
        }
        for (JsonElement element : store.home.getAsJsonArray("carousels")) {
            JsonObject carousel = element.getAsJsonObject();
            if (("h5/" + name + ".html").equals(carousel.get("imgurl").getAsString()) && carousel.has("title")) {
                return "<h1>" + esc(carousel.get("title").getAsString()) + "</h1><p>"
                        + esc(carousel.get("text").getAsString()) + "</p>";
            }
        }
        return "<h1>" + name + "</h1>";
    }

    /** A shared lecture: its course's title and the lecture's name; null for a lecture the course does not hold. */
    private String sharedLecture(int courseId, int lectureId) {
        for (JsonElement element : store.video.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (course.getAsJsonObject("course").get("id").getAsInt() != courseId) {
                continue;
            }
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                for (JsonElement item : chapter.getAsJsonObject().getAsJsonArray("lectures")) {
                    if (item.getAsJsonObject().get("id").getAsInt() == lectureId) {
                        return "<h1>" + esc(course.getAsJsonObject("course").get("title").getAsString()) + "</h1><p>"
                                + esc(item.getAsJsonObject().get("lectureName").getAsString()) + "</p>";
                    }
                }
            }
        }
        return null;
    }

    /** One link a direction's position and industry, carrying directionId with positionId or industryId. */
    private String categoryLinks() {
        StringBuilder html = new StringBuilder("<h1>课程分类</h1>");
        for (Category category : store.categories) {
            html.append("<h2>").append(esc(category.categoryDesc)).append("</h2><p>");
            for (Item position : category.positions) {
                html.append("<a href=\"?directionId=").append(category.id).append("&positionId=").append(position.id)
                        .append("\">").append(esc(position.categoryDesc)).append("</a> ");
            }
            for (Item industry : category.industries) {
                html.append("<a href=\"?directionId=").append(category.id).append("&industryId=").append(industry.id)
                        .append("\">").append(esc(industry.categoryDesc)).append("</a> ");
            }
            html.append("</p>");
        }
        return html.toString();
    }

    private String coupons(int userId) {
        List<String> items = new ArrayList<>();
        for (Coupon coupon : store.coupons) {
            if (coupon.userId == userId) {
                items.add(esc(coupon.name) + " ¥" + coupon.amount + " 有效期至" + time(coupon.expireTime));
            }
        }
        return list("优惠券", items, "暂无优惠券");
    }

    private String orders(int userId) {
        List<String> items = new ArrayList<>();
        for (Order order : store.orders) {
            if (order.userId == userId) {
                items.add(esc(order.orderNo + " " + order.title) + " ¥" + order.amount + " " + esc(order.state) + " "
                        + time(order.createTime));
            }
        }
        return list("订单管理", items, "暂无订单");
    }

    /** The questions that match, each with its teacher's answer and both times. */
    private String questions(Predicate<Answer> match) {
        List<String> items = new ArrayList<>();
        for (Answer a : store.answers) {
            if (match.test(a)) {
                items.add("<p>问：" + esc(a.question) + "（" + time(a.askTime) + "）</p><p>" + esc(a.teacher) + "答："
                        + esc(a.answer) + "（" + time(a.answerTime) + "）</p>");
            }
        }
        return list("老师答疑", items, "暂无提问");
    }

    /** The plan's name, its courses and the user's progress in each; null for a plan that is not the user's. */
    private String planReport(int userId, int planId) {
        Plan plan = store.plan(planId);
        if (plan == null || plan.userId != userId) {
            return null;
        }
        JsonObject progress = member(member(store.studyPlan, "progress"), String.valueOf(userId));
        List<String> items = new ArrayList<>();
        for (Course course : store.courses) {
            if (plan.courseIds.contains(course.id)) {
                JsonElement percentage = progress.get(String.valueOf(course.id));
                items.add(esc(course.title) + " 已学" + (percentage == null ? 0 : percentage.getAsInt()) + "%");
            }
        }
        return list(esc(plan.describe), items, "暂无课程");
    }

    /** A heading and the items (HTML) as a list; the empty text without items. */
    private static String list(String heading, List<String> items, String empty) {
        return "<h1>" + heading + "</h1>"
                + (items.isEmpty() ? "<p>" + empty + "</p>" : "<ul><li>" + String.join("</li><li>", items) + "</li></ul>");
    }

    private static String time(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(millis));
    }

    private static String esc(String text) {
        return text == null ? ""
                : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The bytes of video file name: MEDIA_LENGTH bytes, the same for the same name on every run. */
    public static byte[] mediaBytes(String name) {
        byte[] bytes = new byte[MEDIA_LENGTH];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /**
     * GET /media/<name>.mp4: the video file's bytes (video/mp4, with Content-Length). A Range header
     * "bytes=from-[to]" gets 206 with that part and Content-Range; a range starting past the end gets 416.
     */
    private void media(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = mediaBytes(name);
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m == null || !m.matches()) {
            send(exchange, 200, "video/mp4", bytes);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from >= bytes.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(exchange, 206, "video/mp4", Arrays.copyOfRange(bytes, from, to + 1));
    }

    // ---- the video module's endpoints (its envelope: state 0 success, -1 failure with stateInfo) ----

    private static Reply videoOk(Object resInfo) {
        Reply reply = Reply.ok(resInfo);
        reply.state = 0;
        return reply;
    }

    /** The object the store keeps under name among the video data, created empty when absent. */
    private JsonObject videoTable(String name) {
        if (!store.video.has(name)) {
            store.video.add(name, new JsonObject());
        }
        return store.video.getAsJsonObject(name);
    }

    /**
     * courseId. resInfo {course, chapters: [{id, chapterName, lectures}], lectures: every chapter's lectures in order};
     * a lecture's lectureHandoutsUrl (a file name in the seed) becomes the URL GET /upload/<name> serves, a one-page PDF.
     * -1 for an unknown course.
     */
    private Reply videoCourseLectures(Request r) {
        int courseId = r.intParam("courseId");
        for (JsonElement element : store.video.getAsJsonArray("courses")) {
            JsonObject answer = element.getAsJsonObject().deepCopy();
            if (answer.getAsJsonObject("course").get("id").getAsInt() != courseId) {
                continue;
            }
            JsonArray lectures = new JsonArray();
            for (JsonElement chapter : answer.getAsJsonArray("chapters")) {
                for (JsonElement item : chapter.getAsJsonObject().getAsJsonArray("lectures")) {
                    JsonObject lecture = item.getAsJsonObject();
                    String handout = lecture.get("lectureHandoutsUrl").getAsString();
                    store.uploads.putIfAbsent(handout, handoutPdf("Handout " + lecture.get("id").getAsInt()));
                    lecture.addProperty("lectureHandoutsUrl", baseUrl() + "upload/" + handout);
                    lectures.add(lecture);
                }
            }
            answer.add("lectures", lectures);
            return videoOk(answer);
        }
        return Reply.fail(-1, "课程不存在");
    }

    /** A valid one-page PDF showing text (ASCII). */
    static byte[] handoutPdf(String text) {
        String stream = "BT /F1 18 Tf 40 100 Td (" + text + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + stream.length() + ">>\nstream\n" + stream + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * appType, skuId (both unused). resInfo: the player's navigator and function entries [{classify, content, type,
     * orderNum}]; the content of a classify-2 entry (a path of this server) becomes its URL.
     */
    private Reply videoCourseConfigs(Request r) {
        JsonArray configs = store.video.getAsJsonArray("configs").deepCopy();
        for (JsonElement element : configs) {
            JsonObject config = element.getAsJsonObject();
            if (config.get("classify").getAsInt() == 2) {
                config.addProperty("content", baseUrl() + config.get("content").getAsString());
            }
        }
        return videoOk(configs);
    }

    /** resInfo {key: value}: the online-config settings (the video data's onlineConfig), a page name (h5/...) as its URL here. */
    private Reply onlineConfig(Request r) {
        JsonObject settings = videoTable("onlineConfig").deepCopy();
        for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
            if (entry.getValue().getAsString().startsWith("h5/")) {
                entry.setValue(new JsonPrimitive(baseUrl() + entry.getValue().getAsString()));
            }
        }
        return Reply.ok(settings);
    }

    /** resInfo {timestamp}: the server's time, epoch ms. */
    private Reply videoTimestamp(Request r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", System.currentTimeMillis());
        return videoOk(answer);
    }

    /** courseId. resInfo {count}: how often the course's advisers were consulted. */
    private Reply videoConsultCount(Request r) {
        JsonElement count = videoTable("consults").get(String.valueOf(r.intParam("courseId")));
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count == null ? 0 : count.getAsInt());
        return videoOk(answer);
    }

    /** courseId. Counts one more consultation of the course; resInfo {count}. */
    private Reply videoCommitConsult(Request r) {
        String courseId = String.valueOf(r.intParam("courseId"));
        JsonElement count = videoTable("consults").get(courseId);
        videoTable("consults").addProperty(courseId, count == null ? 1 : count.getAsInt() + 1);
        return videoConsultCount(r);
    }

    /**
     * appType, skuId, courseId, userId, classify, type (1 or 2), content (1-500 characters), platform, version,
     * modelNo, system, mobile (may be empty). Keeps the complaint; -1 for an empty or too long content.
     */
    private Reply videoComplaint(Request r) {
        String content = r.params.getOrDefault("content", "");
        if (content.trim().isEmpty() || content.length() > 500) {
            return Reply.fail(-1, "反馈内容需为1-500字");
        }
        JsonObject complaints = videoTable("complaints");
        complaints.add(String.valueOf(complaints.size() + 1), GSON.toJsonTree(r.params));
        return videoOk(new JsonObject());
    }

    /**
     * userId, userTakings: a JSON array of {courseId, lectureId, appType, timeProgress, progress, isFinish}. Keeps each
     * as the user's record of that lecture (replacing an older one), stamped with updateTime (server ms).
     */
    private Reply videoUploadHistory(Request r) {
        int userId = r.intParam("userId");
        JsonArray takings;
        try {
            takings = GSON.fromJson(r.param("userTakings"), JsonArray.class);
        } catch (RuntimeException e) {
            throw new BadParam("参数userTakings不是JSON数组");
        }
        for (JsonElement element : takings) {
            JsonObject taking = element.getAsJsonObject();
            taking.addProperty("userId", userId);
            taking.addProperty("updateTime", System.currentTimeMillis());
            videoTable("history").add(userId + ":" + taking.get("lectureId").getAsInt(), taking);
        }
        return videoOk(new JsonObject());
    }

    /**
     * courseIds ("1,4,"), userId, synchronousTime (ms), type (3: records updated after synchronousTime, else all).
     * resInfo: the user's records of those courses, as uploaded plus updateTime.
     */
    private Reply videoDownloadHistory(Request r) {
        int userId = r.intParam("userId");
        List<String> courseIds = Arrays.asList(r.params.getOrDefault("courseIds", "").split(","));
        long since;
        try {
            since = r.intParam("type") == 3 ? Long.parseLong(r.param("synchronousTime").trim()) : Long.MIN_VALUE;
        } catch (NumberFormatException e) {
            throw new BadParam("参数synchronousTime不是整数");
        }
        JsonArray records = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : videoTable("history").entrySet()) {
            JsonObject record = entry.getValue().getAsJsonObject();
            if (record.get("userId").getAsInt() == userId && courseIds.contains(record.get("courseId").getAsString())
                    && record.get("updateTime").getAsLong() > since) {
                records.add(record);
            }
        }
        return videoOk(records);
    }

    /**
     * user, video (a lecture's lsVideoId), vtype, ts, sign (not checked). Answers in the cloud's own shape {code 0,
     * data: {video_list: {video_2: {main_url}}}}, main_url the base64 of <server>media/<video>.mp4; code 10001 without
     * a video.
     */
    private Reply videoPlayUrl(Request r) {
        PlayUrl answer = new PlayUrl();
        String video = r.params.get("video");
        if (video == null || video.isEmpty()) {
            answer.code = 10001;
            return answer;
        }
        JsonObject url = new JsonObject();
        url.addProperty("main_url", Base64.getEncoder().encodeToString(
                (baseUrl() + "media/" + video + ".mp4").getBytes(StandardCharsets.UTF_8)));
        JsonObject list = new JsonObject();
        list.add("video_2", url);
        answer.data = new JsonObject();
        answer.data.add("video_list", list);
        return answer;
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
            Matcher media = MEDIA.matcher(path);
            Endpoint endpoint = routes.get(path);
            if (page.matches() && "GET".equals(exchange.getRequestMethod())) {
                h5Page(exchange, page.group(1));
            } else if (media.matches() && "GET".equals(exchange.getRequestMethod())) {
                media(exchange, media.group(1));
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

    static class PlanItem {
        int id;
        String describe;
        boolean state;

        PlanItem(int id, String describe, boolean state) {
            this.id = id;
            this.describe = describe;
            this.state = state;
        }
    }

    static class Partners {
        List<String> partners;
        int totalNumber;

        Partners(List<String> partners, int totalNumber) {
            this.partners = partners;
            this.totalNumber = totalNumber;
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

    /** The cloud play-URL answer: Gson writes this subclass's fields besides the (empty) envelope's. */
    static class PlayUrl extends Reply {
        int code;
        JsonObject data;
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
        /** notices [{id, userId, title, imgUrl, content (an H5 page name), text, createTime}] */
        List<Notice> notices;
        /** questions and teachers' answers [{userId, lectureId, question, teacher, answer, askTime, answerTime}] */
        List<Answer> questionAnswers;
        List<Coupon> coupons;
        List<Order> orders;
        /** the video module's data: courses [{course, chapters}], configs, consults {courseId: count},
         *  onlineConfig {key: value} (the settings of the online-config module) */
        JsonObject video;
        /** plan pages: stages {courseId: {studyDays, learningMethod, lectures [{lectureId, lectureTitle, lectureLength}]}},
         *  progress {userId: {courseId: percentage}}, minutesToday {userId: minutes} */
        JsonObject studyPlan;
        /** home page data: randomBatch (courses a /course/random batch), carousels [{imgurl, title, text}],
         *  recommendedPlans [{describe, directionId, industryId, positionId}] */
        JsonObject home;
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
        final List<Notice> notices;
        final List<Answer> answers;
        final List<Coupon> coupons;
        final List<Order> orders;
        /** the seed's video data, plus consults, complaints and watch history as they come in */
        final JsonObject video;
        /** the seed's plan-page data (Seed.studyPlan) */
        final JsonObject studyPlan;
        /** the seed's home page data (Seed.home) */
        final JsonObject home;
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
            notices = seed.notices != null ? seed.notices : new ArrayList<>();
            answers = seed.questionAnswers != null ? seed.questionAnswers : new ArrayList<>();
            coupons = seed.coupons != null ? seed.coupons : new ArrayList<>();
            orders = seed.orders != null ? seed.orders : new ArrayList<>();
            video = seed.video != null ? seed.video : new JsonObject();
            studyPlan = seed.studyPlan != null ? seed.studyPlan : new JsonObject();
            home = seed.home;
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
