// Stand-in for the app's backend (outside code): in-memory state seeded from stubs/server/seed.json.
package saihu.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Function<Map<String, String>, JsonObject>> ROUTES = new HashMap<>();
    private static boolean started, remote; // remote: another process or class loader holds the port

    private static List<JsonObject> users, cities, shops, brands, models, volumes, skus, comments,
            slides, discounts, cars, addresses, trades;
    private static final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private static int nextId;

    /** A failed call: its resultCode and the Chinese resultMsg the screen shows. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static {
        ROUTES.put("/user/sendCode", BackendServer::sendCode);
        ROUTES.put("/user/register", BackendServer::register);
        ROUTES.put("/user/login", BackendServer::login);
        ROUTES.put("/user/loginSms", p -> withToken(known(p), p, "login"));
        ROUTES.put("/user/checkCode", p -> withToken(known(p), p, "forgot"));
        ROUTES.put("/user/modifyPassword", p -> set(auth(p), "password", text(p, "password", "密码不能为空")));
        ROUTES.put("/user/info", p -> ok("user", userJson(auth(p))));
        ROUTES.put("/user/changeName", p -> set(auth(p), "name", text(p, "name", "昵称不能为空")));
        ROUTES.put("/user/changeEmail", BackendServer::changeEmail);
        ROUTES.put("/user/changeShop", BackendServer::changeShop);
        ROUTES.put("/user/comments", p -> ok("comments", arr(newest(mine(comments, p)))));
        ROUTES.put("/slide/list", p -> ok("slides", arr(slides.stream().sorted(Comparator.comparingInt(o -> i(o, "index"))))));
        ROUTES.put("/city/list", p -> ok("citys", arr(cities.stream())));
        ROUTES.put("/shop/list", p -> ok("shops", arr(where(shops, "cityId", num(p, "cityId")).map(s -> shopJson(s, false)))));
        ROUTES.put("/shop/detail", p -> ok("shop", shopJson(need(shops, num(p, "shopId"), "门店不存在"), true)));
        ROUTES.put("/shop/comments",
                p -> ok("comments", arr(newest(where(comments, "shopId", idIn(shops, p, "shopId", "门店不存在"))))));
        ROUTES.put("/shop/isFirst", BackendServer::isFirst);
        ROUTES.put("/car/brands", p -> ok("brands", arr(brands.stream().map(b -> pick(b, "id", "name", "sortLetters", "icon")))));
        ROUTES.put("/car/models", p -> ok("models", arr(where(models, "brandId", idIn(brands, p, "brandId", "品牌不存在")))));
        ROUTES.put("/car/volumes", p -> ok("volumes", arr(where(volumes, "modelId", idIn(models, p, "modelId", "车型不存在")))));
        ROUTES.put("/sku/list", p -> ok("skus", arr(where(skus, "volumeId", idIn(volumes, p, "volumeId", "排量不存在"))
                .map(s -> skuJson(s, false)))));
        ROUTES.put("/sku/detail", p -> ok("sku", skuJson(need(skus, num(p, "skuId"), "商品不存在"), true)));
        ROUTES.put("/discount", p -> {
            auth(p);
            return ok("discountVos", arr(discounts.stream().sorted(Comparator.comparingInt(d -> i(d, "coupon")))));
        });
        ROUTES.put("/mycar/list", p -> ok("cars", arr(mine(cars, p).map(BackendServer::carJson))));
        ROUTES.put("/mycar/add", BackendServer::addCar);
        ROUTES.put("/mycar/edit", BackendServer::editCar);
        ROUTES.put("/mycar/delete", p -> remove(cars, own(cars, auth(p), num(p, "id"), "车辆不存在"), "is_active", 1));
        ROUTES.put("/mycar/active", p -> activate(cars, own(cars, auth(p), num(p, "id"), "车辆不存在"), "is_active", 1));
        ROUTES.put("/address/list", p -> ok("addresses", arr(mine(addresses, p))));
        ROUTES.put("/address/default", BackendServer::defaultAddress);
        ROUTES.put("/address/add", BackendServer::addAddress);
        ROUTES.put("/address/setDefault",
                p -> activate(addresses, own(addresses, auth(p), num(p, "id"), "地址不存在"), "active", true));
        ROUTES.put("/address/delete",
                p -> remove(addresses, own(addresses, auth(p), num(p, "id"), "地址不存在"), "active", true));
        ROUTES.put("/trade/add2", BackendServer::addTrade);
        ROUTES.put("/trade/list", p -> ok("trades", arr(mine(trades, p)
                .sorted(Comparator.comparingLong((JsonObject t) -> l(t, "createdDate")).reversed())
                .map(BackendServer::tradeJson))));
        ROUTES.put("/trade/delete", BackendServer::deleteTrade);
        ROUTES.put("/trade/invoice", BackendServer::invoice);
        ROUTES.put("/stand-in/reset", p -> {
            reset();
            return ok();
        });
        ROUTES.put("/stand-in/lastCode", p -> ok("code", lastCode(p.get("phone"), p.get("type"))));
    }

    private BackendServer() {
    }

    /**
     * Starts the server once on daemon threads. When another instance already holds the port (another process, or
     * a copy of this class in another class loader), it is used instead: reset and lastCode then go to it over HTTP.
     */
    /** The app's backend name; stubs/hosts (-Djdk.net.hosts.file) points it at this machine. */
    private static final String HOST = "service.example";

    public static synchronized void startOnce() {
        if (started) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 8080), 0);
            reset();
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon status
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            System.out.println("backend stand-in: port 8080 is taken, using the instance already there");
            remote = true;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Reloads the seed data, dropping every change and every verification code. */
    public static synchronized void reset() {
        if (remote) {
            call("/stand-in/reset", "");
            return;
        }
        String path = System.getProperty("saihu.seed", "stubs/server/seed.json");
        try (Reader r = Files.newBufferedReader(Paths.get(path), UTF_8)) {
            load(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    /** The last code made for the phone and type (register, login, forgot), or null. */
    public static synchronized String lastCode(String phone, String type) {
        if (remote) {
            JsonObject o = JsonParser.parseString(call("/stand-in/lastCode", "phone=" + phone + "&type=" + type))
                    .getAsJsonObject();
            return o.has("code") ? o.get("code").getAsString() : null;
        }
        return lastCodes.get(phone + "/" + type);
    }

    private static String call(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create("http://" + HOST + ":8080" + path).toURL().openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("backend stand-in on http://" + HOST + ":8080");
        Thread.currentThread().join();
    }

    private static void load(JsonObject seed) {
        long now = System.currentTimeMillis();
        users = list(seed, "users");
        cities = list(seed, "cities");
        shops = list(seed, "shops");
        comments = list(seed, "comments");
        slides = list(seed, "slides");
        discounts = list(seed, "discounts");
        cars = list(seed, "cars");
        addresses = list(seed, "addresses");
        trades = list(seed, "trades");
        brands = new ArrayList<>();
        models = new ArrayList<>();
        volumes = new ArrayList<>();
        skus = new ArrayList<>();
        for (JsonObject b : list(seed, "brands")) {
            for (JsonObject m : list(b, "models")) {
                m.addProperty("brandId", i(b, "id"));
                for (JsonObject v : list(m, "volumes")) {
                    v.addProperty("modelId", i(m, "id"));
                    for (JsonObject s : list(v, "skus")) {
                        s.addProperty("volumeId", i(v, "id"));
                        skus.add(s);
                    }
                    v.remove("skus");
                    volumes.add(v);
                }
                m.remove("volumes");
                models.add(m);
            }
            b.remove("models");
            brands.add(b);
        }
        brands.sort(Comparator.comparing((JsonObject b) -> s(b, "sortLetters")).thenComparingInt(b -> i(b, "id")));
        for (JsonObject c : comments) {
            c.addProperty("createdDate", now - i(c, "daysAgo") * DAY);
        }
        for (JsonObject c : cars) {
            c.addProperty("createDate", now - i(c, "daysAgo") * DAY);
        }
        for (JsonObject u : users) {
            List<JsonObject> own = where(cars, "userId", i(u, "userId")).toList();
            if (!own.isEmpty() && own.stream().noneMatch(c -> i(c, "is_active") == 1)) {
                own.get(0).addProperty("is_active", 1);
            }
            List<JsonObject> adds = where(addresses, "userId", i(u, "userId")).toList();
            adds.forEach(a -> a.addProperty("active", a.has("active") && a.get("active").getAsBoolean()));
            if (!adds.isEmpty() && adds.stream().noneMatch(a -> a.get("active").getAsBoolean())) {
                adds.get(0).addProperty("active", true);
            }
        }
        for (JsonObject t : trades) {
            fillTrade(t, find(users, "userId", i(t, "userId")), 0);
            t.addProperty("createdDate", now - i(t, "daysAgo") * DAY);
            t.addProperty("lastDate", now - (t.has("doneDaysAgo") ? i(t, "doneDaysAgo") : i(t, "daysAgo")) * DAY);
            for (String k : new String[] {"dstatus", "payStatus", "invoiceStatus", "invoiceNeed", "wuliuStatus"}) {
                t.addProperty(k, i(t, k));
            }
        }
        codes.clear();
        lastCodes.clear();
        nextId = 1000;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            if (path.startsWith("/img/")) {
                type = "image/png";
                out = png(path);
            } else if (path.startsWith("/page/")) {
                type = "text/html;charset=UTF-8";
                synchronized (BackendServer.class) {
                    out = page(path).getBytes(UTF_8);
                }
            } else {
                Function<Map<String, String>, JsonObject> route = ROUTES.get(path);
                status = route == null ? 404 : 200;
                out = reply(route, params(ex)).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = GSON.toJson(fail("500", "服务器错误")).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Every picture is a small PNG in one solid colour taken from its path, so two pictures differ. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[32 * 32];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, 32, 32, pixels, 0, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static synchronized String reply(Function<Map<String, String>, JsonObject> route, Map<String, String> p) {
        try {
            return GSON.toJson(route == null ? fail("404", "接口不存在") : route.apply(p));
        } catch (Fail f) {
            return GSON.toJson(fail(f.code, f.getMessage()));
        }
    }

    /** Query, urlencoded and multipart/form-data parameters, all decoded as UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        urlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/form-data") && b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) {
                    String v = part.substring(head + 4);
                    v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
                    p.put(name.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            urlEncoded(new String(body, UTF_8), p);
        }
        return p;
    }

    private static void urlEncoded(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(k, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static String page(String path) {
        String[] part = path.split("/");
        JsonObject shop = part.length > 3 && part[2].equals("shop") ? find(shops, "id", parse(part[3])) : null;
        JsonObject slide = slides.stream().filter(s -> s(s, "htmlUrl").endsWith(path)).findFirst().orElse(null);
        String title = shop != null ? s(shop, "name") : slide != null ? s(slide, "allName") : "页面不存在";
        String text = shop != null ? s(shop, "address") + "，营业时间 " + s(shop, "businessTime") : "";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    // ---- accounts

    private static JsonObject sendCode(Map<String, String> p) {
        String phone = phone(p), type = p.getOrDefault("type", "");
        boolean known = find(users, "phone", phone) != null;
        if (type.equals("register") && known) {
            throw new Fail("1004", "该手机号已注册");
        } else if ((type.equals("login") || type.equals("forgot")) && !known) {
            throw new Fail("1005", "该手机号未注册");
        } else if (!type.matches("register|login|forgot")) {
            throw new Fail("1002", "验证码类型不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone + "/" + type, code);
        lastCodes.put(phone + "/" + type, code);
        // The code is only printed to standard output rather than texted to the phone, and tests
        // read it back through lastCode.
        System.out.println("SMS " + phone + " " + code);
        return ok();
    }

    private static JsonObject register(Map<String, String> p) {
        String phone = phone(p);
        if (find(users, "phone", phone) != null) {
            throw new Fail("1004", "该手机号已注册");
        }
        useCode(phone, "register", p);
        JsonObject u = new JsonObject();
        u.addProperty("userId", nextId++);
        u.addProperty("phone", phone);
        for (String k : new String[] {"password", "email", "icon"}) {
            u.addProperty(k, "");
        }
        u.addProperty("name", phone); // default nickname, so the Me tab shows the user signed in
        u.addProperty("shopId", 0);
        users.add(u);
        return withToken(u, null, null);
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject u = known(p);
        String password = p.getOrDefault("password", "");
        if (password.isEmpty() || !password.equals(s(u, "password"))) {
            throw new Fail("1002", "手机号或密码错误");
        }
        return withToken(u, null, null);
    }

    private static JsonObject known(Map<String, String> p) {
        JsonObject u = find(users, "phone", phone(p));
        if (u == null) {
            throw new Fail("1005", "该手机号未注册");
        }
        return u;
    }

    /** Checks the code of the given type (when type is set), then makes a new current token. */
    private static JsonObject withToken(JsonObject u, Map<String, String> p, String type) {
        if (type != null) {
            useCode(s(u, "phone"), type, p);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("token", token);
        return ok("token", token);
    }

    private static void useCode(String phone, String type, Map<String, String> p) {
        String code = p.getOrDefault("code", "").trim();
        if (code.isEmpty() || !code.equals(codes.get(phone + "/" + type))) {
            throw new Fail("1003", "验证码错误或已失效");
        }
        codes.remove(phone + "/" + type);
    }

    private static JsonObject changeEmail(Map<String, String> p) {
        JsonObject u = auth(p);
        String email = p.getOrDefault("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("1002", "邮箱格式不正确");
        }
        return set(u, "email", email);
    }

    private static JsonObject changeShop(Map<String, String> p) {
        JsonObject u = auth(p);
        u.addProperty("shopId", idIn(shops, p, "shopId", "门店不存在"));
        return ok("user", userJson(u));
    }

    private static JsonObject isFirst(Map<String, String> p) {
        JsonObject u = auth(p);
        int shopId = idIn(shops, p, "shopId", "门店不存在");
        return ok("isFirst", where(trades, "userId", i(u, "userId")).noneMatch(t -> i(t, "shopId") == shopId));
    }

    // ---- my cars and addresses

    private static JsonObject addCar(Map<String, String> p) {
        JsonObject u = auth(p), car = new JsonObject();
        JsonObject volume = need(volumes, i(json(p, "car"), "volumeId"), "请选择车型排量");
        car.addProperty("id", nextId++);
        car.addProperty("userId", i(u, "userId"));
        car.addProperty("volumeId", i(volume, "id"));
        car.addProperty("createDate", System.currentTimeMillis());
        car.addProperty("is_active", where(cars, "userId", i(u, "userId")).findAny().isPresent() ? 0 : 1);
        cars.add(car);
        return ok("car", carJson(car));
    }

    private static JsonObject editCar(Map<String, String> p) {
        JsonObject u = auth(p), given = json(p, "car");
        JsonObject car = own(cars, u, i(given, "id"), "车辆不存在");
        car.addProperty("volumeId", i(need(volumes, i(given, "volumeId"), "请选择车型排量"), "id"));
        return ok("car", carJson(car));
    }

    private static JsonObject defaultAddress(Map<String, String> p) {
        return ok("address", mine(addresses, p).filter(a -> a.get("active").getAsBoolean())
                .findFirst().orElseThrow(() -> new Fail("1006", "暂无默认地址")));
    }

    private static JsonObject addAddress(Map<String, String> p) {
        JsonObject u = auth(p), given = json(p, "address");
        String[] keys = {"province", "city", "name", "phone", "address"};
        if (Stream.of(keys).anyMatch(k -> s(given, k).trim().isEmpty())) {
            throw new Fail("1002", "请填写完整的收货人、手机号、省市和详细地址");
        }
        // Given the id of one of the user's own addresses, that address is replaced.
        boolean edit = i(given, "id") != 0;
        JsonObject a = edit ? own(addresses, u, i(given, "id"), "地址不存在") : new JsonObject();
        if (!edit) {
            a.addProperty("id", nextId++);
            a.addProperty("userId", i(u, "userId"));
            a.addProperty("active", where(addresses, "userId", i(u, "userId")).findAny().isEmpty());
            addresses.add(a);
        }
        for (String k : keys) {
            a.addProperty(k, s(given, k).trim());
        }
        return ok("address", a);
    }

    /** Makes item the only active one among its owner's items. */
    private static JsonObject activate(List<JsonObject> all, JsonObject item, String flag, Object on) {
        for (JsonObject o : where(all, "userId", i(item, "userId")).toList()) {
            o.add(flag, GSON.toJsonTree(o == item ? on : on instanceof Boolean ? (Object) false : (Object) 0));
        }
        return ok();
    }

    /** Deletes item; when it was the active one, the oldest item left becomes active. */
    private static JsonObject remove(List<JsonObject> all, JsonObject item, String flag, Object on) {
        all.remove(item);
        if (GSON.toJsonTree(on).equals(item.get(flag))) {
            where(all, "userId", i(item, "userId")).findFirst().ifPresent(o -> activate(all, o, flag, on));
        }
        return ok();
    }

    // ---- orders

    private static JsonObject addTrade(Map<String, String> p) {
        JsonObject u = auth(p), given = json(p, "trade"), t = new JsonObject();
        t.addProperty("userId", i(u, "userId"));
        for (String k : new String[] {"addressId", "userCarId", "reDate", "amount", "source", "discount", "skus"}) {
            if (given.has(k)) {
                t.add(k, given.get(k));
            }
        }
        int shopId = parse(p.getOrDefault("shopId", "")) > 0 ? parse(p.get("shopId")) : i(given, "shopId");
        fillTrade(t, u, shopId > 0 ? shopId : i(u, "shopId"));
        long now = System.currentTimeMillis();
        t.addProperty("id", nextId++);
        t.addProperty("createdDate", now);
        t.addProperty("lastDate", now);
        for (String k : new String[] {"dstatus", "payStatus", "invoiceStatus", "invoiceNeed", "wuliuStatus"}) {
            t.addProperty(k, 0);
        }
        trades.add(t);
        return ok("trade", tradeJson(t));
    }

    /** Fills a trade's derived fields from its skus, address, shop (shopId, 0 keeps its own) and car. */
    private static void fillTrade(JsonObject t, JsonObject u, int shopId) {
        JsonArray items = t.has("skus") && t.get("skus").isJsonArray() ? t.getAsJsonArray("skus") : new JsonArray();
        if (items.isEmpty()) {
            throw new Fail("1002", "请选择商品");
        }
        JsonArray kept = new JsonArray();
        int count = 0;
        double sum = 0;
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject(), sku = need(skus, i(in, "skuId"), "商品不存在"), item = new JsonObject();
            int num = Math.max(1, i(in, "num"));
            double price = in.has("price") ? in.get("price").getAsDouble() : sku.get("price").getAsDouble();
            item.addProperty("icon", in.has("icon") ? s(in, "icon") : s(sku, "icon").split(",")[0]);
            item.addProperty("skuName", in.has("skuName") ? s(in, "skuName") : s(sku, "title"));
            item.addProperty("num", num);
            item.addProperty("price", price);
            item.addProperty("skuId", i(sku, "id"));
            kept.add(item);
            count += num;
            sum += price * num;
        }
        JsonObject first = kept.get(0).getAsJsonObject();
        t.add("skus", kept);
        t.addProperty("iconUrl", s(first, "icon"));
        t.addProperty("skuName", s(first, "skuName"));
        t.addProperty("skuId", i(first, "skuId"));
        t.addProperty("price", first.get("price").getAsDouble());
        t.addProperty("num", count);
        t.addProperty("amount", t.has("amount") ? t.get("amount").getAsDouble() : sum);
        JsonObject a = own(addresses, u, i(t, "addressId"), "请选择收货地址");
        t.addProperty("addressId", i(a, "id"));
        t.addProperty("province", s(a, "province"));
        t.addProperty("city", s(a, "city"));
        t.addProperty("address", s(a, "address"));
        t.addProperty("userName", s(a, "name"));
        JsonObject shop = need(shops, shopId > 0 ? shopId : i(t, "shopId"), "请选择门店");
        t.addProperty("shopId", i(shop, "id"));
        t.addProperty("shopName", s(shop, "name"));
        // the car named must be the user's own; none named (0) takes the user's active one, if any
        JsonObject car = i(t, "userCarId") != 0 ? own(cars, u, i(t, "userCarId"), "车辆不存在")
                : where(cars, "userId", i(u, "userId")).filter(c -> i(c, "is_active") == 1).findFirst().orElse(null);
        t.addProperty("userCarId", car == null ? 0 : i(car, "id"));
        t.addProperty("userCarName", car == null ? "" : s(carJson(car), "allName"));
    }

    private static JsonObject deleteTrade(Map<String, String> p) {
        JsonObject t = own(trades, auth(p), num(p, "id"), "订单不存在");
        if (i(t, "dstatus") == 3) {
            throw new Fail("1007", "已完成的订单不能删除");
        }
        trades.remove(t);
        return ok();
    }

    private static JsonObject invoice(Map<String, String> p) {
        JsonObject u = auth(p), given = json(p, "invoice");
        JsonObject t = own(trades, u, i(given, "id"), "订单不存在");
        if (i(t, "dstatus") != 3) {
            throw new Fail("1007", "只有已完成的订单才能索要发票");
        } else if (i(t, "invoiceStatus") != 0) {
            throw new Fail("1007", "该订单已申请过发票");
        }
        for (String k : new String[] {"invoiceType", "invoiceTitle", "invoiceContext", "invoiceAddress",
                "invoiceUserName", "invoiceUserPhone", "invoiceEN"}) {
            t.addProperty(k, s(given, k));
        }
        t.addProperty("invoiceNeed", 1);
        t.addProperty("invoiceStatus", 1);
        return ok();
    }

    // ---- reply shapes

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = pick(u, "userId", "phone", "name", "email", "icon", "shopId");
        JsonObject shop = find(shops, "id", i(u, "shopId"));
        o.addProperty("id", i(u, "userId"));
        o.addProperty("shopName", shop == null ? "" : s(shop, "name"));
        return o;
    }

    private static JsonObject shopJson(JsonObject shop, boolean detail) {
        JsonObject o = shop.deepCopy();
        List<JsonObject> list = newest(where(comments, "shopId", i(shop, "id"))).toList();
        o.addProperty("commentNum", list.size());
        if (detail) {
            o.add("indexComments", arr(list.stream().limit(3)));
        }
        return o;
    }

    private static JsonObject skuJson(JsonObject sku, boolean detail) {
        JsonObject o = sku.deepCopy();
        List<JsonObject> list = newest(where(comments, "skuId", i(sku, "id"))).toList();
        o.addProperty("commentNum", list.size());
        o.add("indexComments", arr(list.stream().limit(detail ? 3 : 0)));
        return o;
    }

    private static JsonObject carJson(JsonObject car) {
        JsonObject o = car.deepCopy(), v = find(volumes, "id", i(car, "volumeId"));
        JsonObject m = find(models, "id", i(v, "modelId")), b = find(brands, "id", i(m, "brandId"));
        o.remove("daysAgo");
        o.addProperty("is_active", i(car, "is_active"));
        o.addProperty("modelsId", i(m, "id"));
        o.addProperty("brandId", i(b, "id"));
        o.addProperty("allName", s(b, "name") + " " + s(m, "name") + " " + s(v, "name"));
        o.addProperty("icon", s(b, "icon"));
        o.addProperty("skuId", 0);
        o.addProperty("skuName", "");
        return o;
    }

    /** A trade as GoodsManager.parseOrderDetail reads it: skus as a string holding the JSON array. */
    private static JsonObject tradeJson(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("daysAgo");
        o.remove("doneDaysAgo");
        o.addProperty("skus", GSON.toJson(t.get("skus")));
        return o;
    }

    /** Comments newest first, with the names and icons of signed-up authors as they are now. */
    private static Stream<JsonObject> newest(Stream<JsonObject> s) {
        return s.sorted(Comparator.comparingLong((JsonObject c) -> l(c, "createdDate")).reversed()).map(c -> {
            JsonObject o = c.deepCopy(), u = find(users, "userId", i(c, "userId"));
            o.remove("daysAgo");
            if (u != null) {
                o.addProperty("userName", s(u, "name"));
                o.addProperty("userIcon", s(u, "icon"));
            }
            return o;
        });
    }

    // ---- small helpers

    private static JsonObject auth(Map<String, String> p) {
        JsonObject u = find(users, "phone", p.getOrDefault("phone", ""));
        String token = p.getOrDefault("token", "");
        if (u == null || token.isEmpty() || !token.equals(s(u, "token"))) {
            throw new Fail("1001", "请重新登录");
        }
        return u;
    }

    private static JsonObject set(JsonObject u, String key, String value) {
        u.addProperty(key, value);
        return ok();
    }

    private static String phone(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("1002", "请输入正确的手机号");
        }
        return phone;
    }

    private static String text(Map<String, String> p, String key, String msg) {
        String v = p.getOrDefault(key, "").trim();
        if (v.isEmpty()) {
            throw new Fail("1002", msg);
        }
        return v;
    }

    private static int num(Map<String, String> p, String key) {
        int v = parse(p.getOrDefault(key, ""));
        if (v < 0) {
            throw new Fail("1002", "参数错误");
        }
        return v;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject json(Map<String, String> p, String key) {
        try {
            return JsonParser.parseString(p.getOrDefault(key, "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("1002", "参数错误");
        }
    }

    /** The caller's own items (the token is checked). */
    private static Stream<JsonObject> mine(List<JsonObject> all, Map<String, String> p) {
        return where(all, "userId", i(auth(p), "userId"));
    }

    /** The id in parameter key, which must be one of all. */
    private static int idIn(List<JsonObject> all, Map<String, String> p, String key, String msg) {
        return i(need(all, num(p, key), msg), "id");
    }

    private static JsonObject need(List<JsonObject> all, int id, String msg) {
        JsonObject o = find(all, "id", id);
        if (o == null) {
            throw new Fail("1006", msg);
        }
        return o;
    }

    private static JsonObject own(List<JsonObject> all, JsonObject u, int id, String msg) {
        JsonObject o = find(all, "id", id);
        if (o == null || i(o, "userId") != i(u, "userId")) {
            throw new Fail("1006", msg);
        }
        return o;
    }

    private static JsonObject find(List<JsonObject> all, String key, Object value) {
        String v = String.valueOf(value);
        return all.stream().filter(o -> s(o, key).equals(v)).findFirst().orElse(null);
    }

    private static Stream<JsonObject> where(List<JsonObject> all, String key, int value) {
        return all.stream().filter(o -> i(o, key) == value);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        }
        return l;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    private static JsonArray arr(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static int i(JsonObject o, String k) {
        try {
            return s(o, k).isEmpty() ? 0 : o.get(k).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail("1002", "参数错误");
        }
    }

    private static long l(JsonObject o, String k) {
        return s(o, k).isEmpty() ? 0 : o.get(k).getAsLong();
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = fail("0", "成功");
        for (int k = 0; k + 1 < kv.length; k += 2) {
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        }
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        return o;
    }
}
