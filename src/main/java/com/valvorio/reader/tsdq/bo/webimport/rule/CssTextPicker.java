/*
 * Extracts one string from a jsoup element, using an optional CSS selector, an optional attribute
 * name and an element index. parse returns null when the selector is invalid or matches nothing.
 */
package com.valvorio.reader.tsdq.bo.webimport.rule;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class CssTextPicker {
    public static final String tag = "CssPicker";
    public String css;
    /**
     * 0 picks the first match, -1 merges all matches, and a positive value picks that match only
     * if it exists.
     */
    public int elementIndex;
    public String attr;

    public CssTextPicker(String css, String attr) {
        this(css, attr, 0);
    }

    public CssTextPicker(String css, String attr, int elementIndex) {
        this.css = css;
        this.attr = attr;
        this.elementIndex = elementIndex;
    }

    public String parse(Element root) {

        // Without a selector, the root itself is read: either its text or the given attribute.
        if (css == null) {
            return attr == null ? root.text() : root.attr(attr);
        }

        Elements elements;
        try {
            elements = root.select(css);
        } catch (Exception ignored) {
            return null;
        }

        if (elements == null || elements.size() == 0) return null;

        // 索引为0时取第一个元素
        if (elementIndex == 0) {
            return attr == null ? elements.get(0).text() : elements.get(0).attr(attr);
        }

        // 索引为-1时处理合并的结果列表
        if (elementIndex == -1) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < elements.size(); ++i) {
                // In merge mode the text comes from getText, so each element's own text nodes are
                // used and its descendants' are not. Blank values are dropped; for example, two
                // matches with texts "a" and " " yield "a".
                String item = attr == null ? getText(elements.get(i)) : elements.get(i).attr(attr);
                if (!StringUtil.isBlank(item))
                    items.add(item);
            }
            return TextUtils.join("\n", items);
        }

        // 索引大于0时正常检索
        if (elementIndex > 0 && elementIndex < elements.size()) {
            return attr == null ? elements.get(elementIndex).text() : elements.get(elementIndex).attr(attr);
        }

        return null;
    }

    private String getText(Element element) {

        // Only direct child text nodes are read, each joined by a newline, so "x<br>y" becomes
        // "x", a newline, then "y".
        List<TextNode> textNodes = element.textNodes();
        if (textNodes == null) return "";

        List<String> items = new ArrayList<>();
        for (TextNode node : textNodes) {
            items.add(node.text());
        }
        return TextUtils.join("\n", items);
    }
}
