// Stand-in for the app's server: answers each ServiceHelper call on 127.0.0.1 from its own data file.
package com.talrafen.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrafen.standin.StandInData.ChildData;
import com.talrafen.standin.StandInData.Driver;
import com.talrafen.standin.StandInData.Parent;
import com.talrafen.standin.StandInData.Pkg;
import com.talrafen.standin.StandInData.Point;
import com.talrafen.standin.StandInData.Timed;
import com.talrafen.standin.StandInData.TripData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server for runs and tests. Each start copies the seed (stubs/server/data.json and its
 * images) to a fresh working folder and writes every change back to the working data file. Replies
 * are {"error": code, "result": value}; an empty result is "NODATA" with "error_nodata". No payment
 * happens here: a package turns active only through {@link #activatePackage}, a call a test makes.
 */
public class StandInServer implements HttpHandler {
    private static final File SEED = new File("stubs/server");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final PrintStream CONSOLE = utf8Console();

    /** The working data file, rewritten after every change. */
    public final File dataFile;
    private final File images;
    private final String base;
    private final StandInData data;
    private final List<String> outbox = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;

    /** A request parameter that is missing or invalid. */
    private static class Invalid extends Exception {
    }

    /** A reply with an error code and "NODATA". */
    private static class Failure extends Exception {
        Failure(String error) {
            super(error);
        }
    }

    private StandInServer(int port) throws IOException {
        File work = Files.createTempDirectory("standin-server").toFile();
        dataFile = new File(work, "data.json");
        images = new File(work, "images");
        Files.copy(new File(SEED, "data.json").toPath(), dataFile.toPath());
        images.mkdir();
        for (File image : new File(SEED, "images").listFiles())
            Files.copy(image.toPath(), new File(images, image.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        data = StandInData.load(dataFile);
        data.save(dataFile);
        base = "http://127.0.0.1:" + port + "/";
    }

    /** Starts a server on 127.0.0.1:port from the seed data. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.server.createContext("/", standIn);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(8585);
        CONSOLE.println("Stand-in server on " + standIn.base + ", data file " + standIn.dataFile);
    }

    /** Test hook (not an endpoint): the only way a package becomes active for a parent. */
    public synchronized void activatePackage(long parentId, long packageId) {
        Parent parent = data.parent(parentId);
        if (!parent.activePackages.contains(packageId))
            parent.activePackages.add(packageId);
    }

    /** Test hook (not an endpoint): the texts of the SMS "sent" so far, oldest first. */
    public synchronized List<String> getOutbox() {
        return new ArrayList<>(outbox);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            if (path[0].equals("images")) {
                File file = new File(images, path[path.length - 1]);
                if (path.length != 2 || !file.isFile())
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    send(exchange, 200, URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes)), bytes);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(exchange, params, files);
            if (path[0].equals("share") || path[0].equals("pay")) {
                String page = path[0].equals("share") ? sharePage(path) : payPage(path);
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object result = call(path[0], params, files);
                boolean empty = result instanceof List && ((List<?>) result).isEmpty();
                reply.put("error", empty ? "error_nodata" : "0");
                reply.put("result", empty ? "NODATA" : result);
            } catch (Invalid e) {
                reply.put("error", "error_fill_complete");
                reply.put("result", "NODATA");
            } catch (Failure e) {
                reply.put("error", e.getMessage());
                reply.put("result", "NODATA");
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Computes the result of one endpoint; a List result that is empty is sent as "NODATA". */
    private Object call(String endpoint, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        switch (endpoint) {
            case "login": {
                Parent parent = data.parentByMobile(digits(text(p, "mobile")));
                if (parent == null || !parent.password.equals(text(p, "password")))
                    throw new Failure("error_username_password_incorrect");
                if (parent.status.equals("suspended"))
                    throw new Failure("error_suspend");
                return String.valueOf(parent.id);
            }
            case "getCodeForChangePassword": {
                Parent parent = data.parentByMobile(digits(text(p, "mobile")));
                if (parent == null)
                    throw new Failure("error_mobile_notexits");
                parent.code = String.valueOf(10000 + random.nextInt(90000));
                String sms = data.smsText + " " + parent.code;
                // No SMS leaves this machine: the code's text goes only to the outbox that a test
                // reads and to the console.
                outbox.add(sms);
                CONSOLE.println("SMS to " + parent.mobile + ": " + sms);
                return save(parent.mobile);
            }
            case "sendCodeForChangePassword": {
                Parent parent = data.parentByMobile(digits(text(p, "mobile")));
                if (parent == null)
                    throw new Failure("error_mobile_notexits");
                if (parent.code == null || !parent.code.equals(digits(text(p, "code"))))
                    throw new Failure("code_invalid");
                parent.code = null;
                return save(String.valueOf(parent.id));
            }
            case "changePassword": {
                Parent parent = parent(p);
                parent.password = text(p, "password");
                return save(String.valueOf(parent.id));
            }
            case "getParentProfile": {
                Parent parent = parent(p);
                List<Object> students = new ArrayList<>();
                for (ChildData child : parent.children)
                    students.add(map("childId", child.childId, "name", child.name, "family", child.family,
                            "image", url(child.image), "code", child.code, "school", child.school));
                return map("name", parent.name, "family", parent.family, "mobile", parent.mobile, "email", parent.email,
                        "image", url(parent.image), "child", parent.children.size(), "students", students);
            }
            case "updateParentProfile": {
                Parent parent = parent(p);
                String name = text(p, "name"), family = text(p, "family"), mobile = digits(text(p, "telegramNumber"));
                JsonArray students;
                try {
                    students = JsonParser.parseString(text(p, "students")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new Invalid();
                }
                Parent owner = data.parentByMobile(mobile);
                if (owner != null && owner != parent)
                    throw new Invalid();
                parent.name = name;
                parent.family = family;
                parent.mobile = mobile;
                for (JsonElement element : students) {
                    ChildData child = data.child(parent, element.getAsJsonObject().get("childId").getAsLong());
                    if (child != null) {
                        child.name = element.getAsJsonObject().get("name").getAsString();
                        child.family = element.getAsJsonObject().get("family").getAsString();
                    }
                }
                return save(String.valueOf(parent.id));
            }
            case "uploadParentAvatar": {
                Parent parent = parent(p);
                parent.image = storeImage("parent" + parent.id, files);
                return save(url(parent.image));
            }
            case "uploadStudentAvatar": {
                ChildData child = data.child(null, number(p, "childId"));
                if (child == null)
                    throw new Invalid();
                child.image = storeImage("student" + child.childId, files);
                return save(url(child.image));
            }
            case "getDriverProfile": {
                Parent parent = parent(p);
                long studentId = number(p, "studentId");
                Driver driver = data.child(parent, studentId) == null ? null : data.driver(studentId);
                if (driver == null)
                    throw new Failure("error_nodata");
                return map("name", driver.name, "family", driver.family, "mobile", driver.mobile, "image", url(driver.image),
                        "car", driver.car, "color", driver.color, "plate_1", driver.plate_1, "plate_2", driver.plate_2);
            }
            case "getPoints": {
                Parent parent = parent(p);
                long tripId = number(p, "tripId"), studentId = number(p, "studentId"), lastTime = number(p, "lastTime");
                if (parent.status.equals("suspended"))
                    throw new Failure("error_user_suspended");
                // Without a test's activatePackage call, activePackages stays empty, so every
                // parent gets error_package_expired here.
                if (parent.activePackages.isEmpty())
                    throw new Failure("error_package_expired");
                TripData trip = null;
                if (tripId == -1) {
                    for (TripData t : tripsOn(parent, studentId, StandInData.dayStart(0)))
                        trip = t;
                } else {
                    trip = data.trip(tripId);
                    if (trip != null && data.child(parent, trip.studentId) == null)
                        trip = null;
                }
                List<Object> points = new ArrayList<>();
                if (trip != null)
                    for (Point point : trip.points)
                        if (point.time > lastTime)
                            points.add(map("lat", point.lat, "lng", point.lng, "trip", trip.id, "time", point.time, "speed", point.speed));
                return points;
            }
            case "getTrips": {
                List<Object> trips = new ArrayList<>();
                for (TripData trip : tripsOn(parent(p), number(p, "studentId"), number(p, "dayStart")))
                    trips.add(map("id", trip.id, "title", trip.title));
                return trips;
            }
            case "getSharedURL": {
                TripData trip = data.trip(number(p, "tripId"));
                if (trip == null || data.child(parent(p), trip.studentId) == null)
                    throw new Failure("error_nodata");
                return base + "share/" + trip.id;
            }
            case "getGalleryImages": {
                Parent parent = parent(p);
                List<Object> pictures = new ArrayList<>();
                for (Timed pic : newestFirst(data.gallery))
                    if (data.child(parent, pic.studentid) != null)
                        pictures.add(map("id", pic.id, "image", url(pic.image), "time", pic.time, "studentid", pic.studentid));
                return pictures;
            }
            case "getMessages": {
                List<Object> messages = new ArrayList<>();
                for (Timed message : newestFirst(parent(p).messages))
                    messages.add(map("id", message.id, "title", message.title, "message", message.message, "time", message.time));
                return messages;
            }
            case "deleteMessages": {
                Parent parent = parent(p);
                long id = number(p, "messageId");
                for (Timed message : parent.messages)
                    if (message.id == id) {
                        parent.messages.remove(message);
                        return save(String.valueOf(id));
                    }
                throw new Invalid();
            }
            case "sendMessages": {
                Parent parent = parent(p);
                Timed message = new Timed();
                message.receiver = (int) number(p, "receiver");
                if (message.receiver != 0 && message.receiver != 1 && message.receiver != 3)
                    throw new Invalid();
                message.title = text(p, "title");
                message.message = text(p, "message");
                message.time = System.currentTimeMillis() / 1000;
                message.id = ++data.nextId;
                parent.sent.add(message);
                return save(String.valueOf(message.id));
            }
            case "getNews": {
                List<Object> news = new ArrayList<>();
                for (Timed item : newestFirst(data.news))
                    news.add(map("id", item.id, "title", item.title, "detail", item.detail, "time", item.time));
                return news;
            }
            case "getPackages": {
                Parent parent = parent(p);
                List<Object> packages = new ArrayList<>();
                for (Pkg pkg : data.packages)
                    packages.add(map("packageId", pkg.packageId, "title", pkg.title, "detail", pkg.detail, "price", pkg.price,
                            "status", parent.activePackages.contains(pkg.packageId) ? 1 : 0));
                return packages;
            }
            case "getPackageInfo": {
                Parent parent = parent(p);
                Pkg pkg = data.pkg(number(p, "packageId"));
                if (pkg == null)
                    throw new Invalid();
                return base + "pay/" + parent.id + "/" + pkg.packageId;
            }
            case "getAboutUs":
                return data.about;
            case "sendToken": {
                Parent parent = parent(p);
                parent.pushId = text(p, "pushId");
                return save(String.valueOf(parent.id));
            }
            default:
                throw new Invalid();
        }
    }

    /** The student's trips (a child of this parent) starting in the 24 h from dayStart, earliest first. */
    private List<TripData> tripsOn(Parent parent, long studentId, long dayStart) {
        List<TripData> trips = new ArrayList<>();
        if (data.child(parent, studentId) != null)
            for (TripData trip : data.trips)
                if (trip.studentId == studentId && trip.start() >= dayStart && trip.start() < dayStart + 86400)
                    trips.add(trip);
        Collections.sort(trips, new Comparator<TripData>() {
            @Override
            public int compare(TripData a, TripData b) {
                return Long.compare(a.start(), b.start());
            }
        });
        return trips;
    }

    private static List<Timed> newestFirst(List<Timed> items) {
        List<Timed> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<Timed>() {
            @Override
            public int compare(Timed a, Timed b) {
                return Long.compare(b.time, a.time);
            }
        });
        return sorted;
    }

    private String sharePage(String[] path) {
        TripData trip = path.length == 2 ? data.trip(pageNumber(path[1])) : null;
        if (trip == null)
            return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder page = new StringBuilder("<html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + trip.title
                + "</title></head><body><h1>" + trip.title + "</h1><table border=\"1\"><tr><th>زمان</th><th>عرض</th><th>طول</th><th>سرعت</th></tr>");
        for (Point point : trip.points)
            page.append("<tr><td>").append(format.format(new Date(point.time * 1000))).append("</td><td>").append(point.lat)
                    .append("</td><td>").append(point.lng).append("</td><td>").append(point.speed).append("</td></tr>");
        return page.append("</table></body></html>").toString();
    }

    private String payPage(String[] path) {
        Parent parent = path.length == 3 ? data.parent(pageNumber(path[1])) : null;
        Pkg pkg = path.length == 3 ? data.pkg(pageNumber(path[2])) : null;
        if (parent == null || pkg == null)
            return null;
        return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>پرداخت</title></head><body><h1>" + pkg.title + "</h1><p>"
                + pkg.price + " ریال</p><p>این صفحه جایگزین درگاه پرداخت است: هیچ پرداختی انجام نمی‌شود و هیچ بسته‌ای فعال نمی‌شود.</p></body></html>";
    }

    /** Stores the uploaded "image" part under a new name in the served images and returns that name. */
    private String storeImage(String prefix, Map<String, byte[]> files) throws Exception {
        byte[] bytes = files.get("image");
        if (bytes == null || bytes.length == 0)
            throw new Invalid();
        String name = prefix + "_" + (++data.nextId) + ".img";
        Files.write(new File(images, name).toPath(), bytes);
        return name;
    }

    private <T> T save(T result) throws IOException {
        data.save(dataFile);
        return result;
    }

    private String url(String image) {
        return base + "images/" + image;
    }

    private Parent parent(Map<String, String> p) throws Invalid {
        Parent parent = data.parent(number(p, "userId"));
        if (parent == null)
            throw new Invalid();
        return parent;
    }

    private static String text(Map<String, String> p, String name) throws Invalid {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty())
            throw new Invalid();
        return value.trim();
    }

    private static long number(Map<String, String> p, String name) throws Invalid {
        return parseNumber(digits(text(p, name)));
    }

    private static long parseNumber(String value) throws Invalid {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Invalid();
        }
    }

    private static long pageNumber(String value) {
        try {
            return parseNumber(value);
        } catch (Invalid e) {
            return -1;
        }
    }

    /** Persian and Arabic digits to Latin ones (the app shows numbers in Persian digits). */
    private static String digits(String value) {
        StringBuilder latin = new StringBuilder();
        for (char c : value.toCharArray())
            latin.append(c >= '\u06F0' && c <= '\u06F9' ? (char) (c - '\u06F0' + '0')
                    : c >= '\u0660' && c <= '\u0669' ? (char) (c - '\u0660' + '0') : c);
        return latin.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Query parameters, then the body's: url-encoded form fields, or multipart fields and files. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
            buffer.write(chunk, 0, n);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // Bytes map one to one onto ISO-8859-1 chars, so the body can be split as text and files kept intact.
        String body = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (part.startsWith("--") || headerEnd < 0 || !name.find() || name.start() > headerEnd)
                    continue;
                byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, headerEnd).contains("filename="))
                    files.put(name.group(1), content);
                else
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(buffer.toByteArray(), StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static PrintStream utf8Console() {
        try {
            return new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return System.out;
        }
    }
}
