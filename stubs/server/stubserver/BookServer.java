/*
 * Stand-in for the app's own book server (the backend behind app.core.util.BookRepository), which
 * is not served. It runs in-process on loopback (okhttp3 MockWebServer with a Dispatcher) and
 * answers every endpoint BookRepository calls from the data file stubs/data/books.json: categories,
 * books (query with filters, sorting and paging; search; by ids; detail; hot; recommended),
 * chapters and their text, channels and channel content, speakers, background music, update info
 * and web-import rules, plus the files those point at: placeholder cover images (solid-colour PNGs
 * made here), silent MP3s for the music, a placeholder update package, banner pages and the pages
 * of one web-book site that the web-import rules are for. Recorded chapter audio (api/tts/audioCache)
 * is there for the voices a book lists in "recordedVoices", as files of the stand-in TtsServer.
 *
 * Start: BookServer server = BookServer.start(); then point the app at server.url() by writing it
 * to the prefs key BookRepository.PREF_BASE_URL ("book_server_base_url") in "share_store".
 * server.setTtsUrl(tts.url()) tells it where TtsServer is; without that, api/tts/audioCache answers
 * "no audio cache" for every chapter (the app then speaks the text through a vendor).
 * Stop: server.close().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * MockWebServer hands each request to dispatch, which picks a handler by exact path and falls back
 * to file(), where regular expressions match the generated-file paths; anything else gets 404.
 * Handlers read the JSON tree parsed once in the constructor and build new objects or deep copies
 * before adding fields. Answers go out through ok/fail as {code, msg, data}, or through json for
 * shapes that differ, such as search and music. Links start from base, taken from the Host header,
 * and any RuntimeException while answering becomes a 400 carrying the exception text.
 */
public class BookServer extends Dispatcher implements java.io.Closeable {

    public static final String DEFAULT_DATA_FILE = "stubs/data/books.json";

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Gson gson = new Gson();
    private volatile String ttsUrl;

    public BookServer(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.setDispatcher(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
    }

    /** Starts a server over the default data file on a free loopback port. */
    public static BookServer start() throws IOException {
        BookServer bookServer = new BookServer(new File(System.getProperty("bookserver.data", DEFAULT_DATA_FILE)));
        bookServer.server.start(InetAddress.getLoopbackAddress(), 0);
        return bookServer;
    }

    /** The base URL the app is pointed at, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/";
    }

    /** TtsServer's base URL (its url()), where the recorded chapter audio is served. */
    public void setTtsUrl(String url) {
        ttsUrl = url;
    }

    public void close() throws IOException {
        server.shutdown();
    }

    /** Runs the server alone until killed: java stubserver.BookServer [port] */
    public static void main(String[] args) throws Exception {
        BookServer bookServer = new BookServer(new File(System.getProperty("bookserver.data", DEFAULT_DATA_FILE)));
        bookServer.server.start(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("book server at " + bookServer.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        // links point back the way the client came (its Host header), not at the server's own name
        String hostHeader = request.getHeader("Host");
        String base = hostHeader == null ? url.newBuilder().encodedPath("/").query(null).build().toString()
                : "http://" + hostHeader + "/";
        String selfHost = HttpUrl.get(base).host();
        try {
            switch (path) {
                case "/api/category/list":
                    return ok(categories(base));
                case "/api/app/update":
                    return ok(update(base, longParam(url, "versionCode", 0)));
                case "/api/book/recommend":
                    return ok(bookList(base, books(b -> bool(b, "recommend")), "score"));
                case "/api/book/hot":
                    return ok(bookList(base, books(b -> bool(b, "hot")), "readerFollow"));
                case "/api/book/list":
                    return ok(booksByIds(base, url.queryParameter("ids")));
                case "/api/book/query":
                    return ok(query(base, url));
                case "/api/book/search":
                    return json(search(base, url));
                case "/api/book/detail": {
                    JsonObject book = book(url.queryParameter("id"));
                    return book == null ? fail(404, "no such book") : ok(bookDto(base, book));
                }
                case "/api/book/chapters": {
                    JsonObject book = book(url.queryParameter("bookId"));
                    return book == null ? fail(404, "no such book") : ok(chapters(book));
                }
                case "/api/book/content":
                    return content(url.queryParameter("bookId"), (int) longParam(url, "chapterOrder", -1));
                case "/api/channel/list":
                    return ok(channelList());
                case "/api/channel/content":
                    return channelContent(base, url.queryParameter("name"));
                case "/api/music/list":
                    return music(base, longParam(url, "lastTime", 0));
                case "/api/speaker/list":
                    return ok(speakers(base));
                case "/api/rule/version":
                    return json(ruleVersion(selfHost, longParam(url, "time", 0)));
                case "/api/rule/picker":
                    return rulePicker(selfHost, url.queryParameter("host"));
                case "/api/tts/audioCache":
                    return audioCache(url.queryParameter("bookId"), (int) longParam(url, "chapter", -1), url.queryParameter("voiceCode"));
                default:
                    return file(base, path);
            }
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private MockResponse file(String base, String path) {
        Matcher m;
        if ((m = Pattern.compile("^/cover/([\\w.-]+?)(\\.big)?\\.png$").matcher(path)).matches()) {
            int size = m.group(2) != null ? 360 : 120;
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png(m.group(1), size, size * 4 / 3)));
        }
        if ((m = Pattern.compile("^/music/(\\d+)\\.mp3$").matcher(path)).matches()) {
            JsonArray list = data.getAsJsonObject("music").getAsJsonArray("list");
            int index = Integer.parseInt(m.group(1));
            if (index >= list.size()) return notFound();
            int ms = list.get(index).getAsJsonObject().get("timeLength").getAsInt();
            return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(silentMp3(ms)));
        }
        if ((m = Pattern.compile("^/download/app-([\\w.]+)\\.apk$").matcher(path)).matches()) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(updatePackage(m.group(1))));
        }
        if ((m = Pattern.compile("^/page/banner/([\\w-]+)\\.html$").matcher(path)).matches()) {
            return bannerPage(m.group(1));
        }
        if ((m = Pattern.compile("^/web/book/(\\d+)/(?:index\\.html)?$").matcher(path)).matches()) {
            return webMenu(m.group(1));
        }
        if ((m = Pattern.compile("^/web/book/(\\d+)/(\\d+)\\.html$").matcher(path)).matches()) {
            return webChapter(m.group(1), Integer.parseInt(m.group(2)));
        }
        return notFound();
    }

