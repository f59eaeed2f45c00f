/*
 * Downloads a web page with a mobile user agent and turns it into a NetBookPart, using
 * configurable rules: a regex or CSS picker for the source id, CSS pickers for the book name,
 * chapter name, content and navigation links, and a pipe-separated watermark filter. parse fetches
 * the document and sets its base URI, and parseDocument then fills each missing value from
 * fallbacks in a fixed order. Previous and next links are kept only when urlMatcher accepts them.
 */
package com.valvorio.reader.tsdq.bo.webimport.rule;

import android.text.TextUtils;

import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;

import app.util.FormatUtil;
import app.core.util.AppStartup;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.TextNode;

@Data
public class WebBookPicker {


    public static final String SOURCE_NAME_NORMAL = "normal_web";


    public static final String tag = "WebBookPicker";
    public static final String IOS_USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A403 Safari/8536.25";

    /**
     * regSourceId is a regex applied to the page URL, and its first capture group becomes the
     * source id.
     */
    public String sourceName;
    public String sourceHost;
    public String regSourceId;

    /**
     * Used only when regSourceId is null or does not match the URL.
     */
    public CssTextPicker cssSourceId;
    public CssTextPicker cssBookName;
    public CssTextPicker cssChapterName;
    public CssTextPicker cssContent;
    /**
     * 水印过滤card,用|间隔
     */
    public String waterMark;


    public CssTextPicker cssPageUrlPre;
    public CssTextPicker cssPageUrlMenu;
    public CssTextPicker cssPageUrlNext;


    /**
     * Decides which resolved previous/next URLs are kept; when it is null, neither link is set.
     */
    public WebBookMatcher urlMatcher;

    public boolean canEqual(Object other) {
        return other instanceof WebBookPicker;
    }

    public Single<NetBookPart> parse(String url) throws IOException {
        // The download runs synchronously on the calling thread before the Single is built, so a
        // network failure is thrown from parse as IOException rather than emitted as a Single
        // error.
        Document document = Jsoup.connect(url).userAgent(IOS_USER_AGENT).get();
        return Single.just(document).map(doc -> {
            // Setting the base URI makes document.baseUri() in parseDocument return the requested
            // URL, which later resolves relative links.
            doc.setBaseUri(url);
            return parseDocument(doc);
        });
    }

    private NetBookPart parseDocument(Document document) {
        String pageUrl = document.baseUri();
        NetBookPart part = new NetBookPart(this, sourceName, sourceHost, pageUrl);
        String sourceUniqueId = null;
        if (regSourceId != null) {
            Matcher matcher = Pattern.compile(regSourceId).matcher(pageUrl);
            if (matcher.find()) {
                // group(1) requires the pattern to contain at least one capture group.
                sourceUniqueId = matcher.group(1);
            }
        }
        if (sourceUniqueId == null && cssSourceId != null) {
            sourceUniqueId = cssSourceId.parse(document);
        }
        if (sourceUniqueId == null)
            sourceUniqueId = pageUrl;
        String bookName = cssBookName != null ? cssBookName.parse(document) : null;
        String chapterName = cssChapterName != null ? cssChapterName.parse(document) : null;
        String title = document.title();
        if (bookName == null) {
            // Derive the book name from the page title by stripping the chapter name
            if (chapterName != null && title.length() - chapterName.length() > 2)
                bookName = title.replace(chapterName + "_", "").replace("_" + chapterName, "").replace(chapterName, "");
            // This also covers a null bookName, so without a chapter name the whole title is used.
            if (StringUtil.isBlank(bookName))
                bookName = title;
        }
        if (chapterName == null)
            chapterName = document.title();

        if (sourceUniqueId == null || bookName == null)
            return null;

        String content;
        if (cssContent != null) {
            content = cssContent.parse(document);
            if (content != null && waterMark != null) {
                // Each piece is passed to replaceAll as a regex, so regex metacharacters in a mark
                // keep their special meaning.
                String[] waterMarks = waterMark.split("\\|");
                for (int i = 0; i < waterMarks.length; i++) {
                    String mark = waterMarks[i];
                    if (StringUtil.isBlank(mark))
                        continue;
                    content = content.replaceAll(mark, "");
                }
            }
        } else {
            // No content selector: join all body text nodes of at least 6 characters
            List<TextNode> textNodes = AppStartup.collectTextNodes(document.body());
            List<String> list = new ArrayList<>();
            for (TextNode node : textNodes) {
                String nodeText = node.text();
                if (StringUtil.isBlank(nodeText))
                    continue;
                nodeText = nodeText.trim();
                // Drops short fragments such as "Next" (4 characters), which are likely navigation
                // labels.
                if (nodeText.length() >= 6) {
                    list.add(nodeText);
                }

            }
            content = TextUtils.join("\n", list);
        }

        part.setPartText(FormatUtil.cleanText(content));
        part.setPartTitle(chapterName);
        part.setBook(sourceUniqueId, bookName);
        if (cssPageUrlMenu != null) {
            String menuUrl = cssPageUrlMenu.parse(document);
            if (menuUrl != null) {
                // Resolves relative links against the page URL, so "../index.html" becomes an
                // absolute address.
                part.setMenuUrl(StringUtil.resolve(pageUrl, menuUrl));
            }
        }
        if (cssPageUrlPre != null) {
            String preUrl = cssPageUrlPre.parse(document);
            if (preUrl != null) {
                preUrl = StringUtil.resolve(pageUrl, preUrl);
                // A resolved link that urlMatcher rejects is dropped silently, and the part then
                // has no previous link.
                if (urlMatcher != null && urlMatcher.match(preUrl)) {
                    part.setPrePart(preUrl);
                }
            }
        }
        if (cssPageUrlNext != null) {
            String nextUrl = cssPageUrlNext.parse(document);
            if (nextUrl != null) {
                nextUrl = StringUtil.resolve(pageUrl, nextUrl);
                if (urlMatcher != null && urlMatcher.match(nextUrl)) {
                    part.setNextPart(nextUrl);
                }
            }
        }
        return part;
    }

}
