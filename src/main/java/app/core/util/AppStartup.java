package app.core.util;

import android.util.Patterns;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Process-wide set-up run first in ReaderApplication.onCreate, and two small text helpers of the
 * search and web import.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /**
     * Errors that RxJava can no longer deliver (a request failing after its screen disposed it)
     * are logged instead of ending the process.
     */
    public static void init() {
        // Set once, before any stream runs. It replaces any handler set earlier.
        RxJavaPlugins.setErrorHandler(e -> Logger.error(e, "undeliverable rx error"));
    }

    /** True for a web address typed without a scheme, e.g. "www.example.com/book/1". */
    public static boolean isUrl(String text) {
        // Null gives false. matches() needs the whole text to be a URL, so text with surrounding
        // spaces does not match.
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    /** All text nodes below the element, at any depth, in document order. */
    public static List<TextNode> collectTextNodes(Element element) {
        List<TextNode> textNodes = new ArrayList<>();
        // Whitespace-only text nodes are included. The list is empty when the element holds no
        // text.
        NodeTraversor.traverse((Node node, int depth) -> {
            if (node instanceof TextNode) {
                textNodes.add((TextNode) node);
            }
        }, element);
        return textNodes;
    }
}
