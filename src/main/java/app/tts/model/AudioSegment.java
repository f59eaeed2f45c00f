/*
 * Splits a chapter's text into spoken segments and converts between character indexes, tokens and
 * playback ratios. fetchSegments first asks the server for cached audio. When cached parts come
 * back, their text ranges are scaled onto the local text and each segment gets a URL and a
 * duration. Otherwise the text is cut from the start position into pieces no longer than the
 * speaker's limit. All segments of one chapter share the two maps from buildTokenMap, so every
 * ratio is measured over the whole chapter's token count.
 */
package app.tts.model;

import com.valvorio.reader.tsdq.bo.AudioCache;
import com.valvorio.reader.tsdq.bo.RltWrapper;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;

import app.core.util.BookRepository;
import app.tts.worker.TtsEngine;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioSegment {
    public final Book book;
    public final Chapter chapter;
    //此处的 index 是相对于“章节标题 + 换行 + 正文”拼接成的文本，从第一个字开始。
    public final int startIndex;
    /**
     * Exclusive end, as used with substring, so endIndex - 1 is the last character spoken.
     */
    public final int endIndex;
    /**
     * Token of the first character over the chapter's token count: with 100 tokens and the first
     * character at token 20 this is 0.2. endRatio uses the token of endIndex - 1 in the same way.
     */
    public final float startRatio;
    public final float endRatio;

    public final String text;
    /**
     * Estimate for the whole chapter, not for this segment, because the shared token map covers
     * the full text.
     */
    public final int durationMs;
    /**
     * -1 means unknown; cachedDurationMs, byteLength and fallbackKbps are used only when positive.
     */
    public int cachedDurationMs = -1;
    public int byteLength = -1;
    public float fallbackKbps = -1;
    public TtsEngine.AudioFormat format;
    public String url;
    public Speaker speaker;

    //字符下标 -> token 下标
    public final HashMap<Integer, Integer> tokenIndexByChar;
    //token 下标 -> 字符下标
    public final HashMap<Integer, Integer> charIndexByToken;

    public AudioSegment(Book book, Chapter chapter, ChapterContent content, int startIndex, int endIndex, HashMap<Integer, Integer> tokenIndexByChar, HashMap<Integer, Integer> charIndexByToken, String text) {
        this.book = book;
        this.chapter = chapter;

        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Both lookups unbox, so startIndex and endIndex - 1 must be keys of the map or a
        // NullPointerException is thrown; the maps built in fetchSegments hold every index of the
        // text.
        int startToken = tokenIndexByChar.get(startIndex);
        int endToken = tokenIndexByChar.get(endIndex - 1);
        this.startRatio = startToken * 1.0f / charIndexByToken.size();
        this.endRatio = endToken * 1.0f / charIndexByToken.size();

        this.text = text;
        this.tokenIndexByChar = tokenIndexByChar;
        this.charIndexByToken = charIndexByToken;
        this.durationMs = (int) (charIndexByToken.size() * 1000 / 5.3f);
    }

    /**
     * 取得章节的音频片段：有音频缓存时按缓存分段，否则按发音人的单次上限从 position 开始切分文本。
     */
    public static Single<List<AudioSegment>> fetchSegments(Book book, Chapter chapter, ChapterContent content, Speaker speaker, int position) {

        // Request errors are replaced by an empty wrapper so the map below still runs, and if that
        // wrapper carries no data the text is split locally. The map, including token building,
        // runs on the main thread.
        return BookRepository.getInstance().api.fetchAudioCache(book.getSourceType(), book.getSourceName(), book.getBookId(), chapter.getChapterOrder(), speaker.getVoiceCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(new RltWrapper<>())
                .map(rlt -> {
                    List segments = new ArrayList<AudioSegment>();

                    AudioCache cache = rlt.getData();
                    if (cache != null && cache.getParts() != null && cache.getParts().size() > 0) {
                        // Sorts the server's list in place by order so the segments follow the
                        // text.
                        Collections.sort(cache.getParts(), (left, right) -> Integer.compare(left.getOrder(), right.getOrder()));
                        String fullText = chapter.getTitle() + "\n" + content.getBodyText();

                        HashMap<Integer, Integer> byChar = buildTokenMap(fullText);
                        HashMap<Integer, Integer> byToken = new HashMap<>();
                        // Later characters overwrite earlier ones, so each token maps to the last
                        // character that carries it.
                        for (int i = 0; i < fullText.length(); i++) {
                            byToken.put(byChar.get(i), i);
                        }

                        int totalLength = 0;
                        for (AudioCache.CachePart part : cache.getParts()) {
                            totalLength += part.getTextLength();
                        }

                        // Scales cached offsets onto the local text: with 1000 local characters
                        // and parts totalling 800, the ratio is 1.25, so a part at offset 400 of
                        // length 200 covers [500, 750). Math.max keeps a zero total from dividing
                        // by zero.
                        float ratio = fullText.length() * 1.0f / Math.max(1, totalLength);

                        List<AudioSegment> audibleList = new ArrayList<>();
                        for (int i = 0; i < cache.getParts().size(); i++) {
                            AudioCache.CachePart part = cache.getParts().get(i);
                            int start = Math.max(0, Math.round(part.getTextOffset() * ratio));
                            int end = Math.min(fullText.length(), Math.round(part.getTextLength() * ratio) + start);
                            // The first empty or reversed range ends the loop, which drops all
                            // later parts too. This path ignores position, and earlier segments
                            // are filtered out later in the pipeline.
                            if (start >= end) {
                                break;
                            }

                            AudioSegment segment = new AudioSegment(book, chapter, content,
                                    start, end, byChar, byToken, fullText.substring(start, end));
                            segment.speaker = speaker;
                            segment.cachedDurationMs = part.getTimeInMills();
                            segment.url = cache.getUrl() != null ? String.format("%s/%s", cache.getUrl(), part.getPath()) : part.getPath();

                            audibleList.add(segment);
                        }

                        segments.addAll(audibleList);
                        return segments;
                    }
                    //没有音频缓存时，按发音人的单次上限切分文本


                    String fullText = chapter.getTitle() + "\n" + content.getBodyText();


                    HashMap<Integer, Integer> byChar = buildTokenMap(fullText);
                    HashMap<Integer, Integer> byToken = new HashMap<>();
                    for (int i = 0; i < fullText.length(); i++) {
                        byToken.put(byChar.get(i), i);
                    }

                    List<AudioSegment> audibleList = new ArrayList<>();
                    // Starts at position, clamped to the last character, and takes slices of at
                    // most getUpLimit characters, which must be positive for start to advance. For
                    // example, 1000 characters from 120 with a limit of 300 give [120, 420), [420,
                    // 720) and [720, 1000).
                    for (int start = Math.min(fullText.length() - 1, position); start < fullText.length(); ) {
                        int remain = fullText.length() - start;
                        int end = start + Math.min(speaker.getUpLimit(), remain);

                        String segmentText = fullText.substring(start, end);

                        AudioSegment segment = new AudioSegment(book, chapter, content, start, end, byChar, byToken, segmentText);
                        segment.speaker = speaker;

                        audibleList.add(segment);
                        start = start + segmentText.length();
                    }

                    segments.addAll(audibleList);
                    return segments;
                });
    }


    public static final Set<String> punctuation = new HashSet<>();

    static {
        // Each character of the string becomes one entry, so membership is tested one character at
        // a time.
        punctuation.addAll(Arrays.asList("\n .,;:?!@#$^`\"|\\()<>\u3002\uff0c\uff1b\uff1a\uff1f\uff01\u3001\u201c\u201d{}\uff08\uff09\u300a\u300b\u3000".split("")));
    }

    /**
     * 字符下标到 token 下标的映射，连续的标点合并为一个 token。
     */
    public static HashMap<Integer, Integer> buildTokenMap(String content) {
        HashMap<Integer, Integer> tokenByChar = new HashMap<>();
        int position = 0;
        int emitted = 0;
        boolean lastPunctuation = false;
        // A character's token is the count emitted before it, and the count grows except when this
        // character and the previous one are both punctuation. For "a,.b" the tokens are 0, 1, 2,
        // 2, so the second mark shares the next character's token. Tokens run from 0 without gaps,
        // which charAt relies on.
        while (position < content.length()) {
            tokenByChar.put(position, emitted);
            String ch = content.substring(position, position + 1);
            boolean isPunctuation = punctuation.contains(ch);
            if (!(lastPunctuation && isPunctuation)) {
                emitted += 1;
                lastPunctuation = isPunctuation;
            }
            position += 1;
        }
        return tokenByChar;
    }

    public float bitrate() {
        // Gives kilobits per second: a fixed 256 for pcm, otherwise the speaker's rate, then
        // fallbackKbps, then 25.6, and each of the last three is taken only when positive.
        if (this.format == TtsEngine.AudioFormat.pcm) {
            return 16 * 16;
        }
        float bitrate = speaker.getKbitPerSecond();
        if (bitrate > 0) {
            return bitrate;
        }
        return fallbackKbps > 0 ? fallbackKbps : 16 * 1.6f;
    }


    public float progressAt(int charIndex) {
        // A character missing from the map falls back to its own index as the token. With 400
        // tokens, a character at token 200 gives 0.5, and the result is capped at 1.
        Integer tokenIndex = tokenIndexByChar.get(charIndex);
        if (tokenIndex == null) {
            tokenIndex = charIndex;
        }
        return Math.min(1, tokenIndex * 1.0f / charIndexByToken.size());
    }

    public int charAt(float progress) {
        progress = Math.max(0, Math.min(progress, 1));
        // Clamps progress to [0, 1] and rounds it onto the token range: with 401 tokens, 0.5 picks
        // token 200 and returns the last character carrying it.
        int tokenIndex = Math.round((charIndexByToken.size() - 1) * progress);
        return charIndexByToken.get(tokenIndex);
    }

    public int estimateDuration() {
        // It prefers cachedDurationMs, then size over bitrate, then the 5.3 tokens/s estimate for
        // this segment's tokens. It is always at least 1.
        int duration = cachedDurationMs > 0 ? cachedDurationMs : -1;
        // Size over bitrate yields milliseconds, since bits divided by kilobits per second is ms:
        // 32000 bytes at 32 kbit/s give 8000.
        duration = duration > 0 ? duration : byteLength > 0 ? (int) ((byteLength * 8) / bitrate()) : -1;
        duration = duration > 0 ? duration : (int) ((tokenIndexByChar.get(endIndex - 1) - tokenIndexByChar.get(startIndex)) * 1000 / 5.3f);
        return Math.max(duration, 1);
    }
}
