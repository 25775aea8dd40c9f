/*
 * The app's endpoints in the stand-in content server (see StubServer). The data set comes from
 * data.json; the state is kept per user in memory: user ids given at login, bought books (status 1
 * in /resource/book), collections and orders. Replies follow the app's callers: a JSON array with
 * 200, 204 for none, 500 for a bad parameter where the caller handles it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Content {

    static final class Reply {
        final int code;
        final byte[] body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static final Reply NONE = new Reply(204, null);
    private static final Reply BAD = new Reply(500, null);
    private static final Reply OK = new Reply(200, "{}");
    private static final String[] INTERNAL = {"hot", "sellBase", "pics", "units", "freeVideoIds"};

    final String file;
    private final JsonObject data;
    private final Map<String, Long> users = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> owned = new HashMap<>();
    private final Map<Long, Set<Long>> collections = new HashMap<>();
    /** orderId -> {userId, bookId} */
    private final Map<String, long[]> orders = new LinkedHashMap<>();

    Content(String file) {
        this.file = file;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server data " + Paths.get(file).toAbsolutePath() + ": " + e, e);
        }
    }

    synchronized Reply answer(StubServer.Req q) {
        long userId = num(q, "userId");
        switch (q.path) {
            case "/login": {
                String huaweiId = q.param("huaweiId");
                if (huaweiId == null || huaweiId.isEmpty()) {
                    return NONE;
                }
                long id = users.computeIfAbsent(huaweiId, k -> (long) users.size() + 1);
                return new Reply(200, "{\"userId\":" + id + "}");
            }
            case "/resource/book": {
                List<String> ids = new ArrayList<>();
                for (String v : q.params.getOrDefault("bookIds", new ArrayList<>())) {
                    ids.addAll(List.of(v.split(",")));
                }
                return list(books(userId, b -> ids.isEmpty() || ids.contains(b.get("id").getAsString())));
            }
            case "/book/getBookByType":
                return list(books(userId, b -> b.get("typeId").getAsLong() == num(q, "bookTypeId")));
            case "/book/getBookRel": {
                JsonObject book = find("books", num(q, "bookId"));
                return book == null ? NONE : list(books(userId, b -> b != book && b.get("typeId").equals(book.get("typeId"))));
            }
            case "/book/getBookCollection":
                return list(books(userId, b -> set(collections, userId).contains(b.get("id").getAsLong())));
            case "/book/bookType":
                return list(data.getAsJsonArray("bookTypes"));
            case "/book/bookface": {
                JsonArray faces = new JsonArray();
                for (JsonElement e : num(q, "typecode") == 1 ? data.getAsJsonArray("books") : new JsonArray()) {
                    JsonObject b = e.getAsJsonObject();
                    if (b.get("hot").getAsBoolean()) {
                        JsonObject face = new JsonObject();
                        face.add("bookId", b.get("id"));
                        face.add("imageUrl", b.get("unlockiconUrl"));
                        face.add("description", b.get("description"));
                        face.addProperty("status", 0);
                        faces.add(face);
                    }
                }
                return list(faces);
            }
            case "/book/getBookDetail": {
                long bookId = num(q, "bookId");
                JsonObject book = find("books", bookId);
                if (book == null) {
                    return NONE;
                }
                JsonObject detail = new JsonObject();
                detail.add("pics", book.get("pics"));
                detail.addProperty("sellCount", book.get("sellBase").getAsLong() + count(owned, bookId));
                detail.addProperty("collectionCount", count(collections, bookId));
                return new Reply(200, detail.toString());
            }
            case "/book/postCollection": {
                String action = q.param("action");
                List<String> bookIds = q.params.get("bookId");
                if (!users.containsValue(userId) || bookIds == null || !("1".equals(action) || "2".equals(action))) {
                    return NONE;
                }
                for (String id : bookIds) {
                    if (find("books", parse(id)) == null) {
                        return NONE;
                    }
                }
                for (String id : bookIds) {
                    if (action.equals("1")) {
                        set(collections, userId).add(parse(id));
                    } else {
                        set(collections, userId).remove(parse(id));
                    }
                }
                return OK;
            }
            case "/book/buycource": {
                JsonObject book = find("books", num(q, "bookId"));
                if (!users.containsValue(userId) || book == null) {
                    return NONE;
                }
                String orderId = String.valueOf(100000 + orders.size() + 1);
                orders.put(orderId, new long[]{userId, book.get("id").getAsLong()});
                String sign = sha256(orderId + "&" + userId + "&" + book.get("id").getAsLong() + "&" + book.get("price").getAsString());
                return new Reply(200, "{\"orderId\":\"" + orderId + "\",\"sign\":\"" + sign + "\"}");
            }
            case "/book/freeCource": {
                long[] order = orders.get(q.param("orderId"));
                if (order == null || !find("books", order[1]).get("price").getAsString().equals("0.00")) {
                    return NONE;
                }
                set(owned, order[0]).add(order[1]);
                return new Reply(200, "{\"orderId\":\"" + q.param("orderId") + "\"}");
            }
            case "/ad":
                return list(data.getAsJsonArray("ads"));
            case "/subject/getSubjectInfo": {
                long typecode = num(q, "typecode");
                JsonArray all = select("subjects", s -> typecode == 0 || s.get("typecode").getAsLong() == typecode);
                if (typecode != 0) {
                    return list(all);
                }
                long size = Math.max(1, num(q, "pageSize")), from = (Math.max(1, num(q, "pageNum")) - 1) * size;
                JsonArray page = new JsonArray();
                for (long i = from; i < Math.min(all.size(), from + size); i++) {
                    page.add(all.get((int) i));
                }
                return list(page);
            }
            case "/subject/getSubjectResource": {
                JsonArray ids = data.getAsJsonObject("subjectVideos").getAsJsonArray(String.valueOf(num(q, "subjectId")));
                return ids == null ? NONE : list(videos(ids));
            }
            case "/resource/getTypeByParentId": {
                JsonArray types = new JsonArray();
                for (JsonObject t : objects(select("types", t -> t.get("parentId").getAsLong() == num(q, "parentTypeId")))) {
                    JsonObject type = new JsonObject();
                    type.add("id", t.get("id"));
                    type.add("typeName", t.get("typeName"));
                    types.add(type);
                }
                return list(types);
            }
            case "/resource/edutype":
                return list(data.getAsJsonArray("types"));
            case "/resource/type": {
                // Each video of an asked type or of one of its sub-types, with typeId set to the asked type.
                JsonArray out = new JsonArray();
                for (JsonObject v : objects(data.getAsJsonArray("videos"))) {
                    for (String asked : q.params.getOrDefault("typeId", new ArrayList<>())) {
                        if (under(v.get("typeId").getAsLong(), parse(asked))) {
                            JsonObject copy = v.deepCopy();
                            copy.addProperty("typeId", parse(asked));
                            out.add(copy);
                            break;
                        }
                    }
                }
                return list(out);
            }
            case "/resource/ourLike":
                return list(videos(data.getAsJsonArray("likes")));
            case "/resource/bookUnitInfo":
            case "/resource/book/bookunit":
            case "/resource/book/resource": {
                JsonObject book = find("books", num(q, "bookId"));
                if (num(q, "bookId") < 0 || q.path.endsWith("/bookunit") && num(q, "unitLevel") < 0) {
                    return BAD;
                }
                JsonArray out = new JsonArray();
                for (JsonObject unit : book == null ? new ArrayList<JsonObject>() : objects(book.getAsJsonArray("units"))) {
                    JsonArray videos = videos(unit.getAsJsonArray("videoIds"));
                    if (q.path.equals("/resource/bookUnitInfo")) {
                        JsonObject u = new JsonObject();
                        u.add("unitLevel", unit.get("unitLevel"));
                        u.add("unitDescription", unit.get("unitDescription"));
                        u.add("videoList", videos);
                        out.add(u);
                    } else if (q.path.endsWith("/resource") || unit.get("unitLevel").getAsLong() == num(q, "unitLevel")) {
                        for (JsonObject v : objects(videos)) {
                            v.add("unitLevel", unit.get("unitLevel"));
                            v.add("unitDescription", unit.get("unitDescription"));
                            out.add(v);
                        }
                    }
                }
                return list(out);
            }
            case "/resource/freevideo": {
                JsonObject book = find("books", num(q, "courceId"));
                if (num(q, "courceId") < 0) {
                    return BAD;
                }
                return book == null ? NONE : list(videos(book.getAsJsonArray("freeVideoIds")));
            }
            case "/resource/introduce":
                return list(books(0, b -> b.get("hot").getAsBoolean()));
            case "/game/gamelist":
                return list(data.getAsJsonArray("games"));
            case "/game/gameInfo":
                return userId > 0 && find("games", num(q, "gameId")) != null ? OK : NONE;
            case "/user/action":
            case "/user/advice":
            case "/user/userRecord":
            case "/user/uploadregisterId":
                return OK;
            default:
                return new Reply(404, null);
        }
    }

    // ---- helpers ----

    private static Reply list(JsonArray a) {
        return a.size() == 0 ? NONE : new Reply(200, a.toString());
    }

    /** The books that match, as BookShelf rows with status 1 when the user bought the book. */
    private JsonArray books(long userId, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject b : objects(select("books", which))) {
            JsonObject row = b.deepCopy();
            for (String k : INTERNAL) {
                row.remove(k);
            }
            row.addProperty("status", set(owned, userId).contains(b.get("id").getAsLong()) ? 1 : 0);
            out.add(row);
        }
        return out;
    }

    private JsonArray videos(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject v = find("videos", id.getAsLong());
            if (v != null) {
                out.add(v.deepCopy());
            }
        }
        return out;
    }

    private JsonArray select(String section, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(data.getAsJsonArray(section))) {
            if (which.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject find(String section, long id) {
        JsonArray found = select(section, o -> o.get("id").getAsLong() == id);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** True when type is ancestor or one of its sub-types. */
    private boolean under(long type, long ancestor) {
        for (JsonObject t = find("types", type); t != null; t = find("types", t.get("parentId").getAsLong())) {
            if (t.get("id").getAsLong() == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Set<Long> set(Map<Long, Set<Long>> byUser, long userId) {
        return byUser.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private static long count(Map<Long, Set<Long>> byUser, long bookId) {
        return byUser.values().stream().filter(s -> s.contains(bookId)).count();
    }

    private static long num(StubServer.Req q, String name) {
        return parse(q.param(name));
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
