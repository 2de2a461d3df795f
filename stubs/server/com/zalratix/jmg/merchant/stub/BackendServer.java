/*
 * Stand-in for the merchant backend: NOT the real server. A small in-memory server for the tests and
 * the start run. The app's plain-HTTP requests reach it through the JVM
 * proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18088), its https requests through
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=19088 and the TLS relay there (TlsRelay), so it
 * answers by path only, whatever host the URL names. Its state is seeded from stubs/server/seed.json
 * and every answer is computed from that state and the request.
 */
package com.zalratix.jmg.merchant.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.zalratix.jmg.merchant.stub.Store.bool;
import static com.zalratix.jmg.merchant.stub.Store.now;
import static com.zalratix.jmg.merchant.stub.Store.num;
import static com.zalratix.jmg.merchant.stub.Store.str;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    public static final int DEFAULT_PORT = 18088;
    private static final String SEED = "stubs/server/seed.json";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final List<String> REFUNDS = Arrays.asList("2", "4", "5", "6", "7", "8");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final int port;
    private final Store store;
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    private final Map<String, String> withdrawCodes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Supplier<String>> answers = new HashMap<>();
    private HttpServer server;
    private TlsRelay relay;

    private record Reply(int status, String type, byte[] body) {
    }

    /** Listens at the port of the JVM's proxy setting, which sends the app's HTTP here. */
    public BackendServer() throws IOException {
        this(Integer.getInteger("http.proxyPort", DEFAULT_PORT));
    }

    public BackendServer(int port) throws IOException {
        this.port = port;
        store = new Store(SEED);
    }

    // ---- API for tests and the start run ----

    public synchronized void start() throws IOException {
        server = bound(() -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.createContext("/", this::handle);
        server.start();
        relay = bound(() -> new TlsRelay(Integer.getInteger("https.proxyPort", port + 1000), port));
    }

    private interface Binding<T> {
        T bind() throws IOException;
    }

    /** A port that stop() has just let go of can take a moment to be free again. */
    private static <T> T bound(Binding<T> binding) throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                return binding.bind();
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    public void stop() {
        server.stop(0);
        relay.stop();
    }

    /** The last code "sent" by SMS to that phone (login or withdrawal), or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The live element with that id in a collection ("orders", "products", "shops", ...), or null. */
    public synchronized JsonObject find(String collection, long id) {
        return store.find(collection, id);
    }

    /** The live array of a collection: users, accounts, shops, resources, tags, specialTypes,
     * productTypes, products, orders, flowLogs, messages, feeLogs, suggestions, versions. */
    public synchronized JsonArray all(String collection) {
        return store.all(collection);
    }

    /** The merchant's balance, two decimals. */
    public synchronized String balance() {
        return money(store.all("accounts").get(0).getAsJsonObject().get("balance").getAsBigDecimal());
    }

    /** The stored bytes of a picture id, or null. */
    public synchronized byte[] image(String id) {
        return store.images.get(id);
    }

    /** Opens a session for that user, as a login would, and returns its token. */
    public synchronized String login(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    /** Ends every session: the next session call gets code 9999. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Whether that token names a live session. */
    public synchronized boolean hasSession(String token) {
        return sessions.containsKey(token);
    }

    /**
     * From now on answers that API call (e.g. "getOrderDetailById") with the JSON the supplier gives;
     * a null supplier gives the call its own answers again.
     */
    public synchronized void answer(String name, Supplier<String> json) {
        if (json == null) {
            answers.remove(name);
        } else {
            answers.put(name, json);
        }
    }

    /** Sets the version string of the newest release. */
    public synchronized void setLatestVersion(String version) {
        newest(new HashMap<>()).addProperty("version", version);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain;charset=UTF-8", e.toString().getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) {
            ex.getResponseBody().write(r.body());
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getRawPath();
        String sid = null;
        int semi = path.indexOf(';');
        if (semi >= 0) {
            for (String part : path.substring(semi + 1).split(";")) {
                if (part.startsWith("jsessionid=")) {
                    sid = part.substring("jsessionid=".length());
                }
            }
            path = path.substring(0, semi);
        }
        if (path.startsWith("/jmg/")) {
            return api(path.substring(5), sid, new String(body, UTF_8));
        }
        switch (path) {
            case "/Adminjmg/version/check_update_info.do": {
                JsonObject v = newest(form(new String(body, UTF_8)));
                return v == null ? env(0, "暂无版本信息", null) : env(1, "查询成功", v.deepCopy());
            }
            case "/JIMG/upload4m":
                return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "/JIMG/img":
            case "/JIMG/img/m":
            case "/app/img/m": {
                String id = form(ex.getRequestURI().getRawQuery()).get("i");
                byte[] b = id == null ? null : store.images.get(id);
                return b == null ? notFound() : new Reply(200, imageType(id), b);
            }
            case "/app/merchant.apk":
                return new Reply(200, "application/vnd.android.package-archive",
                        ("merchant app release " + str(newest(new HashMap<>()), "version")).getBytes(UTF_8));
            default:
                break;
        }
        if (path.endsWith("/withdrawNotice.html")) {
            return page("提现须知", "<p>1. 提现需短信验证码确认。</p><p>2. 余额不足300元时需全部提现。</p>"
                    + "<p>3. 提现申请提交后1-3个工作日到账。</p>");
        }
        if (path.endsWith("/aboutUs.html")) {
            return page("关于我们", "<p>我们为商户提供订单处理、消费验证、商品与店铺管理服务。</p>");
        }
        return notFound();
    }

    private Reply api(String name, String sid, String body) {
        if (answers.containsKey(name)) {
            return new Reply(200, JSON, answers.get(name).get().getBytes(UTF_8));
        }
        boolean isJson = body.trim().startsWith("{");
        JsonObject bean = isJson ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        Map<String, String> p = isJson ? new HashMap<>() : form(body);
        if (name.equals("no_check_merchant/message4m/1")) {
            String phone = p.get("phone");
            if (store.first("users", u -> Objects.equals(str(u, "phone"), phone)) == null) {
                return env(555, "该手机号未开通商户", null);
            }
            sendSms(phone, String.format("%06d", random.nextInt(1000000)), loginCodes);
            return env(1, "验证码已发送", null);
        }
        if (name.equals("merchant/LoginAndLogout/login4m")) {
            String phone = p.getOrDefault("username", "").replaceFirst("^a#", "");
            JsonObject user = store.first("users", u -> Objects.equals(str(u, "phone"), phone));
            if (user == null) {
                return env(555, "该手机号未开通商户", null);
            }
            if (loginCodes.get(phone) == null || !loginCodes.get(phone).equals(p.get("password"))) {
                return env(666, "验证码错误", null);
            }
            loginCodes.remove(phone);
            JsonObject data = new JsonObject();
            data.add("mUser", user.deepCopy());
            data.addProperty("access_token", login(num(user, "id")));
            data.add("resource", store.all("resources").deepCopy());
            return env(1, "登录成功", data);
        }
        String token = sessions.containsKey(sid) ? sid : p.get("token");
        Long userId = token == null ? null : sessions.get(token);
        if (userId == null) {
            return env(9999, "登录已失效，请重新登录", null);
        }
        JsonObject user = store.find("users", userId);
        JsonObject shop = store.first("shops", s -> num(s, "userId") == userId);
        long shopId = num(shop, "id");
        switch (name) {
            case "merchant/LoginAndLogout/logout4m":
                sessions.remove(token);
                return env(1, "退出成功", null);
            case "merchant/shop_info/base_info4m":
                return env(1, "查询成功", shop.deepCopy());
            case "getTodayOrders": {
                BigDecimal money = BigDecimal.ZERO;
                int counts = 0;
                for (JsonObject o : store.list("orders", o -> num(o, "mShopId") == shopId && bool(o, "paymentStatus"))) {
                    if (day(num(o, "createDate")).equals(day(now()))) {
                        money = money.add(o.get("realTotal").getAsBigDecimal());
                        counts++;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("money", money(money));
                data.addProperty("counts", counts);
                return env(1, "查询成功", data);
            }
            case "common/message/handle": {
                JsonObject data = new JsonObject();
                data.addProperty("unTreated", store.list("orders", o -> num(o, "mShopId") == shopId
                        && "1".equals(str(o, "businessStatus"))).size());
                data.addProperty("unReadMsg", store.list("messages", m -> num(m, "receiverId") == userId
                        && !bool(m, "isRead")).size());
                return env(1, "查询成功", data);
            }
            case "getOrderByBusinessId": {
                String tab = p.get("interface_id");
                List<String> states = "6".equals(tab) ? Arrays.asList("1")
                        : "7".equals(tab) ? Arrays.asList("3", "9") : "8".equals(tab) ? REFUNDS : null;
                if (states == null) {
                    return env(0, "参数错误", null);
                }
                List<JsonObject> orders = store.list("orders", o -> num(o, "mShopId") == shopId
                        && states.contains(str(o, "businessStatus"))).stream()
                        .sorted(Comparator.comparingLong((JsonObject o) -> num(o, "createDate")).reversed())
                        .map(this::orderOut).collect(Collectors.toList());
                return env(1, "查询成功", page(orders, integer(p, "from", 1), integer(p, "pageSize", 10)));
            }
            case "handleOrder": {
                JsonObject o = order(shopId, p.get("orderId"));
                if (o == null) {
                    return env(0, "订单不存在", null);
                }
                if (!"1".equals(str(o, "businessStatus"))) {
                    return env(0, "订单已处理，无法接单", null);
                }
                change(o, "3", userId, "商家接单");
                o.addProperty("treated", true);
                o.addProperty("costCode", String.format("%04d", random.nextInt(10000)));
                return env(1, "接单成功", null);
            }
            case "updateOrderBusinessStatus": {
                JsonObject o = order(shopId, p.get("orderId"));
                if (o == null) {
                    return env(0, "订单不存在", null);
                }
                if (!"1".equals(str(o, "businessStatus"))) {
                    return env(0, "订单已处理，无法拒单", null);
                }
                change(o, "5", userId, "商家拒单");
                o.addProperty("treated", true);
                o.addProperty("status", 3);
                o.addProperty("cancelReason", p.get("cancelReason"));
                return env(1, "已拒单，系统将为游客退款", null);
            }
            case "getOrderDetailById": {
                JsonObject o = order(shopId, p.get("id"));
                if (o == null) {
                    return env(0, "订单不存在", null);
                }
                JsonArray data = new JsonArray();
                data.add(orderOut(o));
                return env(1, "查询成功", data);
            }
            case "getFlowLogMerchant": {
                JsonObject o = order(shopId, p.get("orderId"));
                if (o == null) {
                    return env(0, "订单不存在", null);
                }
                JsonArray data = new JsonArray();
                store.list("flowLogs", l -> num(l, "mcOrderId") == num(o, "id")).stream()
                        .sorted(Comparator.comparingLong(l -> num(l, "createDate")))
                        .forEach(l -> data.add(l.deepCopy()));
                return env(1, "查询成功", data);
            }
            case "comfirmOrderCost": {
                JsonObject o = order(shopId, p.get("orderId"));
                if (o == null) {
                    return env(0, "订单不存在", null);
                }
                if (!Objects.equals(str(o, "contactPhone"), p.get("cUserPhone"))) {
                    return env(0, "手机号与订单不符", null);
                }
                if (!Objects.equals(str(o, "costCode"), p.get("costCode"))) {
                    return env(0, "消费码错误", null);
                }
                if ("9".equals(str(o, "businessStatus"))) {
                    return env(0, "该订单已消费", null);
                }
                if (!"3".equals(str(o, "businessStatus"))) {
                    return env(0, "该订单不可消费", null);
                }
                change(o, "9", userId, "消费验证");
                o.addProperty("status", 2);
                o.addProperty("completeTime", now());
                return env(1, "消费成功", String.valueOf(num(o, "id")));
            }
            case "merchant/message/my_notice4m": {
                List<JsonObject> msgs = store.list("messages", m -> num(m, "receiverId") == userId).stream()
                        .sorted(Comparator.comparingLong((JsonObject m) -> num(m, "createDate")).reversed())
                        .collect(Collectors.toList());
                return env(1, "查询成功", page(msgs, integer(p, "currentPage", 1), 10));
            }
            case "merchant/message/read_notice4m": {
                JsonObject m = store.first("messages", x -> num(x, "receiverId") == userId
                        && String.valueOf(num(x, "id")).equals(p.get("id")));
                if (m == null) {
                    return env(0, "消息不存在", null);
                }
                m.addProperty("isRead", true);
                return env(1, "已读", null);
            }
            case "merchant/message/delete_notice4m": {
                List<String> ids = new ArrayList<>();
                Matcher mt = Pattern.compile("\\d+").matcher(p.getOrDefault("ids", ""));
                while (mt.find()) {
                    ids.add(mt.group());
                }
                for (JsonObject m : store.list("messages", x -> num(x, "receiverId") == userId
                        && ids.contains(String.valueOf(num(x, "id"))))) {
                    store.all("messages").remove(m);
                }
                return env(1, "删除成功", null);
            }
            case "merchant/product_type/showType4m": {
                JsonArray data = new JsonArray();
                store.list("productTypes", t -> num(t, "mShopId") == shopId && num(t, "status") != -1
                        && String.valueOf(num(t, "serviceTypeId")).equals(p.get("serviceTypeId")))
                        .forEach(t -> data.add(t.deepCopy()));
                return env(1, "查询成功", data);
            }
            case "merchant/product_type/add_product_type4m": {
                if (blank(str(bean, "name"))) {
                    return env(0, "分类名称不能为空", null);
                }
                JsonObject t = bean.deepCopy();
                t.addProperty("id", store.newId("productTypes"));
                t.addProperty("mShopId", shopId);
                t.addProperty("status", 1);
                store.all("productTypes").add(t);
                return env(1, "添加成功", t.deepCopy());
            }
            case "merchant/product_type/edit_product_type4m": {
                JsonObject t = store.first("productTypes", x -> num(x, "id") == num(bean, "id") && num(x, "mShopId") == shopId);
                if (t == null) {
                    return env(0, "分类不存在", null);
                }
                if (blank(str(bean, "name"))) {
                    return env(0, "分类名称不能为空", null);
                }
                t.addProperty("name", str(bean, "name"));
                t.addProperty("description", str(bean, "description"));
                return env(1, "修改成功", t.deepCopy());
            }
            case "merchant/product_type/delete_product_type4m": {
                JsonObject t = store.first("productTypes", x -> num(x, "id") == num(bean, "id") && num(x, "mShopId") == shopId);
                if (t == null) {
                    return env(0, "分类不存在", null);
                }
                t.addProperty("status", -1);
                return env(1, "删除成功", null);
            }
            case "merchant/product_type/modifyMProductOrderSeq":
                reorder("productTypes", p.get("seq"), t -> num(t, "mShopId") == shopId);
                return env(1, "排序成功", null);
            case "merchant/product/modifyMProductOrderSeq":
                reorder("products", p.get("seq"), x -> num(x, "shopId") == shopId);
                return env(1, "排序成功", null);
            case "merchant/product/product_list4m": {
                List<JsonObject> products = store.list("products", x -> num(x, "shopId") == shopId
                        && String.valueOf(num(x, "typeId")).equals(p.get("typeId"))
                        && String.valueOf(num(x, "status")).equals(p.get("status"))).stream()
                        .map(JsonObject::deepCopy).collect(Collectors.toList());
                return env(1, "查询成功", page(products, integer(p, "pageIndex", 1), 10));
            }
            case "merchant/product/modifyProductStatus": {
                JsonObject x = product(shopId, integer(p, "id", -1));
                if (x == null) {
                    return env(0, "商品不存在", null);
                }
                x.addProperty("status", integer(p, "status", 1));
                return env(1, integer(p, "status", 1) == 1 ? "已上架" : "已下架", null);
            }
            case "merchant/product/addProduct4m": {
                JsonObject x = bean.deepCopy();
                x.addProperty("id", store.newId("products"));
                x.addProperty("shopId", shopId);
                x.addProperty("status", 1);
                x.addProperty("monthSales", 0);
                store.fillTags(x);
                store.all("products").add(x);
                return env(1, "添加成功", x.deepCopy());
            }
            case "merchant/product/editProduct4m": {
                JsonObject x = product(shopId, num(bean, "id"));
                if (x == null) {
                    return env(0, "商品不存在", null);
                }
                for (Map.Entry<String, JsonElement> e : bean.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("shopId")) {
                        x.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                store.fillTags(x);
                return env(1, num(x, "status") == -1 ? "删除成功" : "修改成功", x.deepCopy());
            }
            case "merchant/product/delete_product4m": {
                JsonObject x = product(shopId, num(bean, "id"));
                if (x == null) {
                    return env(0, "商品不存在", null);
                }
                x.addProperty("status", -1);
                return env(1, "删除成功", null);
            }
            case "merchant/product/getProductTag4m": {
                JsonArray data = new JsonArray();
                store.list("tags", t -> String.valueOf(num(t, "serviceTypeId")).equals(p.get("serviceTypeId"))).stream()
                        .limit(6).forEach(t -> data.add(t.deepCopy()));
                return env(1, "查询成功", data);
            }
            case "merchant/oproduct/getOProductByShopId": {
                JsonArray data = new JsonArray();
                long askedShop = integer(p, "shopId", -1);
                store.list("specialTypes", t -> num(t, "shopId") == askedShop).forEach(t -> data.add(t.deepCopy()));
                return env(1, "查询成功", data);
            }
            case "merchant/shop_info/canOpen4m":
                if (blank(str(shop, "openingHours")) || blank(str(shop, "openingHoursEnd"))) {
                    return env(20, "无法营业", "请先设置营业时间");
                }
                return env(1, "可以营业", "可以营业");
            case "merchant/shop_info/update_base_info4m": {
                if (num(bean, "id") != shopId) {
                    return env(0, "店铺不存在", null);
                }
                for (Map.Entry<String, JsonElement> e : bean.entrySet()) {
                    if (!Arrays.asList("id", "userId", "serviceList").contains(e.getKey())) {
                        shop.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                return env(1, "修改成功", null);
            }
            case "getMAccount":
                return env(1, "查询成功", money(account(userId).get("balance").getAsBigDecimal()));
            case "getLogList": {
                String type = p.getOrDefault("feeType", "");
                List<JsonObject> logs = store.list("feeLogs", l -> num(l, "userId") == userId
                        && (type.isEmpty() || String.valueOf(num(l, "feeType")).equals(type))).stream()
                        .sorted(Comparator.comparingLong((JsonObject l) -> num(l, "createDate")).reversed())
                        .map(JsonObject::deepCopy).collect(Collectors.toList());
                return env(1, "查询成功", page(logs, integer(p, "from", 1), integer(p, "pageSize", 10)));
            }
            case "message4Withdrawals":
                sendSms(str(user, "phone"), String.format("%06d", random.nextInt(1000000)), withdrawCodes);
                return env(1, "验证码已发送", null);
            case "Withdrawals": {
                String phone = str(user, "phone");
                if (withdrawCodes.get(phone) == null || !withdrawCodes.get(phone).equals(p.get("messageCode"))) {
                    return env(80, "验证码错误", null);
                }
                BigDecimal fee;
                try {
                    fee = new BigDecimal(p.getOrDefault("fee", "").trim());
                } catch (NumberFormatException e) {
                    return env(0, "提现金额有误", null);
                }
                JsonObject account = account(userId);
                BigDecimal balance = account.get("balance").getAsBigDecimal();
                if (fee.signum() <= 0) {
                    return env(0, "提现金额有误", null);
                }
                if (fee.compareTo(balance) > 0) {
                    return env(0, "余额不足", null);
                }
                withdrawCodes.remove(phone);
                balance = balance.subtract(fee);
                account.addProperty("balance", balance);
                JsonObject log = new JsonObject();
                log.addProperty("id", store.newId("feeLogs"));
                log.addProperty("userId", userId);
                log.addProperty("feeType", 2);
                log.addProperty("feeStatus", 1);
                log.addProperty("feeSource", 2);
                log.addProperty("fee", fee);
                log.addProperty("currentFee", balance);
                log.addProperty("createDate", now());
                store.all("feeLogs").add(log);
                return env(1, "提现申请已提交", null);
            }
            case "merchant/suggestion/add_suggestion4m": {
                if (blank(p.get("content"))) {
                    return env(0, "意见内容不能为空", null);
                }
                JsonObject s = new JsonObject();
                s.addProperty("id", store.newId("suggestions"));
                s.addProperty("content", p.get("content"));
                s.addProperty("manId", p.get("manId"));
                s.addProperty("clientType", p.get("clientType"));
                s.addProperty("createDate", now());
                store.all("suggestions").add(s);
                return env(1, "提交成功", null);
            }
            default:
                return notFound();
        }
    }

    // ---- helpers ----

    private Reply upload(String contentType, byte[] body) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? ""
                : contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, ISO_8859_1);
        String delim = "--" + boundary;
        int pos = boundary.isEmpty() ? -1 : s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int headEnd = s.indexOf("\r\n\r\n", pos);
            int next = s.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = s.substring(pos, headEnd);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (head.contains("name=\"file\"") && fn.find()) {
                String name = fn.group(1);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
                String id = store.save(Arrays.copyOfRange(body, headEnd + 4, next), ext);
                return new Reply(200, "text/plain;charset=UTF-8", id.getBytes(UTF_8));
            }
            pos = next + 2;
        }
        return new Reply(400, "text/plain;charset=UTF-8", "缺少文件".getBytes(UTF_8));
    }

    private void change(JsonObject order, String status, long userId, String action) {
        JsonObject log = new JsonObject();
        log.addProperty("id", store.newId("flowLogs"));
        log.addProperty("mcOrderId", num(order, "id"));
        log.addProperty("oldBusinessStatus", Integer.parseInt(str(order, "businessStatus")));
        log.addProperty("newBusinessStatus", Integer.parseInt(status));
        log.addProperty("actionId", Integer.parseInt(status));
        log.addProperty("actionUserType", 2);
        log.addProperty("actionUserId", userId);
        log.addProperty("status", action);
        log.addProperty("createDate", now());
        log.addProperty("updateDate", now());
        store.all("flowLogs").add(log);
        order.addProperty("businessStatus", status);
        order.addProperty("updateDate", now());
    }

    /** Puts the listed elements in the order of their new positions ("id,pos~id,pos~"), in place. */
    private void reorder(String collection, String seq, Predicate<JsonObject> mine) {
        Map<Long, Integer> pos = new HashMap<>();
        for (String pair : (seq == null ? "" : seq).split("~")) {
            String[] a = pair.split(",");
            if (a.length == 2) {
                pos.put(Long.parseLong(a[0].trim()), Integer.parseInt(a[1].trim()));
            }
        }
        JsonArray arr = store.all(collection);
        List<Integer> slots = new ArrayList<>();
        List<JsonObject> moved = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            JsonObject o = arr.get(i).getAsJsonObject();
            if (pos.containsKey(num(o, "id")) && mine.test(o)) {
                slots.add(i);
                moved.add(o);
            }
        }
        moved.sort(Comparator.comparing(o -> pos.get(num(o, "id"))));
        for (int i = 0; i < slots.size(); i++) {
            arr.set(slots.get(i), moved.get(i));
        }
    }

    private JsonObject newest(Map<String, String> p) {
        JsonObject best = null;
        for (JsonObject v : store.list("versions", v -> true)) {
            boolean fits = true;
            for (String k : Arrays.asList("deviceType", "deviceSystem", "versionFor")) {
                fits &= p.get(k) == null || p.get(k).equals(str(v, k));
            }
            if (fits && (best == null || Integer.parseInt(str(v, "version")) > Integer.parseInt(str(best, "version")))) {
                best = v;
            }
        }
        return best;
    }

    private JsonObject order(long shopId, String id) {
        return store.first("orders", o -> num(o, "mShopId") == shopId && String.valueOf(num(o, "id")).equals(id));
    }

    private JsonObject product(long shopId, long id) {
        return store.first("products", x -> num(x, "shopId") == shopId && num(x, "id") == id);
    }

    private JsonObject account(long userId) {
        return store.first("accounts", a -> num(a, "userId") == userId);
    }

    /** An order as the app gets it: its fields and orderDetailList, without the coupon code. */
    private JsonObject orderOut(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.remove("costCode");
        return out;
    }

    private void sendSms(String phone, String code, Map<String, String> codes) {
        codes.put(phone, code);
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private static JsonArray page(List<JsonObject> items, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < items.size() && i < page * size; i++) {
            a.add(items.get(i));
        }
        return a;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int integer(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : (s == null ? "" : s).split("&")) {
            if (!kv.isEmpty()) {
                int eq = kv.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        }
        return m;
    }

    private static String imageType(String id) {
        switch (id.charAt(id.length() - 1)) {
            case '1': return "image/jpeg";
            case '2': return "image/png";
            case '5': return "image/gif";
            case '6': return "image/bmp";
            default: return "application/octet-stream";
        }
    }

    private Reply env(int code, String desc, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("desc", desc);
        JsonObject r = new JsonObject();
        r.add("result", result);
        if (data instanceof JsonElement) {
            r.add("data", (JsonElement) data);
        } else if (data != null) {
            r.addProperty("data", data.toString());
        }
        return new Reply(200, JSON, gson.toJson(r).getBytes(UTF_8));
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
    }
}