    // ------------------------------------------------------------------ envelopes

    private MockResponse ok(JsonElement payload) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 0);
        rsp.addProperty("msg", "ok");
        rsp.add("data", payload);
        return json(rsp);
    }

    private MockResponse fail(int code, String msg) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", code);
        rsp.addProperty("msg", msg);
        rsp.add("data", JsonNull.INSTANCE);
        return json(rsp);
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setBody("not found");
    }

    // ------------------------------------------------------------------ categories and books

    private JsonArray categories(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            out.add(category(base, e.getAsJsonObject()));
        }
        return out;
    }

    private JsonObject category(String base, JsonObject c) {
        JsonObject out = c.deepCopy();
        long id = c.get("id").getAsLong();
        out.addProperty("cover", base + (c.has("cover") ? c.get("cover").getAsString().substring(1) : "cover/category-" + id + ".png"));
        out.addProperty("bookNumber", books(b -> b.get("categoryId").getAsLong() == id).size());
        out.addProperty("gmtUpdateTime", data.get("publishTime").getAsLong());
        return out;
    }

    private JsonObject categoryById(long id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    interface BookFilter {
        boolean test(JsonObject book);
    }

    private List<JsonObject> books(BookFilter filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("books")) {
            if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject book(String bookId) {
        List<JsonObject> found = books(b -> b.get("bookId").getAsString().equals(bookId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The book as the app's BookDto JSON. */
    private JsonObject bookDto(String base, JsonObject b) {
        JsonObject dto = new JsonObject();
        String id = b.get("bookId").getAsString();
        JsonArray chapters = b.getAsJsonArray("chapters");
        dto.addProperty("bookId", id);
        dto.addProperty("sourceType", "REPO");
        dto.addProperty("sourceName", "repo");
        dto.addProperty("sourceId", id);
        dto.addProperty("name", b.get("name").getAsString());
        JsonObject category = categoryById(b.get("categoryId").getAsLong());
        dto.addProperty("categoryName", category == null ? null : category.get("name").getAsString());
        dto.add("tag", b.get("tag"));
        dto.addProperty("publish", 1);
        dto.addProperty("author", b.get("author").getAsString());
        dto.addProperty("gender", b.get("gender").getAsString());
        dto.addProperty("intro", b.get("intro").getAsString());
        dto.addProperty("cover", base + "cover/book-" + id + ".png");
        dto.addProperty("serialStatus", b.get("serialStatus").getAsString());
        dto.addProperty("latestTitle", chapters.get(chapters.size() - 1).getAsJsonObject().get("title").getAsString());
        dto.addProperty("copyright", "stand-in data");
        dto.addProperty("copyDeadline", -1);
        dto.addProperty("wordSize", b.get("wordSize").getAsLong());
        dto.addProperty("encoding", "utf-8");
        dto.addProperty("chapterCount", chapters.size());
        dto.addProperty("score", b.get("score").getAsInt());
        dto.addProperty("readerFollow", b.get("readerFollow").getAsInt());
        dto.addProperty("readerCount", b.get("readerCount").getAsInt());
        dto.addProperty("gmtCreateTime", b.get("gmtCreateTime").getAsLong());
        dto.addProperty("gmtUpdateTime", b.get("gmtUpdateTime").getAsLong());
        return dto;
    }

    private JsonArray bookList(String base, List<JsonObject> books, String sortField) {
        if (sortField != null) {
            books = new ArrayList<>(books);
            books.sort(Comparator.comparingLong((JsonObject b) -> b.get(sortField).getAsLong()).reversed());
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : books) out.add(bookDto(base, b));
        return out;
    }

    /** ids joined by ",", answered in the same order; unknown ids are left out. */
    private JsonArray booksByIds(String base, String ids) {
        List<JsonObject> found = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject book = book(id.trim());
                if (book != null) found.add(book);
            }
        }
        return bookList(base, found, null);
    }

    /** Filters (all optional): gender, categoryId, keyword (a tag), status, minWordCount; sort desc; 0-based page. */
    private JsonObject query(String base, HttpUrl url) {
        String gender = url.queryParameter("gender");
        String categoryId = url.queryParameter("categoryId");
        String keyword = url.queryParameter("keyword");
        String status = url.queryParameter("status");
        long minWordCount = longParam(url, "minWordCount", 0);
        String sort = url.queryParameter("sort");
        List<JsonObject> found = books(b ->
                (gender == null || gender.equals(b.get("gender").getAsString()))
                        && (categoryId == null || Long.parseLong(categoryId) == b.get("categoryId").getAsLong())
                        && (keyword == null || keyword.isEmpty() || hasTag(b, keyword))
                        && (status == null || status.equals(b.get("serialStatus").getAsString()))
                        && b.get("wordSize").getAsLong() >= minWordCount);
        String sortField = "score".equals(sort) ? "score" : "readerFollow";
        return page(base, found, sortField, (int) longParam(url, "page", 0), (int) longParam(url, "pageSize", 10));
    }

    private static boolean hasTag(JsonObject b, String tag) {
        for (JsonElement t : b.getAsJsonArray("tag")) {
            if (t.getAsString().equals(tag)) return true;
        }
        return false;
    }

    /** PagingData {totalElements, totalPages, content} of one page. */
    private JsonObject page(String base, List<JsonObject> found, String sortField, int page, int pageSize) {
        JsonArray all = bookList(base, found, sortField);
        JsonArray content = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) {
            content.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("totalElements", all.size());
        paging.addProperty("totalPages", pageSize <= 0 ? 0 : (all.size() + pageSize - 1) / pageSize);
        paging.add("content", content);
        return paging;
    }

    /**
     * Every word of the keyword (split at blanks) must occur in the name, author, category or a
     * tag; books whose name holds the whole keyword come first, then by readers. Answered as
     * ResultV2 {rc, rd, rid, model: PagingData}.
     */
    private JsonObject search(String base, HttpUrl url) {
        String keyword = url.queryParameter("keyword");
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!k.isEmpty()) {
            for (JsonObject b : books(x -> true)) {
                StringBuilder text = new StringBuilder(b.get("name").getAsString()).append(' ')
                        .append(b.get("author").getAsString());
                JsonObject category = categoryById(b.get("categoryId").getAsLong());
                if (category != null) text.append(' ').append(category.get("name").getAsString());
                for (JsonElement t : b.getAsJsonArray("tag")) text.append(' ').append(t.getAsString());
                String haystack = text.toString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : k.split("\\s+")) {
                    if (!haystack.contains(word)) all = false;
                }
                if (all) found.add(b);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject b) -> b.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k) ? 0 : 1)
                .thenComparing(Comparator.comparingLong((JsonObject b) -> b.get("readerFollow").getAsLong()).reversed()));
        JsonObject paging = page(base, found, null, (int) longParam(url, "page", 0), (int) longParam(url, "pageSize", 20));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("rc", 0);
        rsp.addProperty("rd", "ok");
        rsp.addProperty("rid", UUID.randomUUID().toString());
        rsp.add("model", paging);
        return rsp;
    }

    private JsonArray chapters(JsonObject book) {
        JsonArray out = new JsonArray();
        JsonArray chapters = book.getAsJsonArray("chapters");
        String bookId = book.get("bookId").getAsString();
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("bookId", bookId);
            c.addProperty("chapterOrder", i);
            c.addProperty("sourceId", bookId + "-" + i);
            c.addProperty("title", chapters.get(i).getAsJsonObject().get("title").getAsString());
            c.addProperty("vip", 0);
            c.addProperty("price", 0);
            c.addProperty("gmtCreateTime", book.get("gmtCreateTime").getAsLong());
            c.addProperty("gmtUpdateTime", book.get("gmtUpdateTime").getAsLong());
            out.add(c);
        }
        return out;
    }

    private static String bodyText(JsonObject chapter) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement p : chapter.getAsJsonArray("paragraphs")) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(p.getAsString());
        }
        return sb.toString();
    }

    private MockResponse content(String bookId, int order) {
        JsonObject book = book(bookId);
        if (book == null) return fail(404, "no such book");
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (order < 0 || order >= chapters.size()) return fail(404, "no such chapter");
        JsonObject c = new JsonObject();
        c.addProperty("bookId", bookId);
        c.addProperty("chapterOrder", order);
        c.addProperty("bodyText", bodyText(chapters.get(order).getAsJsonObject()));
        return ok(c);
    }

    /**
     * The chapter's recorded parts, one per line of title + "\n" + body (its "\n" included), in
     * TtsServer's cache; "no audio cache" unless the book lists the voice and TtsServer is known.
     */
    private MockResponse audioCache(String bookId, int order, String voiceCode) {
        JsonObject book = book(bookId);
        if (ttsUrl == null || book == null || !book.has("recordedVoices") || order < 0 || order >= book.getAsJsonArray("chapters").size()
                || !book.getAsJsonArray("recordedVoices").contains(new JsonPrimitive(String.valueOf(voiceCode)))) {
            return fail(1, "no audio cache for this chapter");
        }
        JsonObject chapter = book.getAsJsonArray("chapters").get(order).getAsJsonObject();
        String text = chapter.get("title").getAsString() + "\n" + bodyText(chapter);
        JsonArray parts = new JsonArray();
        for (int offset = 0, end; offset < text.length(); offset = end) {
            end = text.indexOf('\n', offset) < 0 ? text.length() : text.indexOf('\n', offset) + 1;
            JsonObject part = new JsonObject();
            part.addProperty("order", parts.size());
            part.addProperty("path", offset + "-" + (end - offset) + ".mp3");
            part.addProperty("textOffset", offset);
            part.addProperty("textLength", end - offset);
            parts.add(part);
        }
        JsonObject cache = new JsonObject();
        cache.addProperty("bookId", bookId);
        cache.addProperty("chapter", order);
        cache.addProperty("url", ttsUrl + "cache/" + bookId + "/" + order);
        cache.add("parts", parts);
        return ok(cache);
    }

    // ------------------------------------------------------------------ channels

    private JsonObject channelList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            for (String key : new String[]{"name", "title", "gender", "publishTime", "extra"}) {
                info.add(key, ch.get(key));
            }
            list.add(info);
        }
        JsonObject out = new JsonObject();
        out.addProperty("publishTime", data.get("publishTime").getAsLong());
        out.add("channelList", list);
        return out;
    }

    /** The channel's rows; categories given by id are filled in, paths made absolute. */
    private MockResponse channelContent(String base, String name) {
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (!ch.get("name").getAsString().equals(name)) continue;
            JsonArray rows = new JsonArray();
            for (JsonElement r : ch.getAsJsonArray("rows")) {
                rows.add(row(base, r.getAsJsonObject().deepCopy()));
            }
            return ok(rows);
        }
        return fail(404, "no such channel");
    }

    private JsonObject row(String base, JsonObject row) {
        for (String key : new String[]{"cover", "url"}) {
            if (row.has(key) && row.get(key).getAsString().startsWith("/")) {
                row.addProperty(key, base + row.get(key).getAsString().substring(1));
            }
        }
        if (row.has("data")) {
            JsonArray banners = new JsonArray();
            for (JsonElement b : row.getAsJsonArray("data")) banners.add(row(base, b.getAsJsonObject()));
            row.add("data", banners);
        }
        if (row.has("categories")) {
            JsonArray entries = new JsonArray();
            for (JsonElement c : row.getAsJsonArray("categories")) {
                JsonObject entry = c.getAsJsonObject();
                if (entry.has("categoryId")) {
                    JsonObject category = categoryById(entry.get("categoryId").getAsLong());
                    if (category != null) entries.add(category(base, category));
                } else {
                    entries.add(entry);
                }
            }
            row.add("categories", entries);
        }
        return row;
    }

    // ------------------------------------------------------------------ play: speakers and music

    private JsonArray speakers(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("speakers")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("cover", base + "cover/speaker-" + s.get("voiceCode").getAsString() + ".png");
            out.add(s);
        }
        return out;
    }

    /** The list when it changed after lastTime, else no data; msg is the list's time. */
    private MockResponse music(String base, long lastTime) {
        JsonObject music = data.getAsJsonObject("music");
        long time = music.get("time").getAsLong();
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 0);
        rsp.addProperty("msg", String.valueOf(time));
        if (lastTime < time) {
            JsonArray list = new JsonArray();
            JsonArray src = music.getAsJsonArray("list");
            for (int i = 0; i < src.size(); i++) {
                JsonObject m = src.get(i).getAsJsonObject().deepCopy();
                m.addProperty("cover", base + "cover/music-" + i + ".png");
                m.addProperty("url", base + "music/" + i + ".mp3");
                list.add(m);
            }
            rsp.add("data", list);
        }
        return json(rsp);
    }

    // ------------------------------------------------------------------ update

    private JsonObject update(String base, long versionCode) {
        JsonObject u = data.getAsJsonObject("update");
        JsonObject info = new JsonObject();
        if (versionCode >= u.get("versionCode").getAsLong()) {
            info.addProperty("flag", 0);
            return info;
        }
        String version = u.get("updateVersion").getAsString();
        byte[] apk = updatePackage(version);
        info.addProperty("flag", u.get("flag").getAsInt());
        info.addProperty("url", base + "download/app-" + version + ".apk");
        info.addProperty("urlIcon", base + "cover/app-icon.png");
        info.addProperty("updateVersion", version);
        info.addProperty("updateInfo", u.get("updateInfo").getAsString());
        info.addProperty("md5", md5(apk));
        info.addProperty("dataSize", apk.length);
        return info;
    }

    /** A placeholder, not an installable package. */
    private static byte[] updatePackage(String version) {
        return ("stand-in update package " + version + "\n").getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ web import

    private JsonObject ruleVersion(String selfHost, long time) {
        long ruleTime = data.get("ruleTime").getAsLong();
        JsonObject rsp = new JsonObject();
        if (time >= ruleTime) {
            rsp.addProperty("time", -1);
            return rsp;
        }
        JsonArray matchers = new JsonArray();
        matchers.add(matcher(selfHost));
        rsp.addProperty("time", ruleTime);
        rsp.add("data", matchers);
        return rsp;
    }

    /** The web-book site is this server itself, under the host the app reaches it by. */
    private JsonObject matcher(String host) {
        JsonObject m = new JsonObject();
        m.addProperty("host", host);
        m.addProperty("reg", data.getAsJsonObject("webSource").get("reg").getAsString());
        return m;
    }

    private MockResponse rulePicker(String selfHost, String host) {
        if (!selfHost.equals(host)) return notFound();
        JsonObject picker = data.getAsJsonObject("webSource").getAsJsonObject("picker").deepCopy();
        picker.addProperty("sourceHost", host);
        picker.add("urlMatcher", matcher(host));
        return json(picker);
    }

    private MockResponse webMenu(String bookId) {
        JsonObject book = book(bookId);
        if (book == null) return notFound();
        String name = esc(book.get("name").getAsString());
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><div class=\"book-name\">").append(name)
                .append("</div><ul>");
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            sb.append("<li><a href=\"").append(i).append(".html\">")
                    .append(esc(chapters.get(i).getAsJsonObject().get("title").getAsString())).append("</a></li>");
        }
        return html(sb.append("</ul></body></html>").toString());
    }

    private MockResponse webChapter(String bookId, int order) {
        JsonObject book = book(bookId);
        if (book == null) return notFound();
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (order >= chapters.size()) return notFound();
        JsonObject chapter = chapters.get(order).getAsJsonObject();
        String name = esc(book.get("name").getAsString());
        String title = esc(chapter.get("title").getAsString());
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("_").append(name).append("</title></head><body>")
                .append("<div class=\"book-name\">").append(name).append("</div>")
                .append("<h1 class=\"chapter-title\">").append(title).append("</h1><div id=\"content\">");
        for (JsonElement p : chapter.getAsJsonArray("paragraphs")) {
            sb.append("<p>").append(esc(p.getAsString())).append("</p>");
        }
        sb.append("<p>").append(esc(data.getAsJsonObject("webSource").get("waterMarkLine").getAsString())).append("</p>");
        sb.append("</div><div class=\"nav\">");
        if (order > 0) sb.append("<a id=\"prev\" href=\"").append(order - 1).append(".html\">上一章</a>");
        sb.append("<a id=\"menu\" href=\"index.html\">目录</a>");
        if (order + 1 < chapters.size()) sb.append("<a id=\"next\" href=\"").append(order + 1).append(".html\">下一章</a>");
        return html(sb.append("</div></body></html>").toString());
    }

    /** A page of the banner's books; each opens in the app through its OpenBook bridge. */
    private MockResponse bannerPage(String key) {
        for (JsonElement e : data.getAsJsonArray("channels")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("rows")) {
                List<JsonObject> banners = new ArrayList<>();
                JsonObject row = r.getAsJsonObject();
                if (row.has("data")) {
                    for (JsonElement b : row.getAsJsonArray("data")) banners.add(b.getAsJsonObject());
                } else {
                    banners.add(row);
                }
                for (JsonObject banner : banners) {
                    if (!banner.has("url") || !banner.get("url").getAsString().equals("/page/banner/" + key + ".html")) continue;
                    StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                            .append(esc(banner.get("title").getAsString())).append("</title></head><body><h2>")
                            .append(esc(banner.get("title").getAsString())).append("</h2>");
                    for (JsonElement id : banner.getAsJsonArray("books")) {
                        JsonObject book = book(id.getAsString());
                        if (book == null) continue;
                        sb.append("<p><a href=\"javascript:OpenBook.postMessage('").append(id.getAsString()).append("')\">")
                                .append(esc(book.get("name").getAsString())).append("</a> ")
                                .append(esc(book.get("intro").getAsString())).append("</p>");
                    }
                    return html(sb.append("</body></html>").toString());
                }
            }
        }
        return notFound();
    }

    // ------------------------------------------------------------------ generated files

    /** A solid-colour PNG; the colour follows from the name. */
    static byte[] png(String name, int width, int height) {
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with empty audio data: silence of about ms. */
    static byte[] silentMp3(int ms) {
        int frameSize = 417;
        int frames = (int) Math.ceil(ms / (1152 * 1000.0 / 44100));
        byte[] out = new byte[frames * frameSize];
        for (int f = 0; f < frames; f++) {
            int o = f * frameSize;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x90;
            out[o + 3] = (byte) 0xC0; // mono
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static long longParam(HttpUrl url, String name, long defaultValue) {
        String v = url.queryParameter(name);
        return v == null || v.isEmpty() ? defaultValue : Long.parseLong(v);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
