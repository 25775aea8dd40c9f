/*
 * Stand-in for the lesson content and progress service of the learning core
 * (com.galteren.android.core.util.Config.getServerUrl: http://learning-api.example:9080/core/rest).
 * It serves the dialogs of stubs/stubserver/lessons/dialogs.json, or of the file named by
 * -Dlessons.dialogs.file (dialog ids 1-6 = the videoIds of the app's lists), takes in the progress events the core sends per learner (line watched, word typed,
 * line spoken, activity completed), and answers the learner's progress on a dialog from them.
 * It also stands in for the speech-scoring service (Config.getRecognizerUrl): it rejects an empty,
 * silent, clipped or noise-only take, and otherwise scores each word of the line by the loudness of
 * its share of the take.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LessonHandlers {

    static final String BASE = "/core/rest";
    static final String DIALOGS_FILE = "stubs/stubserver/lessons/dialogs.json";

    private static final Set<HttpServer> REGISTERED = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<String, JsonObject> PROGRESS = new HashMap<>();

    /** Adds the lesson contexts to the server (once per server). */
    public static synchronized void register(HttpServer s) {
        if (!REGISTERED.add(s)) {
            return;
        }
        s.createContext(BASE + "/dialog/", LessonHandlers::dialog);
        s.createContext(BASE + "/progress/", LessonHandlers::progress);
        s.createContext(BASE + "/events", LessonHandlers::events);
        s.createContext(BASE + "/recognizer", LessonHandlers::recognize);
        s.createContext("/core/media/", LessonHandlers::media);
    }

    /** GET /core/rest/dialog/{id}?lang=xx: the dialog with its lines' and words' translations in xx. */
    static void dialog(HttpExchange ex) throws IOException {
        long id = idFromPath(ex);
        String lang = query(ex).getOrDefault("lang", "zh");
        JsonArray dialogs = readDialogs();
        for (JsonElement e : dialogs) {
            JsonObject dialog = e.getAsJsonObject();
            if (dialog.get("dialogId").getAsLong() == id) {
                for (JsonElement line : dialog.getAsJsonArray("lines")) {
                    translate(line.getAsJsonObject(), lang);
                    for (JsonElement match : line.getAsJsonObject().getAsJsonArray("lineWordMatches")) {
                        translate(match.getAsJsonObject().getAsJsonObject("ecWord"), lang);
                    }
                }
                send(ex, 200, dialog.toString());
                return;
            }
        }
        send(ex, 404, "");
    }

    private static void translate(JsonObject o, String lang) {
        JsonObject translations = o.remove("translations").getAsJsonObject();
        if (translations.has(lang)) {
            o.addProperty("translation", translations.get(lang).getAsString());
        }
    }

    /** GET /core/rest/progress/{dialogId}?accountId=n: the learner's progress, 204 when none. */
    static void progress(HttpExchange ex) throws IOException {
        JsonObject progress;
        synchronized (LessonHandlers.class) {
            progress = PROGRESS.get(query(ex).get("accountId") + "/" + idFromPath(ex));
        }
        if (progress == null) {
            send(ex, 204, null);
        } else {
            send(ex, 200, progress.toString());
        }
    }

    /** POST /core/rest/events?accountId=n with a JSON array of events: takes them into the progress. */
    static void events(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "");
            return;
        }
        String accountId = query(ex).get("accountId");
        JsonArray events;
        try {
            events = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            send(ex, 400, "");
            return;
        }
        JsonArray dialogs = readDialogs();
        synchronized (LessonHandlers.class) {
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                applyToProgress(dialogs, accountId, event);
            }
        }
        send(ex, 200, "{}");
    }

    private static JsonArray readDialogs() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("lessons.dialogs.file", DIALOGS_FILE))),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static final String[] MODES = {null, "watchActivityProgress", "learnActivityProgress", "speakActivityProgress"};

    /** Takes a progress event into the learner's progress on the dialog that holds its activity. */
    private static void applyToProgress(JsonArray dialogs, String accountId, JsonObject event) {
        if (!event.has("activityId") || !event.has("type")) {
            return;
        }
        long activityId = event.get("activityId").getAsLong();
        for (JsonElement d : dialogs) {
            JsonObject dialog = d.getAsJsonObject();
            for (JsonElement a : dialog.getAsJsonArray("activities")) {
                JsonObject activity = a.getAsJsonObject();
                if (activity.get("activityId").getAsLong() == activityId) {
                    apply(dialog, activity.get("typeId").getAsInt(), accountId, event);
                    return;
                }
            }
        }
    }

    private static void apply(JsonObject dialog, int typeId, String accountId, JsonObject event) {
        long dialogId = dialog.get("dialogId").getAsLong();
        JsonObject progress = PROGRESS.computeIfAbsent(accountId + "/" + dialogId, k -> {
            JsonObject p = new JsonObject();
            p.addProperty("dialogId", dialogId);
            return p;
        });
        String mode = MODES[typeId];
        JsonObject activity = progress.has(mode) ? progress.getAsJsonObject(mode) : new JsonObject();
        progress.add(mode, activity);
        activity.addProperty("activityId", event.get("activityId").getAsLong());
        String type = event.get("type").getAsString();
        JsonArray lines = dialog.getAsJsonArray("lines");
        if (type.startsWith("COMPLETE_ACTIVITY_")) {
            activity.addProperty("progress", 1.0);
            activity.addProperty("progressStatus", 2);
        } else if (type.equals("DIALOG_LINE_WATCH")) {
            JsonObject line = upsert(activity, "watchedLines", event.get("lineId").getAsLong());
            line.addProperty("progressStatus", 2);
            setShare(activity, done(activity.getAsJsonArray("watchedLines")), lines.size());
        } else if (type.equals("DIALOG_LINE_SPEAK")) {
            JsonObject line = upsert(activity, "spokenLines", event.get("lineId").getAsLong());
            line.addProperty("points", event.get("linePoints").getAsInt());
            line.addProperty("maxPoints", MAX_POINTS);
            line.addProperty("score", event.get("score").getAsDouble());
            line.add("grade", event.get("grade"));
            line.addProperty("progressStatus", 2);
            setShare(activity, done(activity.getAsJsonArray("spokenLines")), lines.size());
        } else if (type.equals("TYPED_WORD") || type.equals("LEARNED_WORD")) {
            long word = event.get("wordInstanceId").getAsLong();
            boolean correct = type.equals("LEARNED_WORD") || event.get("correct").getAsBoolean();
            int featuredLines = 0;
            for (JsonElement l : lines) {
                JsonArray featured = new JsonArray();
                for (JsonElement m : l.getAsJsonObject().getAsJsonArray("lineWordMatches")) {
                    if (m.getAsJsonObject().get("featured").getAsBoolean()) {
                        featured.add(m.getAsJsonObject().getAsJsonObject("ecWord").get("wordInstanceId"));
                    }
                }
                featuredLines += featured.size() > 0 ? 1 : 0;
                if (!featured.contains(new com.google.gson.JsonPrimitive(word))) {
                    continue;
                }
                JsonObject line = upsert(activity, "learnedLines", l.getAsJsonObject().get("lineId").getAsLong());
                JsonObject learned = null;
                JsonArray words = line.has("learnedWords") ? line.getAsJsonArray("learnedWords") : new JsonArray();
                line.add("learnedWords", words);
                for (JsonElement w : words) {
                    if (w.getAsJsonObject().get("wordInstanceId").getAsLong() == word) {
                        learned = w.getAsJsonObject();
                    }
                }
                if (learned == null) {
                    learned = new JsonObject();
                    learned.addProperty("wordInstanceId", word);
                    words.add(learned);
                }
                learned.addProperty("state", correct ? 0 : 1);
                int right = 0;
                for (JsonElement w : words) {
                    right += w.getAsJsonObject().get("state").getAsInt() == 0 ? 1 : 0;
                }
                line.addProperty("progressStatus", right == featured.size() ? 2 : 1);
            }
            setShare(activity, done(activity.has("learnedLines") ? activity.getAsJsonArray("learnedLines") : new JsonArray()), featuredLines);
        }
        boolean all = true;
        for (JsonElement a : dialog.getAsJsonArray("activities")) {
            String m = MODES[a.getAsJsonObject().get("typeId").getAsInt()];
            all &= progress.has(m) && progress.getAsJsonObject(m).has("progressStatus")
                    && progress.getAsJsonObject(m).get("progressStatus").getAsInt() == 2;
        }
        progress.addProperty("progressStatus", all ? 2 : 1);
    }

    private static JsonObject upsert(JsonObject activity, String key, long lineId) {
        JsonArray lines = activity.has(key) ? activity.getAsJsonArray(key) : new JsonArray();
        activity.add(key, lines);
        for (JsonElement l : lines) {
            if (l.getAsJsonObject().get("lineId").getAsLong() == lineId) {
                return l.getAsJsonObject();
            }
        }
        JsonObject line = new JsonObject();
        line.addProperty("lineId", lineId);
        lines.add(line);
        return line;
    }

    private static int done(JsonArray lines) {
        int n = 0;
        for (JsonElement l : lines) {
            n += l.getAsJsonObject().get("progressStatus").getAsInt() == 2 ? 1 : 0;
        }
        return n;
    }

    /** The share of lines done; a completed activity stays completed. */
    private static void setShare(JsonObject activity, int done, int total) {
        if (activity.has("progressStatus") && activity.get("progressStatus").getAsInt() == 2) {
            return;
        }
        activity.addProperty("progress", total == 0 ? 0 : (double) done / total);
        activity.addProperty("progressStatus", total > 0 && done == total ? 2 : 1);
    }

    /**
     * GET /core/media/dialog_{id}_slow.mp3: a plain placeholder for the slow-speak audio, a WAV
     * with one tone per line over its slow-speak stretch (no real recordings can be had here).
     * The dialogs' videos are not served.
     */
    static void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/core/media/".length());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("dialog_(\\d+)_slow\\.mp3").matcher(name);
        JsonObject dialog = null;
        if (m.matches()) {
            for (JsonElement d : readDialogs()) {
                if (d.getAsJsonObject().get("dialogId").getAsLong() == Long.parseLong(m.group(1))) {
                    dialog = d.getAsJsonObject();
                }
            }
        }
        if (dialog == null) {
            send(ex, 404, "");
            return;
        }
        int rate = 8000;
        JsonArray lines = dialog.getAsJsonArray("lines");
        int endMs = 0;
        for (JsonElement l : lines) {
            endMs = Math.max(endMs, l.getAsJsonObject().get("slowSpeakEnd").getAsInt());
        }
        short[] samples = new short[(endMs + 500) * rate / 1000];
        for (int i = 0; i < lines.size(); i++) {
            JsonObject l = lines.get(i).getAsJsonObject();
            int from = l.get("slowSpeakStart").getAsInt() * rate / 1000;
            int to = Math.min(samples.length, l.get("slowSpeakEnd").getAsInt() * rate / 1000 - rate / 10);
            for (int s = from; s < to; s++) {
                samples[s] = (short) (6000 * Math.sin(2 * Math.PI * (330 + 110 * i) * s / rate));
            }
        }
        java.io.ByteArrayOutputStream wav = new java.io.ByteArrayOutputStream();
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        wav.write(header.array());
        java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(samples.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            data.putShort(sample);
        }
        wav.write(data.array());
        byte[] bytes = wav.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final int MAX_POINTS = 10;

    /**
     * POST /core/rest/recognizer?lineId=..&sessionLineTimeKey=..&sampleRate=.. with the take as
     * 16-bit little-endian mono PCM; answers the speak-result XML the core reads.
     */
    static void recognize(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        byte[] pcm = readAll(ex.getRequestBody());
        long lineId = Long.parseLong(q.getOrDefault("lineId", "0"));
        int rate = Integer.parseInt(q.getOrDefault("sampleRate", "16000"));
        JsonObject line = null;
        for (JsonElement d : readDialogs()) {
            for (JsonElement l : d.getAsJsonObject().getAsJsonArray("lines")) {
                if (l.getAsJsonObject().get("lineId").getAsLong() == lineId) {
                    line = l.getAsJsonObject();
                }
            }
        }
        if (line == null) {
            send(ex, 404, "");
            return;
        }
        int n = pcm.length / 2;
        short[] samples = new short[n];
        int clipped = 0;
        int crossings = 0;
        for (int i = 0; i < n; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            clipped += Math.abs(samples[i]) >= 32000 ? 1 : 0;
            crossings += i > 0 && (samples[i] >= 0) != (samples[i - 1] >= 0) ? 1 : 0;
        }
        double rms = rms(samples, 0, n);
        StringBuilder xml = new StringBuilder("<speakResult>");
        xml.append("<request dialogLineId=\"").append(lineId).append("\" sessionLineTimeKey=\"")
                .append(q.getOrDefault("sessionLineTimeKey", "0")).append("\"/>");
        xml.append("<meta xmlUrl=\"http://learning-api.example:9080").append(BASE).append("/recognizer/")
                .append(lineId).append('-').append(q.getOrDefault("sessionLineTimeKey", "0")).append(".xml\"/>");
        // Empty (5), silent (2), clipped (1), or noise that crosses zero far more often than a voice (4).
        int rejection = n == 0 ? 5 : rms < 200 ? 2 : clipped > n / 20 ? 1 : crossings > n * 0.35 ? 4 : 0;
        if (rejection != 0) {
            xml.append("<score status=\"REJECTED\" linePoints=\"0\" maxPoints=\"").append(MAX_POINTS)
                    .append("\" score=\"0\" errorCode=\"0\" rejectionCode=\"").append(rejection).append("\"/>");
        } else {
            JsonArray words = line.getAsJsonArray("lineWordMatches");
            int good = 0;
            StringBuilder wordXml = new StringBuilder();
            for (int w = 0; w < words.size(); w++) {
                JsonObject word = words.get(w).getAsJsonObject().getAsJsonObject("ecWord");
                int from = n * w / words.size();
                int to = n * (w + 1) / words.size();
                double part = rms(samples, from, to);
                boolean said = part >= rms * 0.5;
                boolean heard = part >= 200;
                good += said ? 1 : 0;
                wordXml.append("<word wordInstanceId=\"").append(word.get("wordInstanceId").getAsLong())
                        .append("\" wordRootId=\"").append(word.get("wordRootId").getAsLong())
                        .append("\" status=\"").append(said ? "GOOD" : "BAD")
                        .append("\" evaluation=\"").append(heard ? "MATCH" : "DELETION")
                        .append("\" startTime=\"").append(from * 1000L / rate)
                        .append("\" endTime=\"").append(to * 1000L / rate).append("\"/>");
            }
            double score = words.size() == 0 ? 0 : (double) good / words.size();
            String status = score > 0.9 ? "GOOD" : score >= 0.3 ? "OKAY" : "BAD";
            xml.append("<score status=\"").append(status).append("\" linePoints=\"")
                    .append(Math.round(score * MAX_POINTS)).append("\" maxPoints=\"").append(MAX_POINTS)
                    .append("\" score=\"").append(score).append("\" errorCode=\"0\" rejectionCode=\"0\"/>");
            xml.append(wordXml);
        }
        xml.append("</speakResult>");
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double rms(short[] samples, int from, int to) {
        if (to <= from) {
            return 0;
        }
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    private static long idFromPath(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
