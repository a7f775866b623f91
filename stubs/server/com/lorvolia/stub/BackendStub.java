/*
 * Stand-in for the app's backend (the /api/v2 service behind the placeholder hosts), which cannot be had here.
 * A small working replacement: plain JDK com.sun.net.httpserver, in memory, only the endpoints the app calls.
 * Sign-in (e-mail code, passcode, display key) is a plain stand-in that lets the code run: codes are issued here
 * and read by the caller through sentCodes (as from an inbox). Payment is never confirmed here: an order ends
 * paid only when a test's own call (markPaid) says so, and Pro is granted only then or by grantPro.
 * The guardian's side of friend supervision (accepting an invite, reading unlock codes) is driven by tests.
 */
package com.lorvolia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {

    public static class User {
        public String id, name, email = "", avatar = "", signature = "", shiningMoment = "", displayKey;
        public int avgDurationMin, postIntercept = 1;
        public boolean pro;
        public String proType = "NONE";
        /** Epoch seconds, as the app reads it; lifetime Pro carries the far date the app takes for "终身有效". */
        public long validTimestamp;
        public String guardianStatus = "none", guardianName = "", inviteToken = "";
        public long unbindAvailableAt;
        public final List<JSONObject> events = new ArrayList<>();
    }

    public static class Order {
        public String no, userId, planCode, status = "pending";
        public long createdAt;
    }

    public final HttpServer server;
    public final String base;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> instances = new ConcurrentHashMap<>();
    /** The last code sent to each e-mail address, as the mailbox would show it. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The last unlock code sent to each user's guardian. */
    public final Map<String, String> guardianCodes = new ConcurrentHashMap<>();
    public final Map<String, String[]> unlockRequests = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String[]> links = new ConcurrentHashMap<>();
    public final List<String> quotes = new ArrayList<>(List.of("专注当下，少刷一分钟，多活一分钟。", "放下手机，看看窗外。", "自律给我自由。"));
    public final List<String> reasons = new ArrayList<>(List.of("回复消息", "查资料", "工作需要", "只是无聊"));
    /** The latest release the server announces (the app is version code 40). */
    public volatile int versionCode = 40;
    public volatile String versionName = "3.8.2";
    public volatile int homeCalls;
    public final List<String> feedbackMessages = new ArrayList<>(List.of("又守住了一次，真棒！", "每一次放下，都是一次成长。"));
    /** Added to the clock, so tests can let time pass (e.g. the 24-hour unbind wait). */
    public volatile long clockOffsetMs;
    public static final long LIFETIME = 3276729600L;
    public final Random random = new Random();

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** A test's own call: the order was paid, so the user becomes Pro for the plan's period. */
    public void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        order.status = "grant_success";
        grantPro(users.get(order.userId), order.planCode.equals("lifetime") ? 0 : 30);
    }

    /** A test's own call: grant Pro for the given days (0 = lifetime). */
    public void grantPro(User user, int days) {
        user.pro = true;
        user.proType = days == 0 ? "LIFETIME" : "MONTHLY";
        user.validTimestamp = days == 0 ? LIFETIME : now() / 1000 + days * 86400L;
    }

    /** The guardian opens the invite link and accepts it; the link is used up. False when no pending invite has the token. */
    public boolean acceptInvite(String inviteToken, String guardianName) {
        for (User u : users.values()) {
            if (!inviteToken.isEmpty() && inviteToken.equals(u.inviteToken) && u.guardianStatus.equals("pending")) {
                u.guardianStatus = "active";
                u.guardianName = guardianName;
                u.inviteToken = "";
                return true;
            }
        }
        return false;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) if (email.equals(u.email)) return u;
        return null;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
                return;
            }
            if (path.equals("/") && type.startsWith("multipart/form-data")) {
                qiniuUpload(ex, type, body);
                return;
            }
            if (path.equals("/guardian/accept")) {
                boolean accepted = acceptInvite(q.getOrDefault("invite", ""), q.getOrDefault("name", "监督人"));
                send(ex, accepted ? 200 : 404, (accepted ? "已接受监督邀请" : "邀请无效或已失效").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                return;
            }
            if (path.equals("/report") || path.equals("/export")) {
                String[] link = links.get(q.getOrDefault("token", ""));
                if (link == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    User u = users.get(link[0]);
                    send(ex, 200, path.equals("/report") ? reportPage(u, Integer.parseInt(link[1])) : exportCsv(u), path.equals("/report") ? "text/html; charset=utf-8" : "text/csv; charset=utf-8");
                }
                return;
            }
            switch (path) {
                case "/api/v2/email/send-code": {
                    String email = form.getOrDefault("email", "");
                    if (!email.contains("@")) {
                        json(ex, 400, fail("邮箱格式不正确"));
                        return;
                    }
                    String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                    sentCodes.put(email, code);
                    json(ex, 200, ok(null).put("message", "验证码已发送"));
                    return;
                }
                case "/api/v2/auth/login": {
                    User u;
                    if ("1".equals(form.get("type"))) {
                        u = null;
                        for (User x : users.values()) if (x.displayKey.equals(form.getOrDefault("passcode", ""))) u = x;
                        if (u == null) {
                            json(ex, 400, fail("口令不存在或已失效"));
                            return;
                        }
                    } else {
                        String email = form.getOrDefault("email", "");
                        String code = sentCodes.get(email);
                        if (code == null || !code.equals(form.get("code"))) {
                            json(ex, 400, fail("验证码错误或已过期"));
                            return;
                        }
                        sentCodes.remove(email);
                        u = userByEmail(email);
                        if (u == null) {
                            u = newUser(form.getOrDefault("nickname", "轻变用户"));
                            u.email = email;
                        }
                    }
                    String instanceId = "ins-" + Long.toHexString(random.nextLong());
                    instances.put(instanceId, u.id);
                    json(ex, 200, ok(new JSONObject().put("access_token", "at-" + Long.toHexString(random.nextLong())).put("refresh_token", "rt-" + Long.toHexString(random.nextLong())).put("instance_id", instanceId).put("user_info", userInfo(u))));
                    return;
                }
                case "/api/v2/home": {
                    homeCalls++;
                    JSONArray weeks = new JSONArray(), reasonList = new JSONArray();
                    for (int i = 0; i < reasons.size(); i++) reasonList.put(new JSONObject().put("code", i + 1).put("label", reasons.get(i)));
                    for (int i = 0; i < 4; i++) {
                        weeks.put(new JSONObject().put("label", i == 0 ? "本周" : i == 1 ? "上周" : i + "周前").put("range", weekRange(i)).put("week_index", i));
                    }
                    json(ex, 200, ok(new JSONObject().put("quotes", new JSONArray(quotes)).put("reasons", reasonList).put("week_options", weeks).put("feedback_messages", new JSONArray(feedbackMessages))
                            .put("version_info", new JSONObject().put("version_code", versionCode).put("version_name", versionName).put("update_log", "").put("official_url", base + "/").put("store_url", "").put("update_log_url", "").put("force_update", false))));
                    return;
                }
                default:
                    break;
            }
            // Everything below belongs to a signed-in user, known by the X-Instance-Id header.
            String userId = instances.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Instance-Id")));
            User u = userId == null ? null : users.get(userId);
            if (u == null && !path.equals("/api/v2/pro/plans")) { // the plans show before login too
                json(ex, 401, fail("登录已失效"));
                return;
            }
            switch (path) {
                case "/api/v2/user/info":
                    json(ex, 200, ok(new JSONObject().put("user_info", userInfo(u))));
                    return;
                case "/api/v2/user/update":
                    if (form.containsKey("nickname")) u.name = form.get("nickname");
                    if (form.containsKey("avatar")) u.avatar = form.get("avatar");
                    if (form.containsKey("signature")) u.signature = form.get("signature");
                    if (form.containsKey("shining_moment")) u.shiningMoment = form.get("shining_moment");
                    // An unset duration comes as "".
                    if (form.containsKey("avg_duration_min")) u.avgDurationMin = form.get("avg_duration_min").isEmpty() ? 0 : Integer.parseInt(form.get("avg_duration_min"));
                    json(ex, 200, ok(new JSONObject().put("user_info", userInfo(u))));
                    return;
                case "/api/v2/user/userconfig":
                    u.postIntercept = Integer.parseInt(form.getOrDefault("post_intercept", "1"));
                    json(ex, 200, ok(null));
                    return;
                case "/api/v2/user/bind-email": {
                    String email = form.getOrDefault("email", "");
                    String code = sentCodes.get(email);
                    if (code == null || !code.equals(form.get("code"))) {
                        json(ex, 400, fail("验证码错误或已过期"));
                        return;
                    }
                    sentCodes.remove(email);
                    u.email = email;
                    json(ex, 200, ok(new JSONObject().put("user_info", userInfo(u))));
                    return;
                }
                case "/api/v2/report": {
                    if (!capabilities(u).getBoolean("upload_intercepted_data")) {
                        json(ex, 403, fail("云端同步为 Pro 功能").put("code", "PRO_REQUIRED"));
                        return;
                    }
                    JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    JSONArray events = report.getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) u.events.add(events.getJSONObject(i));
                    json(ex, 200, ok(new JSONObject().put("received", events.length())));
                    return;
                }
                case "/api/v2/stats":
                    json(ex, 200, stats(u, q.getOrDefault("range", weekRange(0)), q.getOrDefault("package_name", "")));
                    return;
                case "/api/v2/behavior-report": // the behaviour report screen's figures (BehaviorReportPresenter.load)
                    json(ex, 200, ok(behaviorReport(u, -Integer.parseInt(q.getOrDefault("week_offset", "0")))));
                    return;
                case "/api/v2/share-token":
                case "/api/v2/export/stat-event-log": {
                    String token = Long.toHexString(random.nextLong());
                    boolean report = path.endsWith("share-token");
                    links.put(token, new String[]{u.id, report ? String.valueOf(-Integer.parseInt(q.getOrDefault("week_offset", "0"))) : "0"});
                    json(ex, 200, ok(new JSONObject().put("token", token).put("url", base + (report ? "/report" : "/export") + "?token=" + token)));
                    return;
                }
                case "/api/v2/qiniu/token": {
                    String key = "avatar/" + u.id + "/" + Long.toHexString(random.nextLong()) + ".jpg";
                    // A Qiniu upload token is the access key, an HMAC-SHA1 signature of the policy
                    // and the policy, joined by colons; here "stub" takes the access key's place
                    // and the middle part is random, so no real Qiniu upload would accept it.
                    String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().put("scope", "avatars:" + key).put("deadline", now() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
                    json(ex, 200, ok(new JSONObject().put("token", "stub:" + Long.toHexString(random.nextLong()) + ":" + policy).put("domain", base + "/files").put("key", key)));
                    return;
                }
                case "/api/v2/guardian/status":
                    json(ex, 200, ok(guardian(u)));
                    return;
                case "/api/v2/guardian/invite":
                    if (u.guardianStatus.equals("active") || u.guardianStatus.equals("unbind_pending")) {
                        json(ex, 400, fail("已有监督人"));
                        return;
                    }
                    u.guardianStatus = "pending";
                    u.inviteToken = Long.toHexString(random.nextLong());
                    json(ex, 200, ok(guardian(u)));
                    return;
                case "/api/v2/guardian/unbind/request":
                    if (!u.guardianStatus.equals("active")) {
                        json(ex, 400, fail("当前没有可解除的监督"));
                        return;
                    }
                    u.guardianStatus = "unbind_pending";
                    u.unbindAvailableAt = now() + 86400000L;
                    json(ex, 200, ok(guardian(u)));
                    return;
                case "/api/v2/guardian/unbind/confirm":
                    if (!u.guardianStatus.equals("unbind_pending") || now() < u.unbindAvailableAt) {
                        json(ex, 400, fail("解除申请需等待 24 小时后才能确认"));
                        return;
                    }
                    u.guardianStatus = "none";
                    u.guardianName = "";
                    u.unbindAvailableAt = 0;
                    json(ex, 200, ok(guardian(u)));
                    return;
                case "/api/v2/guardian/unbind/cancel":
                    if (!u.guardianStatus.equals("unbind_pending")) {
                        json(ex, 400, fail("没有进行中的解除申请"));
                        return;
                    }
                    u.guardianStatus = "active";
                    u.unbindAvailableAt = 0;
                    json(ex, 200, ok(guardian(u)));
                    return;
                case "/api/v2/guardian/unlock/request": {
                    if (!u.guardianStatus.equals("active") && !u.guardianStatus.equals("unbind_pending")) {
                        json(ex, 400, fail("未开启好友监督"));
                        return;
                    }
                    String requestId = "req-" + Long.toHexString(random.nextLong());
                    String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                    unlockRequests.put(requestId, new String[]{u.id, code, String.valueOf(now() + 300000L), form.getOrDefault("action", "")});
                    guardianCodes.put(u.id, code);
                    json(ex, 200, ok(new JSONObject().put("request_id", requestId).put("expires_in", 300)));
                    return;
                }
                case "/api/v2/guardian/unlock/verify": {
                    String[] req = unlockRequests.get(form.getOrDefault("request_id", ""));
                    if (req == null || !req[0].equals(u.id) || now() > Long.parseLong(req[2])) {
                        json(ex, 400, fail("监督码已过期，请重新获取"));
                        return;
                    }
                    if (!req[1].equals(form.get("code"))) {
                        json(ex, 400, fail("监督码错误"));
                        return;
                    }
                    unlockRequests.remove(form.get("request_id"));
                    json(ex, 200, ok(new JSONObject().put("action", req[3])));
                    return;
                }
                case "/api/v2/pro/plans": {
                    JSONArray plans = new JSONArray();
                    plans.put(new JSONObject().put("code", "monthly").put("title", "月度会员").put("price", 12.0).put("pay_amount", 1200).put("unit", "月").put("tag", "").put("is_lifetime", false).put("period_days", 30).put("desc", "解锁全部 Pro 功能"));
                    plans.put(new JSONObject().put("code", "lifetime").put("title", "终身会员").put("price", 98.0).put("pay_amount", 9800).put("unit", "永久").put("tag", "推荐").put("is_lifetime", true).put("period_days", JSONObject.NULL).put("desc", "一次购买，永久使用"));
                    json(ex, 200, ok(plans));
                    return;
                }
                case "/api/v2/pro/order/purchase": {
                    Order order = new Order();
                    order.no = "NO" + now() + random.nextInt(1000);
                    order.userId = u.id;
                    order.planCode = form.getOrDefault("plan_code", "monthly");
                    order.createdAt = now();
                    orders.put(order.no, order);
                    // A real Alipay app-pay order string also carries a sign, a timestamp and a
                    // charset, and its biz_content is a JSON object with the trade number and
                    // amount; here biz_content is the bare order number and nothing is signed.
                    json(ex, 200, ok(new JSONObject().put("order_no", order.no).put("order_string", "app_id=stub&biz_content=" + order.no + "&method=alipay.trade.app.pay")));
                    return;
                }
                case "/api/v2/pro/order/status": {
                    Order order = orders.get(q.getOrDefault("order_no", ""));
                    if (order == null || !order.userId.equals(u.id)) {
                        json(ex, 404, fail("订单不存在"));
                        return;
                    }
                    if (order.status.equals("pending") && now() - order.createdAt > 15 * 60000L) order.status = "expired";
                    json(ex, 200, ok(new JSONObject().put("order_no", order.no).put("status", order.status)));
                    return;
                }
                case "/api/v2/pro/order/synccapability":
                    json(ex, 200, ok(new JSONObject().put("valid_time", validTime(u)).put("valid_timestamp", u.validTimestamp).put("capabilities", capabilities(u))));
                    return;
                case "/api/v2/auth/displaykey":
                    json(ex, 200, ok(new JSONObject().put("display_key", u.displayKey)));
                    return;
                default:
                    json(ex, 404, fail("not found: " + path));
            }
        } catch (Exception e) {
            json(ex, 500, fail(String.valueOf(e)));
        }
    }

    User newUser(String name) {
        User u = new User();
        u.id = String.valueOf(100000 + users.size() + 1);
        u.name = name;
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        String chars = letters + "23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 2; i++) key.append(letters.charAt(random.nextInt(letters.length())));
        for (int g = 0; g < 3; g++) {
            key.append('-');
            for (int i = 0; i < 4; i++) key.append(chars.charAt(random.nextInt(chars.length())));
        }
        u.displayKey = key.toString();
        users.put(u.id, u);
        return u;
    }

    public String validTime(User u) {
        if (!u.pro) return "";
        return u.validTimestamp == LIFETIME ? "永久" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(u.validTimestamp * 1000));
    }

    JSONObject capabilities(User u) throws Exception {
        boolean pro = u.pro && now() / 1000 < u.validTimestamp;
        JSONObject c = new JSONObject().put("pro", pro).put("pro_type", pro ? u.proType : "NONE").put("valid_timestamp", u.validTimestamp).put("app_limit", pro ? 30 : 1);
        for (String f : new String[]{"custom_theme", "custom_skin", "today_plan_intercept", "custom_guardian_rules", "schedule_reminders", "high_data_statistics", "app_rules", "upload_intercepted_data", "data_statistics", "export_data", "custom_quotes", "share_weekly_report", "adult_adhd_assessment", "close_guardian_promise", "friend_supervision"}) {
            c.put(f, pro);
        }
        return c;
    }

    JSONObject userInfo(User u) throws Exception {
        return new JSONObject().put("user_id", u.id).put("user_name", u.name).put("avatar", u.avatar).put("avatar_full", u.avatar.isEmpty() || u.avatar.startsWith("http") ? u.avatar : base + "/files/" + u.avatar).put("phone", "").put("email", u.email)
                .put("is_vip", u.pro ? 1 : 0).put("valid_time", validTime(u)).put("valid_timestamp", u.validTimestamp).put("signature", u.signature).put("post_intercept", u.postIntercept)
                .put("avg_duration_min", u.avgDurationMin).put("shining_moment", u.shiningMoment).put("capabilities", capabilities(u));
    }

    JSONObject guardian(User u) throws Exception {
        long remaining = u.unbindAvailableAt == 0 ? 0 : Math.max(0, (u.unbindAvailableAt - now()) / 1000);
        return new JSONObject().put("status", u.guardianStatus).put("enabled", u.guardianStatus.equals("active") || u.guardianStatus.equals("unbind_pending"))
                .put("guardian_name", u.guardianName).put("contact_masked", u.guardianName.isEmpty() ? "" : u.guardianName.charAt(0) + "**")
                .put("invite_url", u.inviteToken.isEmpty() ? "" : base + "/guardian/accept?invite=" + u.inviteToken)
                .put("unbind_available_at", u.unbindAvailableAt == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(u.unbindAvailableAt)))
                .put("unbind_remaining_seconds", remaining);
    }

    /** Monday..Sunday of the week `weeksAgo` weeks before this one, as yyyy-MM-dd~yyyy-MM-dd. */
    String weekRange(int weeksAgo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String start = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return start + "~" + f.format(c.getTime());
    }

    /** The user's uploaded events that start inside the range, grouped by app and weekday. */
    JSONObject stats(User u, String range, String packageName) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long start = f.parse(range.split("~")[0]).getTime();
        long end = start + 7 * 86400000L;
        Map<String, JSONObject> apps = new LinkedHashMap<>();
        for (JSONObject e : u.events) {
            long t = e.optLong("start_time");
            if (t < start || t >= end) continue;
            String pkg = e.optString("package_name");
            JSONObject a = apps.get(pkg);
            if (a == null) {
                a = new JSONObject().put("app_name", e.optString("app_name")).put("package_name", pkg).put("daily_usage_hours", new JSONArray(new double[7]))
                        .put("open_count", 0).put("cancel_count", 0).put("click_count", 0).put("total_usage_hours", 0.0);
                apps.put(pkg, a);
            }
            // The *_usage_hours fields carry minutes: the app's chart axis runs 0-360 and its rows print min / h.
            double hours = e.optInt("usage_minutes");
            int day = (int) ((t - start) / 86400000L);
            a.getJSONArray("daily_usage_hours").put(day, a.getJSONArray("daily_usage_hours").getDouble(day) + hours);
            a.put("total_usage_hours", a.getDouble("total_usage_hours") + hours);
            a.put("open_count", a.getInt("open_count") + e.optInt("trigger_count"));
            a.put("cancel_count", a.getInt("cancel_count") + e.optInt("cancel_count"));
            a.put("click_count", a.getInt("click_count") + e.optInt("continue_count"));
        }
        JSONArray available = new JSONArray();
        JSONArray data = new JSONArray();
        for (JSONObject a : apps.values()) {
            available.put(new JSONObject().put("app_name", a.get("app_name")).put("package_name", a.get("package_name")));
            if (packageName.isEmpty() || packageName.equals(a.getString("package_name"))) data.put(a);
        }
        return new JSONObject().put("success", true).put("data", data).put("available_apps", available).put("selected_package_name", packageName);
    }

    /**
     * The week's peaks from the uploaded events: the hour (of an event's start) with the most minutes
     * used and the hour with the most intercepts, each with its rows per day.
     */
    JSONObject behaviorReport(User u, int weeksAgo) throws Exception {
        long start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(weekRange(weeksAgo).split("~")[0]).getTime();
        int[][] minutes = new int[24][7], triggers = new int[24][7];
        Calendar c = Calendar.getInstance();
        for (JSONObject e : u.events) {
            long t = e.optLong("start_time");
            if (t < start || t >= start + 7 * 86400000L) continue;
            c.setTimeInMillis(t);
            int hour = c.get(Calendar.HOUR_OF_DAY), day = (int) ((t - start) / 86400000L);
            minutes[hour][day] += e.optInt("usage_minutes");
            triggers[hour][day] += e.optInt("trigger_count");
        }
        return new JSONObject().put("max_usage", peak(minutes, start, "total_minutes")).put("max_trigger", peak(triggers, start, "trigger_count"));
    }

    /** The hour with the largest total (the earliest on a tie), with its days that have any. */
    JSONObject peak(int[][] byHour, long start, String totalName) throws Exception {
        int best = 0, bestTotal = 0;
        for (int h = 0; h < 24; h++) {
            int total = java.util.Arrays.stream(byHour[h]).sum();
            if (total > bestTotal) {
                best = h;
                bestTotal = total;
            }
        }
        JSONArray days = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        for (int d = 0; d < 7; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (byHour[best][d] > 0) days.put(new JSONObject().put("date", f.format(day.getTime())).put("value", byHour[best][d]));
        }
        return new JSONObject().put("hour", best).put(totalName, bestTotal).put("daily_breakdown", days);
    }

    byte[] reportPage(User u, int weeksAgo) throws Exception {
        JSONObject s = stats(u, weekRange(weeksAgo), "");
        StringBuilder html = new StringBuilder("<html><body><h1>行为报告 ").append(weekRange(weeksAgo)).append("</h1><ul>");
        JSONArray data = s.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject a = data.getJSONObject(i);
            html.append("<li>").append(a.getString("app_name")).append("：拦截 ").append(a.getInt("open_count")).append(" 次，放弃 ").append(a.getInt("cancel_count")).append(" 次</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    byte[] exportCsv(User u) {
        StringBuilder csv = new StringBuilder("package_name,app_name,start_time,end_time,usage_minutes,trigger_count,cancel_count,continue_count\n");
        long since = now() - 7 * 86400000L;
        for (JSONObject e : u.events) {
            if (e.optLong("start_time") < since) continue;
            csv.append(e.optString("package_name")).append(',').append(e.optString("app_name")).append(',').append(e.optLong("start_time")).append(',').append(e.optLong("end_time")).append(',')
                    .append(e.optInt("usage_minutes")).append(',').append(e.optInt("trigger_count")).append(',').append(e.optInt("cancel_count")).append(',').append(e.optInt("continue_count")).append('\n');
        }
        return csv.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Qiniu's form upload: fields token and key and the file, answered with its key and hash. */
    void qiniuUpload(HttpExchange ex, String type, byte[] body) throws Exception {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) file = content.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        String token = fields.getOrDefault("token", "");
        String key = fields.get("key");
        // Only the "stub:" prefix is checked here; Qiniu also verifies the token's signature,
        // rejects a policy past its deadline and refuses a key outside the policy's scope.
        if (!token.startsWith("stub:") || key == null || file == null) {
            json(ex, 401, new JSONObject().put("error", "bad token"));
            return;
        }
        files.put(key, file);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        // Qiniu answers with its own etag of the content, computed from SHA-1; this hash is Java's
        // Arrays.hashCode in hex, so it never matches the value Qiniu would return for the same
        // file.
        json(ex, 200, new JSONObject().put("key", key).put("hash", Integer.toHexString(java.util.Arrays.hashCode(file))));
    }

    static JSONObject ok(Object data) throws Exception {
        JSONObject o = new JSONObject().put("success", true).put("message", "ok");
        if (data != null) o.put("data", data);
        return o;
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
