// Plain stand-in for the archery server (which also commands the scoring devices), for runs and tests here.
// JDK only: `java stubs/server/ArcheryServer.java <port>` or ArcheryServer.start(port) in-process; serves
// stubs/server/fixture.json (or the file named by -Darchery.fixture) on 127.0.0.1, under the app's /en/ paths.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ArcheryServer
{
    private final HttpServer _http;
    private final Map<String, Object> _competition;
    private final List<Object> _faces;
    private final List<Object> _categories;
    /** ScoringUser JSON by result id, with its fixture row under "_row". */
    private final Map<String, Map<String, Object>> _users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> _devices = new LinkedHashMap<>();
    private final List<Map<String, Object>> _commands = new ArrayList<>();
    private final List<Map<String, Object>> _log = new ArrayList<>();
    private final Map<String, byte[]> _files = new HashMap<>();
    private int _nextPushId = 1;

    public static void main(String[] args) throws IOException
    {
        ArcheryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Archery server stand-in at " + server.baseUrl());
    }

    /** Port 0 takes any free port. */
    public static ArcheryServer start(int port) throws IOException
    {
        return new ArcheryServer(port);
    }

    private ArcheryServer(int port) throws IOException
    {
        _http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String text = Files.readString(Paths.get(System.getProperty("archery.fixture", "stubs/server/fixture.json")));
        Map<String, Object> fixture = obj(parse(text.replace("{base}", baseUrl())));
        _competition = obj(fixture.get("competition"));
        _faces = arr(fixture.get("targetFaces"));
        _categories = arr(fixture.get("categories"));
        for (Object category : _categories)
            for (Object row : arr(obj(category).get("results")))
                addUser(obj(row), obj(obj(fixture.get("formats")).get(obj(row).get("format"))));
        _files.put("update.apk", "Stand-in scoring update package\n".getBytes(StandardCharsets.UTF_8));
        _files.put("icon.png", icon());
        _http.createContext("/", exchange ->
        {
            try
            {
                handle(exchange);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        _http.start();
    }

    public int port()
    {
        return _http.getAddress().getPort();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        _http.stop(0);
    }

    /** Requests received so far, in order: {method, params[, files]}. */
    public synchronized List<Map<String, Object>> log()
    {
        return new ArrayList<>(_log);
    }

    /** Queues a command for the devices; returns its pushMessageId. */
    public synchronized String command(String command, String argument)
    {
        String id = "" + _nextPushId++;
        _commands.add(map("pushMessageId", id, "command", command, "argument", argument, "delivered", false, "confirmed", false));
        return id;
    }

    /** Devices (by installationId) and commands, as JSON text. */
    public synchronized String state()
    {
        return json(map("devices", _devices, "commands", _commands));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
        else if (body.length > 0) readForm(new String(body, StandardCharsets.UTF_8), params);

        int filesAt = path.lastIndexOf("/files/");
        if (filesAt >= 0)
        {
            byte[] file = _files.get(path.substring(filesAt + 7));
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        String method = path.startsWith("/en/") ? path.substring(4) : path.substring(1);
        if (method.endsWith("/")) method = method.substring(0, method.length() - 1);
        if (!method.startsWith("admin/"))
        {
            Map<String, Object> entry = map("method", method, "params", new LinkedHashMap<String, Object>());
            params.forEach((key, value) -> obj(entry.get("params")).put(key, value.length() > 2000 ? value.substring(0, 2000) + "..." : value));
            if (!uploads.isEmpty())
            {
                Map<String, Object> files = new LinkedHashMap<>();
                uploads.forEach((key, value) -> files.put(key, value.length));
                entry.put("files", files);
            }
            _log.add(entry);
        }
        Object reply;
        try
        {
            reply = reply(method, params, uploads);
        }
        catch (IllegalArgumentException e)
        {
            reply = map("success", false, "message", e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply == null ? 404 : 200, json(reply == null ? map("success", false, "message", "Unknown method " + method) : reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object reply(String method, Map<String, String> p, Map<String, byte[]> uploads)
    {
        if (method.equals("admin/command")) return ok("pushMessageId", command(need(p, "command"), p.get("argument")));
        if (method.equals("admin/log")) return ok("log", _log);
        if (method.equals("admin/state")) return ok("devices", _devices, "commands", _commands);
        Map<String, Object> device = _devices.computeIfAbsent(p.getOrDefault("installationId", ""), id ->
                map("installationId", id, "started", false, "competitionId", null, "target", null, "location", null, "resultIds", new ArrayList<>()));
        List<Object> loaded = arr(device.get("resultIds"));
        switch (method)
        {
            case "mobile/formats/describeAllTargetFaces":
                return ok("targetFaces", _faces);
            case "mobile/v2/scoring/validatePin":
                competition(p.get("competitionId"));
                return ok("isValid", _competition.get("pin").equals(p.get("pin")));
            case "mobile/v2/competitions/getCategories":
                return categories(p.get("id"));
            case "mobile/v3/scoring/loadScoringUsers":
                List<Object> users = loadUsers(p);
                for (Object user : users)
                    if (!loaded.contains(obj(user).get("resultId"))) loaded.add(obj(user).get("resultId"));
                return ok("results", users);
            case "mobile/v2/push/pairDevice":
                return pair(device, p);
            case "mobile/scoring/startScoring":
                competition(p.get("competitionId"));
                List<Object> ids = ids(p.get("resultIds"));
                ids.forEach(id -> user((String) id));
                loaded.clear();
                loaded.addAll(ids);
                device.putAll(map("started", true, "competitionId", p.get("competitionId"), "pushToken", p.get("GCMRegistrationID")));
                return ok("competition", scoringCompetition(ids));
            case "mobile/scoring/loadCompetition":
                competition(p.get("id"));
                return ok("competition", scoringCompetition(loaded));
            case "mobile/scoring/saveUserDetail":
                save(user(need(p, "resultId")), arr(parse(need(p, "days"))));
                if (p.containsKey("location")) device.put("location", parse(p.get("location")));
                return ok();
            case "mobile/v2/scoring/setWinner":
                setWinner(user(need(p, "resultId")), "1".equals(p.get("isWinner")));
                return ok();
            case "mobile/v2/scoring/removeUsers":
                loaded.removeAll(ids(p.get("resultIds")));
                return ok();
            case "mobile/scoring/clearUsers":
                loaded.clear();
                return ok();
            case "mobile/scoring/stopScoring":
                loaded.clear();
                device.putAll(map("started", false, "competitionId", null, "target", null));
                return ok();
            case "mobile/scoring/getUsersPositions":
                return ok("positions", positions(ids(p.get("resultIds"))));
            case "mobile/scoring/reportDeviceStatus":
                device.putAll(map("battery", p.get("battery"), "settings", parse(need(p, "settings"))));
                return ok();
            case "mobile/scoring/ping":
                device.putAll(map("pingInterval", p.get("interval"), "lastPing", System.currentTimeMillis()));
                return ok("pendingMessages", pending(null));
            case "mobile/push/getPendingMessages":
                return ok("pendingMessages", pending(null));
            case "mobile/push/getPendingLoadUsers":
                return ok("pendingMessages", pending("load_users"));
            case "mobile/push/confirm":
            case "mobile/push/confirmDelivery":
                Map<String, Object> command = pushCommand(need(p, "pushMessageId"));
                command.put(method.endsWith("Delivery") ? "delivered" : "confirmed", true);
                if (p.containsKey("resultIds")) command.put("confirmedResultIds", parse(p.get("resultIds")));
                return ok();
            case "mobile/push/register":
            case "mobile/users/sendErrorReport":
                return ok();
            case "mobile/users/uploadPhoto":
                return ok("photoUrls", uploadPhoto(need(p, "userId"), upload(uploads, "photo")));
            case "ajax/upload.photos":
                competition(p.get("competitionId"));
                if (!_competition.get("galleryUUID").equals(p.get("galleryUUID"))) throw new IllegalArgumentException("Unknown gallery");
                String photo = "photo-" + (_files.size() + 1);
                _files.put(photo + ".jpg", upload(uploads, "qqfile"));
                return ok("photoUUID", photo);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ competition and archers

    private void addUser(Map<String, Object> row, Map<String, Object> format)
    {
        List<Object> days = new ArrayList<>();
        List<Object> scores = arr(row.get("scores"));
        int endNumber = 0;
        for (Object formatDay : arr(format.get("days")))
        {
            List<Object> distances = new ArrayList<>();
            for (Object formatDistance : arr(obj(formatDay).get("distances")))
            {
                Map<String, Object> fd = obj(formatDistance);
                List<Object> ends = new ArrayList<>();
                for (int e = 0; e < ((Number) fd.get("ends")).intValue(); e++, endNumber++)
                {
                    String[] values = endNumber < scores.size() ? ((String) scores.get(endNumber)).split(",") : new String[0];
                    List<Object> arrows = new ArrayList<>();
                    for (int a = 0; a < ((Number) fd.get("arrows")).intValue(); a++)
                        arrows.add(map("arrowIndex", a, "value", a < values.length ? values[a].trim() : ""));
                    ends.add(map("endIndex", e, "endSum", 0, "detailedArrowResults", arrows));
                }
                distances.add(map("id", fd.get("id"), "name", fd.get("name"), "targetFaceId", fd.get("targetFaceId"), "sum", 0, "ends", ends));
            }
            days.add(map("id", obj(formatDay).get("id"), "name", obj(formatDay).get("name"), "distances", distances));
        }
        String name = row.get("firstName") + " " + row.get("lastName");
        Map<String, Object> detail = map("competition", map("id", _competition.get("id"), "name", _competition.get("name"), "iconUrl", _competition.get("iconUrl")),
                "userId", row.get("userId"), "userName", name, "archeryClubName", row.get("club"), "formatName", format.get("name"),
                "finalFormatScoreTypeId", format.get("finalFormatScoreTypeId"), "isWinner", false, "isLocked", false, "days", days);
        if (row.containsKey("finalRoundName")) detail.putAll(map("finalRoundName", row.get("finalRoundName"), "coupledResultId", row.get("coupledResultId")));
        Map<String, Object> user = map("resultId", row.get("id"), "userId", row.get("userId"), "name", name, "photoUrl", row.getOrDefault("photo", ""),
                "hasPhoto", row.containsKey("photo"), "targetNumber", "" + row.get("target") + row.get("position"), "resultDetail", detail, "_row", row);
        calculate(user);
        _users.put((String) row.get("id"), user);
    }

    /** Recomputes end, distance and final sums (shoot-off distance "1" left out of the total) and hits. */
    private void calculate(Map<String, Object> user)
    {
        int total = 0, hits = 0;
        for (Object day : arr(detail(user).get("days")))
            for (Object distanceObject : arr(obj(day).get("distances")))
            {
                Map<String, Object> distance = obj(distanceObject);
                Map<String, Object> face = face((String) distance.get("targetFaceId"));
                int sum = 0;
                for (Object end : arr(distance.get("ends")))
                {
                    int endSum = 0;
                    for (Object arrow : arr(obj(end).get("detailedArrowResults")))
                    {
                        String value = (String) obj(arrow).get("value");
                        if (value != null && !value.trim().isEmpty()) hits++;
                        endSum += asInt("X".equals(value) ? (String) face.get("x_value") : value);
                    }
                    obj(end).put("endSum", endSum);
                    sum += endSum;
                }
                distance.put("sum", sum);
                if (!"1".equals(distance.get("id"))) total += sum;
            }
        detail(user).putAll(map("finalResult", "" + total, "hits", "" + hits));
    }

    /** Applies saved days: [{dayId, ends: [{distanceId, endIndex, arrows: [{index, value, x, y}]}]}]. */
    private void save(Map<String, Object> user, List<Object> days)
    {
        for (Object daySave : days)
        {
            Map<String, Object> day = find(arr(detail(user).get("days")), obj(daySave).get("dayId"), "day");
            for (Object endSave : arr(obj(daySave).get("ends")))
            {
                Map<String, Object> distance = find(arr(day.get("distances")), obj(endSave).get("distanceId"), "distance");
                List<Object> ends = arr(distance.get("ends"));
                int endIndex = ((Number) obj(endSave).get("endIndex")).intValue();
                if (endIndex >= ends.size()) throw new IllegalArgumentException("Unknown end " + endIndex);
                List<Object> arrows = arr(obj(ends.get(endIndex)).get("detailedArrowResults"));
                for (Object arrowSave : arr(obj(endSave).get("arrows")))
                {
                    int index = ((Number) obj(arrowSave).get("index")).intValue();
                    if (index >= arrows.size()) throw new IllegalArgumentException("Unknown arrow " + index);
                    Map<String, Object> arrow = obj(arrows.get(index));
                    arrow.put("value", obj(arrowSave).getOrDefault("value", ""));
                    for (String key : new String[]{"x", "y"})
                        if (obj(arrowSave).get(key) == null) arrow.remove(key);
                        else arrow.put(key, obj(arrowSave).get(key));
                }
            }
        }
        calculate(user);
    }

    private void setWinner(Map<String, Object> user, boolean winner)
    {
        detail(user).put("isWinner", winner);
        Map<String, Object> coupled = _users.get(detail(user).get("coupledResultId"));
        if (winner && coupled != null) detail(coupled).put("isWinner", false);
    }

    /** Ranks each asked result within its category by saved total (equal totals share a place). */
    private List<Object> positions(List<Object> resultIds)
    {
        List<Object> positions = new ArrayList<>();
        for (Object category : _categories)
        {
            List<Object> rows = arr(obj(category).get("results"));
            for (Object row : rows)
            {
                Map<String, Object> user = _users.get(obj(row).get("id"));
                int position = 1;
                for (Object other : rows)
                    if (total(_users.get(obj(other).get("id"))) > total(user)) position++;
                detail(user).put("position", "" + position);
                if (resultIds.contains(user.get("resultId"))) positions.add(map("resultId", user.get("resultId"), "position", "" + position));
            }
        }
        return positions;
    }

    private List<Object> loadUsers(Map<String, String> p)
    {
        String competitionId = p.get("competitionId");
        boolean otherCompetition = competitionId != null && !competitionId.isEmpty() && !competitionId.equals(_competition.get("id"));
        String code = p.get("qrCode");
        List<Object> ids;
        if (p.containsKey("resultIds")) ids = ids(p.get("resultIds"));
        else if (code == null || code.isEmpty()) throw new IllegalArgumentException("Missing param qrCode");
        else if (code.trim().startsWith("[")) ids = ids(code);
        else
        {
            ids = new ArrayList<>();
            for (Map<String, Object> user : _users.values())
                if (code.trim().equalsIgnoreCase((String) obj(user.get("_row")).get("code"))) ids.add(user.get("resultId"));
            if (ids.isEmpty() || otherCompetition) throw new IllegalArgumentException("Wrong qrCode");
        }
        List<Object> users = new ArrayList<>();
        for (Object id : ids)
            if (_users.containsKey(id) && !otherCompetition) users.add(scoringUser((String) id));
        return users;
    }

    private Map<String, Object> pair(Map<String, Object> device, Map<String, String> p)
    {
        competition(p.get("competitionId"));
        String target = need(p, "targetNumber"), location = p.get("locationId");
        if (location != null && !location.isEmpty() && !location.equals(_competition.get("locationId"))) throw new IllegalArgumentException("Unknown location " + location);
        List<Object> ids = new ArrayList<>(), users = new ArrayList<>();
        for (Map<String, Object> user : _users.values())
            if (target.equals(obj(user.get("_row")).get("target")))
            {
                ids.add(user.get("resultId"));
                users.add(scoringUser((String) user.get("resultId")));
            }
        if (ids.isEmpty()) throw new IllegalArgumentException("Unknown target " + target);
        arr(device.get("resultIds")).clear();
        arr(device.get("resultIds")).addAll(ids);
        device.putAll(map("started", true, "competitionId", p.get("competitionId"), "target", target, "location", location, "pushToken", p.get("GCMRegistrationID")));
        return ok("competition", scoringCompetition(ids), "results", users);
    }

    private Map<String, Object> scoringCompetition(List<Object> resultIds)
    {
        Map<String, Object> competition = new LinkedHashMap<>(_competition);
        competition.remove("locationId");
        boolean headToHead = !resultIds.isEmpty();
        for (Object id : resultIds)
            headToHead &= _users.containsKey(id) && detail(_users.get(id)).containsKey("finalRoundName");
        competition.put("isHeadToHead", headToHead);
        return competition;
    }

    private Map<String, Object> categories(String competitionId)
    {
        competition(competitionId);
        List<Object> categories = new ArrayList<>();
        for (Object category : _categories)
        {
            List<Object> results = new ArrayList<>();
            for (Object row : arr(obj(category).get("results")))
            {
                Map<String, Object> r = obj(row), user = _users.get(r.get("id"));
                results.add(map("id", r.get("id"), "user_id", r.get("userId"), "firstName", r.get("firstName"), "lastName", r.get("lastName"),
                        "photoUrl", user.get("photoUrl"), "finalResult", detail(user).get("finalResult"), "hits", detail(user).get("hits"),
                        "targetNumber", r.get("target"), "targetPosition", r.get("position")));
                if (detail(user).containsKey("position")) obj(results.get(results.size() - 1)).put("position", detail(user).get("position"));
            }
            categories.add(map("info", map("header", obj(category).get("header")), "results", results));
        }
        Map<String, Object> competition = map("id", _competition.get("id"), "name", _competition.get("name"), "logoUrl", _competition.get("logoUrl"),
                "iconUrl", _competition.get("iconUrl"), "organisationName", _competition.get("organisationName"));
        return ok("competition", competition, "categories", categories, "scoringActive", true);
    }

    private Map<String, Object> uploadPhoto(String userId, byte[] photo)
    {
        String name = "photo-" + (_files.size() + 1) + ".jpg", url = baseUrl() + "/files/" + name;
        boolean found = false;
        for (Map<String, Object> user : _users.values())
            if (userId.equals(user.get("userId")))
            {
                user.putAll(map("photoUrl", url, "hasPhoto", true));
                found = true;
            }
        if (!found) throw new IllegalArgumentException("Unknown user " + userId);
        _files.put(name, photo);
        return map("full", url, "resized", url, "thumb", url);
    }

    private List<Object> pending(String command)
    {
        List<Object> pending = new ArrayList<>();
        for (Map<String, Object> each : _commands)
            if (!(Boolean) each.get("confirmed") && (command == null || command.equals(each.get("command"))))
                pending.add(map("pushMessageId", each.get("pushMessageId"), "command", each.get("command"), "argument", each.get("argument")));
        return pending;
    }

    private Map<String, Object> pushCommand(String id)
    {
        for (Map<String, Object> each : _commands)
            if (id.equals(each.get("pushMessageId"))) return each;
        throw new IllegalArgumentException("Unknown pushMessageId " + id);
    }

    private void competition(String id)
    {
        if (!_competition.get("id").equals(id)) throw new IllegalArgumentException("Unknown competition " + id);
    }

    private Map<String, Object> user(String resultId)
    {
        Map<String, Object> user = _users.get(resultId);
        if (user == null) throw new IllegalArgumentException("Unknown resultId " + resultId);
        return user;
    }

    /** The ScoringUser JSON sent to the app (a copy, without the fixture row). */
    private Map<String, Object> scoringUser(String resultId)
    {
        Map<String, Object> user = obj(parse(json(_users.get(resultId))));
        user.remove("_row");
        return user;
    }

    private Map<String, Object> face(String id)
    {
        for (Object face : _faces)
            if (obj(face).get("id").equals(id)) return obj(face);
        throw new IllegalArgumentException("Unknown target face " + id);
    }

    private static Map<String, Object> detail(Map<String, Object> user)
    {
        return obj(user.get("resultDetail"));
    }

    private static int total(Map<String, Object> user)
    {
        return asInt((String) detail(user).get("finalResult"));
    }

    private static Map<String, Object> find(List<Object> items, Object id, String what)
    {
        for (Object item : items)
            if (obj(item).get("id").equals(id)) return obj(item);
        throw new IllegalArgumentException("Unknown " + what + " " + id);
    }

    private static List<Object> ids(String json)
    {
        if (json == null || json.isEmpty()) throw new IllegalArgumentException("Missing param resultIds");
        List<Object> ids = new ArrayList<>();
        for (Object id : arr(parse(json)))
            ids.add(String.valueOf(id));
        return ids;
    }

    private static String need(Map<String, String> p, String key)
    {
        if (p.get(key) == null) throw new IllegalArgumentException("Missing param " + key);
        return p.get(key);
    }

    private static byte[] upload(Map<String, byte[]> uploads, String name)
    {
        if (!uploads.containsKey(name)) throw new IllegalArgumentException("Missing file " + name);
        return uploads.get(name);
    }

    private static int asInt(String text)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }

    private static byte[] icon()
    {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Color[] colors = {Color.WHITE, Color.BLACK, new Color(0x00A3E0), new Color(0xE4002B), new Color(0xFFD700)};
        for (int i = 0; i < colors.length; i++)
        {
            g.setColor(colors[i]);
            g.fillOval(i * 5, i * 5, 48 - i * 10, 48 - i * 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ HTTP, forms and JSON

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static void readForm(String form, Map<String, String> params)
    {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to params, file parts to uploads (bytes kept through ISO-8859-1). */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads)
    {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", "")))
        {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) continue;
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            else params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> ok(Object... keyValues)
    {
        Map<String, Object> reply = map("success", true);
        reply.putAll(map(keyValues));
        return reply;
    }

    private static Map<String, Object> map(Object... keyValues)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object value)
    {
        if (!(value instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> arr(Object value)
    {
        if (value == null) return new ArrayList<>();
        if (!(value instanceof List)) throw new IllegalArgumentException("JSON array expected");
        return (List<Object>) value;
    }

    static Object parse(String text)
    {
        int[] at = {0};
        Object value = parse(text, at);
        skip(text, at);
        if (at[0] != text.length()) throw new IllegalArgumentException("Bad JSON at " + at[0]);
        return value;
    }

    private static Object parse(String s, int[] at)
    {
        skip(s, at);
        if (at[0] >= s.length()) throw new IllegalArgumentException("Bad JSON: unexpected end");
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[')
        {
            boolean isObject = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (at[0] < s.length() && s.charAt(at[0]) == (isObject ? '}' : ']')) at[0]++;
            else
                while (true)
                {
                    if (isObject)
                    {
                        skip(s, at);
                        String key = (String) parse(s, at);
                        skip(s, at);
                        expect(s, at, ':');
                        map.put(key, parse(s, at));
                    }
                    else list.add(parse(s, at));
                    skip(s, at);
                    if (at[0] < s.length() && s.charAt(at[0]) == ',') at[0]++;
                    else
                    {
                        expect(s, at, isObject ? '}' : ']');
                        break;
                    }
                }
            return isObject ? map : list;
        }
        if (c == '"')
        {
            StringBuilder b = new StringBuilder();
            for (at[0]++; (c = s.charAt(at[0]++)) != '"'; b.append(c))
                if (c == '\\')
                {
                    c = s.charAt(at[0]++);
                    if (c == 'u')
                    {
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    }
                    else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        if (word.matches("-?\\d{1,18}")) return Long.parseLong(word);
        return Double.parseDouble(word);
    }

    private static void skip(String s, int[] at)
    {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    private static void expect(String s, int[] at, char c)
    {
        if (at[0] >= s.length() || s.charAt(at[0]) != c) throw new IllegalArgumentException("Bad JSON: '" + c + "' expected at " + at[0]);
        at[0]++;
    }

    static String json(Object value)
    {
        StringBuilder b = new StringBuilder();
        if (value instanceof Map)
        {
            b.append('{');
            obj(value).forEach((key, item) -> b.append(b.length() > 1 ? "," : "").append(json(key)).append(':').append(json(item)));
            return b.append('}').toString();
        }
        if (value instanceof List)
        {
            b.append('[');
            for (Object item : arr(value))
                b.append(b.length() > 1 ? "," : "").append(json(item));
            return b.append(']').toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        b.append('"');
        for (char c : ((String) value).toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }
}
