/*
 * Stand-in for the cloud TTS vendors the app's workers talk to (Baidu text2audio, Aliyun NLS
 * stream TTS, iFlytek's streaming WebSocket, SoundAI's WebSocket), the file cache of synthesised
 * chapter audio, and the app's TTS start-data call (BookRepository.TtsService.getStartData and
 * TtsFactory.getStartData: GET api/tts/v2/start?voiceCode=...), none of which is served here.
 * It runs in-process on loopback (okhttp3 MockWebServer, WebSockets through withWebSocketUpgrade)
 * and speaks each protocol as the workers in src/main/java send and read it. The start data comes
 * from the speakers in stubs/data/books.json (the book server's data). Every answer is synthesised
 * from the text of the request by Debian's espeak-ng (Mandarin voice); MP3 (16 kHz mono) is made
 * from it by lame, PCM (16 kHz, 16-bit, mono) by resampling espeak-ng's WAV here. No canned audio.
 *
 * Start: TtsServer tts = TtsServer.start(); then write each entry of tts.settings() (prefs key ->
 * URL: tts_server_base_url, tts_url_start, tts_url_baidu, tts_url_ali) into the prefs
 * "share_store". Cached chapter audio: tts.cacheUrl(bookId, chapterOrder, offset, length).
 * A path put under "/cut" answers the same, but the connection drops halfway through the body.
 * Stop: tts.close().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

public class TtsServer extends Dispatcher implements java.io.Closeable {

    static final String APP_ID = "stand-in-app";
    static final String APP_KEY = "stand-in-appkey";
    static final int PCM_RATE = 16000;

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The access token the start data hands out and the vendors accept. */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public TtsServer(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.setDispatcher(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
    }

    /** Starts a server over the book server's data file on a free loopback port. */
    public static TtsServer start() throws IOException {
        TtsServer tts = new TtsServer(new File(System.getProperty("bookserver.data", BookServer.DEFAULT_DATA_FILE)));
        tts.server.start(InetAddress.getLoopbackAddress(), 0);
        return tts;
    }

    /** e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/";
    }

    /** The app's prefs keys (in "share_store") and the values that point them at this server. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("tts_server_base_url", url());                              // BookRepository.PREF_TTS_BASE_URL
        s.put("tts_url_start", url().substring(0, url().length() - 1));   // TtsFactory: "%s/api/tts/v2/start"
        s.put("tts_url_baidu", url() + "baidu/text2audio");
        s.put("tts_url_ali", url() + "ali/stream/v1/tts");
        return s;
    }

    /** The cached audio of a stretch of a chapter's text (title + "\n" + body, as AudioSegment has it). */
    public String cacheUrl(String bookId, int chapterOrder, int offset, int length) {
        return url() + "cache/" + bookId + "/" + chapterOrder + "/" + offset + "-" + length + ".mp3";
    }

    public void close() throws IOException {
        server.shutdown();
    }

    /** Runs the server alone until killed: java stubserver.TtsServer [port] */
    public static void main(String[] args) throws Exception {
        TtsServer tts = new TtsServer(new File(System.getProperty("bookserver.data", BookServer.DEFAULT_DATA_FILE)));
        tts.server.start(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tts server at " + tts.url() + " settings " + tts.settings());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        return path.startsWith("/cut/") ? answer(request, path.substring(4)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                : answer(request, path);
    }

    private MockResponse answer(RecordedRequest request, String path) {
        HttpUrl url = request.getRequestUrl();
        String hostHeader = request.getHeader("Host");
        String base = "http://" + (hostHeader != null ? hostHeader : url.host() + ":" + url.port()) + "/";
        try {
            switch (path) {
                case "/api/tts/v2/start":
                    return startData(base, url.queryParameter("voiceCode"));
                case "/baidu/text2audio":
                    return baidu(request.getBody().readUtf8());
                case "/ali/stream/v1/tts":
                    return ali(request.getBody().readUtf8());
                case "/iflytek/v2/tts":
                    return new MockResponse().withWebSocketUpgrade(new IflytekSession());
                case "/soundai/tts":
                    return new MockResponse().withWebSocketUpgrade(new SoundAiSession(token.equals(url.queryParameter("token"))));
            }
            Matcher m = Pattern.compile("^/cache/([\\w-]+)/(\\d+)/(\\d+)-(\\d+)\\.mp3$").matcher(path);
            if (m.matches()) {
                return cachedAudio(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            }
            return new MockResponse().setResponseCode(404).setBody("not found");
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    // ------------------------------------------------------------------ start data

    /** The raw JSON each vendor's worker parses (not wrapped in code/msg/data). */
    private MockResponse startData(String base, String voiceCode) {
        JsonObject speaker = null;
        for (JsonElement e : data.getAsJsonArray("speakers")) {
            if (e.getAsJsonObject().get("voiceCode").getAsString().equals(voiceCode)) speaker = e.getAsJsonObject();
        }
        JsonObject out = new JsonObject();
        String ws = "ws" + base.substring("http".length());
        switch (speaker == null ? "" : speaker.get("vendor").getAsString()) {
            case "iflytek":
                out.addProperty("url", ws + "iflytek/v2/tts");
                out.addProperty("appId", APP_ID);
                out.addProperty("speed", 50);
                break;
            case "soundAi":
                out.addProperty("url", ws + "soundai/tts?token=" + token);
                out.addProperty("speed", 5);
                break;
            case "baidu":
                out.addProperty("token", token);
                out.addProperty("speed", 5);
                break;
            case "ali":
                out.addProperty("token", token);
                out.addProperty("appkey", APP_KEY);
                break;
            default:
                return new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/plain")
                        .setBody("no speaker " + voiceCode);
        }
        return json(out);
    }

    // ------------------------------------------------------------------ Baidu: form POST -> MP3

    private MockResponse baidu(String formBody) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : formBody.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (!token.equals(form.get("tok"))) return baiduError(502, "access token invalid or no longer valid");
        // Baidu asks for tex URL-encoded twice: once by the client, once by the form
        String text = form.get("tex");
        try {
            text = text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException notEncodedTwice) {
            // taken as it came
        }
        if (text == null || text.trim().isEmpty()) return baiduError(501, "param tex is empty");
        double speed = form.get("spd") == null ? 1 : 0.5 + Integer.parseInt(form.get("spd")) / 10.0;
        // Only tok, tex and spd are read here. The real Baidu text2audio also takes aue, which
        // picks the audio format (MP3, PCM or WAV), and per, which picks the voice. This stub
        // ignores both and answers every valid request with MP3 in one voice.
        return new MockResponse().setHeader("Content-Type", "audio/mp3").setBody(new Buffer().write(mp3(text, speed)));
    }

    private MockResponse baiduError(int errNo, String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("err_no", errNo);
        err.addProperty("err_msg", msg);
        err.addProperty("sn", UUID.randomUUID().toString());
        err.addProperty("idx", 1);
        return json(err);
    }

    // ------------------------------------------------------------------ Aliyun: JSON POST -> MP3

    private MockResponse ali(String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String taskId = UUID.randomUUID().toString().replace("-", "");
        if (!token.equals(string(req, "token")) || !APP_KEY.equals(string(req, "appkey"))) {
            return aliError(taskId, 403, 40000001, "Gateway:ACCESS_DENIED:The token or appkey is invalid!");
        }
        String text = string(req, "text");
        if (text == null || text.trim().isEmpty()) return aliError(taskId, 400, 40000002, "Gateway:MESSAGE_INVALID:text is empty!");
        // Aliyun's stream TTS picks the audio from the request's format, sample_rate and voice
        // fields and the pace from speech_rate. This stub ignores all of these and always answers
        // with 16 kHz MP3 at normal speed.
        Buffer audio = new Buffer().write(mp3(text, 1));
        MockResponse rsp = new MockResponse().setHeader("Content-Type", "audio/mpeg").setHeader("eagleeye-traceid", taskId);
        return req.has("chunk") && req.get("chunk").getAsBoolean() ? rsp.setChunkedBody(audio, 2048) : rsp.setBody(audio);
    }

    private MockResponse aliError(String taskId, int httpCode, int status, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("task_id", taskId);
        err.addProperty("result", "");
        err.addProperty("status", status);
        err.addProperty("message", message);
        return json(err).setResponseCode(httpCode).setHeader("eagleeye-traceid", taskId);
    }

    // ------------------------------------------------------------------ iFlytek: WebSocket, base64 PCM frames

    /** One request frame in; PCM 16 kHz/16-bit/mono in frames of status 1, the last of status 2. */
    class IflytekSession extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String message) {
            String sid = "tts" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            try {
                JsonObject req = JsonParser.parseString(message).getAsJsonObject();
                JsonObject business = req.getAsJsonObject("business");
                // The real iFlytek WebSocket needs the connection URL to carry an authorization
                // signature together with date and host. This stub reads no query parameters at
                // the upgrade and checks only common.app_id.
                if (!APP_ID.equals(string(req.getAsJsonObject("common"), "app_id"))) {
                    ws.send(iflytekFrame(10313, "invalid appid", sid, null, 0, 0));
                    return;
                }
                // the text comes base64-encoded in the charset "tte" names (none: GB2312)
                String tte = string(business, "tte");
                Charset charset = tte == null ? Charset.forName("GB2312")
                        : "UNICODE".equalsIgnoreCase(tte) ? StandardCharsets.UTF_16LE : Charset.forName(tte);
                String text = new String(Base64.getMimeDecoder().decode(string(req.getAsJsonObject("data"), "text")), charset);
                if (text.trim().isEmpty()) {
                    ws.send(iflytekFrame(10009, "input text is empty", sid, null, 0, 0));
                    return;
                }
                double speed = business.has("speed") ? 0.5 + business.get("speed").getAsInt() / 100.0 : 1;
                // In iFlytek's API, business.aue chooses the audio encoding and business.vcn the
                // voice. This stub ignores both and sends raw PCM in the same voice whatever they
                // say.
                byte[] pcm = pcm(text, speed);
                int frame = 8000;  // 0.25 s
                for (int off = 0; off == 0 || off < pcm.length; off += frame) {
                    int len = Math.min(frame, pcm.length - off);
                    byte[] chunk = new byte[len];
                    System.arraycopy(pcm, off, chunk, 0, len);
                    boolean last = off + len >= pcm.length;
                    int ced = (int) ((long) text.length() * (off + len) / Math.max(1, pcm.length));
                    ws.send(iflytekFrame(0, "success", sid, chunk, ced, last ? 2 : 1));
                }
            } catch (IOException | RuntimeException e) {
                ws.send(iflytekFrame(10163, "request failed: " + e, sid, null, 0, 0));
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
        }
    }

    private String iflytekFrame(int code, String message, String sid, byte[] audio, int ced, int status) {
        JsonObject frame = new JsonObject();
        frame.addProperty("code", code);
        frame.addProperty("message", message);
        frame.addProperty("sid", sid);
        if (audio != null) {
            JsonObject d = new JsonObject();
            d.addProperty("audio", Base64.getEncoder().encodeToString(audio));
            d.addProperty("ced", String.valueOf(ced));
            d.addProperty("status", status);
            frame.add("data", d);
        }
        return gson.toJson(frame);
    }

    // ------------------------------------------------------------------ SoundAI: WebSocket, binary MP3 frames

    /** One JSON request in; an ack {"code":0,"batchNum"}, MP3 in binary frames, then an empty binary frame. */
    class SoundAiSession extends WebSocketListener {
        private final boolean authorized;

        SoundAiSession(boolean authorized) {
            this.authorized = authorized;
        }

        @Override
        public void onMessage(WebSocket ws, String message) {
            if (!authorized) {
                ws.send("401 Unauthorized");
                return;
            }
            String text;
            double speed;
            try {
                JsonObject req = JsonParser.parseString(message).getAsJsonObject();
                text = string(req, "text");
                speed = req.has("speed") ? 0.5 + Integer.parseInt(string(req, "speed")) / 10.0 : 1;
            } catch (RuntimeException e) {
                text = null;
                speed = 1;
            }
            if (text == null || text.trim().isEmpty()) {
                ws.send("{\"code\":40000,\"msg\":\"text is empty\"}");
                return;
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("code", 0);
            ack.addProperty("batchNum", UUID.randomUUID().toString());
            ws.send(gson.toJson(ack));
            try {
                byte[] mp3 = mp3(text, speed);
                for (int off = 0; off < mp3.length; off += 4096) {
                    ws.send(ByteString.of(mp3, off, Math.min(4096, mp3.length - off)));
                }
                ws.send(ByteString.EMPTY);
            } catch (IOException e) {
                ws.close(1011, "synthesis failed");
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
        }
    }

    // ------------------------------------------------------------------ file cache: GET -> MP3

    private MockResponse cachedAudio(String bookId, int chapterOrder, int offset, int length) throws IOException {
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            JsonArray chapters = book.getAsJsonArray("chapters");
            if (!book.get("bookId").getAsString().equals(bookId) || chapterOrder >= chapters.size()) continue;
            JsonObject chapter = chapters.get(chapterOrder).getAsJsonObject();
            StringBuilder full = new StringBuilder(chapter.get("title").getAsString());
            for (JsonElement p : chapter.getAsJsonArray("paragraphs")) full.append('\n').append(p.getAsString());
            int start = Math.min(offset, full.length());
            String text = full.substring(start, Math.min(full.length(), start + length));
            if (text.trim().isEmpty()) break;
            return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(mp3(text, 1)));
        }
        return new MockResponse().setResponseCode(404).setBody("no cached audio");
    }

    // ------------------------------------------------------------------ synthesis

    /** espeak-ng's WAV (22050 Hz, 16-bit, mono) of the text; speed 1 = espeak's normal 175 words a minute. */
    static Path wav(String text, double speed) throws IOException {
        Path wav = Files.createTempFile("tts-", ".wav");
        int wpm = (int) Math.max(80, Math.min(450, Math.round(175 * speed)));
        run(text.getBytes(StandardCharsets.UTF_8), "espeak-ng", "-v", "cmn", "-s", String.valueOf(wpm), "-w", wav.toString(), "--stdin");
        return wav;
    }

    /** MP3, 16 kHz mono, from espeak-ng through lame. */
    static byte[] mp3(String text, double speed) throws IOException {
        Path wav = wav(text, speed);
        Path mp3 = Files.createTempFile("tts-", ".mp3");
        try {
            run(new byte[0], "lame", "--quiet", "-m", "m", "--resample", "16", wav.toString(), mp3.toString());
            return Files.readAllBytes(mp3);
        } finally {
            Files.deleteIfExists(wav);
            Files.deleteIfExists(mp3);
        }
    }

    /** Raw PCM, 16 kHz, 16-bit little-endian, mono: espeak-ng's WAV resampled (linear). */
    static byte[] pcm(String text, double speed) throws IOException {
        Path wav = wav(text, speed);
        ByteBuffer b;
        try {
            b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
        } finally {
            Files.deleteIfExists(wav);
        }
        int rate = 0;
        short[] in = new short[0];
        for (int pos = 12; pos + 8 <= b.limit(); ) {
            String id = new String(b.array(), pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (id.equals("fmt ")) rate = b.getInt(pos + 12);
            if (id.equals("data")) {
                in = new short[Math.min(size, b.limit() - pos - 8) / 2];
                for (int i = 0; i < in.length; i++) in[i] = b.getShort(pos + 8 + 2 * i);
            }
            pos += 8 + size + (size & 1);
        }
        int n = (int) ((long) in.length * PCM_RATE / rate);
        ByteBuffer out = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            double x = (double) i * rate / PCM_RATE;
            int i0 = (int) x;
            int i1 = Math.min(i0 + 1, in.length - 1);
            out.putShort((short) Math.round(in[i0] + (in[i1] - in[i0]) * (x - i0)));
        }
        return out.array();
    }

    private static void run(byte[] stdin, String... cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream o = p.getOutputStream()) {
            o.write(stdin);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream i = p.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int r; (r = i.read(buf)) != -1; ) output.write(buf, 0, r);
        }
        try {
            if (p.waitFor() != 0) throw new IOException(cmd[0] + " failed: " + output.toString("UTF-8"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private static String string(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
