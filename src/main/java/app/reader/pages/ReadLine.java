/*
 * Breaks a chapter title and body into display lines measured with a Paint, recording each line's
 * character range. layoutText emits two blank lines, then the title lines, then blank lines up to
 * five in total, then the body lines. Body offsets are shifted past the title so both parts share
 * one offset space. Each line keeps its raw substring and a display copy without line breaks; the
 * first line of a paragraph also gets two full-width spaces in front.
 */
package app.reader.pages;

import android.graphics.Paint;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ReadLine {

    /**
     * 布局用
     */
    public enum LineType {
        /**
         * 空占位(标题处使用)
         */
        placeHold,

        /**
         * 标题
         */
        title,

        /**
         * 普通内容
         */
        bodyText,
    }

    /**
     * 布局用
     */
    public LineType type;
    /**
     * Exact source substring, including any line-break characters that end the line.
     */
    public String rawData;
    public String showData;
    /**
     * Range in the combined title-plus-body text, with textEnd exclusive.
     */
    public int textStart = 0;
    public int textEnd = 0;
    public float measureWidth = 0;

    public ReadLine() {

    }

    public ReadLine(LineType type, int textStart, int textEnd) {
        this.type = type;
        this.textStart = textStart;
        this.textEnd = textEnd;
    }

    public static List<ReadLine> layoutText(String title, String bodyText, Paint paint, float width) {
        List<ReadLine> textLines = new ArrayList<>();

        // 填充2个空行，用于标题
        textLines.add(new ReadLine(LineType.placeHold, 0, 0));
        textLines.add(new ReadLine(LineType.placeHold, 0, 0));

        // 先布标题
        float currentWidth = 0;
        int textStart = 0;
        // The appended newline makes the title end in a break. A three-letter title becomes four
        // characters, the loop breaks on the final newline, and the tail step adds one title line
        // covering 0 to 4.
        title = title + '\n';
        int i = 0;
        float[] widths = new float[title.length()];
        paint.getTextWidths(title, widths);
        for (i = 0; i < title.length(); i++) {
            // In a run of line breaks only the last one closes the line, so the whole run stays
            // inside that line's range and yields no empty lines.
            if (title.charAt(i) == '\r' || title.charAt(i) == '\n') {
                if ((i + 1) >= title.length()) {
                    // 换行符为字符串最后一个字符
                    break;
                } else if (title.charAt(i + 1) == '\r' || title.charAt(i + 1) == '\n') {
                    // 连续换行符
                    continue;
                }
                ReadLine textLine = new ReadLine(LineType.title, textStart, i + 1);
                textLine.rawData = title.substring(textStart, i + 1);
                textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");

                textLines.add(textLine);
                textStart = i + 1;
                currentWidth = 0;
                continue;
            }

            // When the next character would exceed the width, the line ends before that character,
            // and its width starts the next line.
            if (currentWidth + widths[i] > width) {
                // 不换行符，累计宽度达到上限，需要换行
                ReadLine textLine = new ReadLine(LineType.title, textStart, i);
                textLine.rawData = title.substring(textStart, i);
                textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");

                textLines.add(textLine);
                textStart = i;
                currentWidth = widths[i];
                continue;
            }

            currentWidth += widths[i];
        }
        if (textStart < title.length()) {
            ReadLine textLine = new ReadLine(LineType.title, textStart, title.length());
            textLine.rawData = title.substring(textStart);
            textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");
            textLines.add(textLine);
        }

        // 不足5行则以占位行填充
        textStart = title.length();
        while (textLines.size() < 5) {
            ReadLine textLine = new ReadLine(LineType.placeHold, textStart, textStart);
            textLines.add(textLine);
        }

        // 再布正文
        boolean firstLine = true;
        // A paragraph's first line starts with the width of two full-width spaces already used,
        // matching the indent added to showData.
        currentWidth = paint.measureText("　") * 2;
        textStart = 0;
        i = 0;

        widths = new float[bodyText.length()];
        paint.getTextWidths(bodyText, widths);
        for (i = 0; i < bodyText.length(); i++) {
            if (bodyText.charAt(i) == '\r' || bodyText.charAt(i) == '\n') {
                if ((i + 1) >= bodyText.length()) {
                    // 换行符为字符串最后一个字符
                    break;
                } else if (bodyText.charAt(i + 1) == '\r' || bodyText.charAt(i + 1) == '\n') {
                    // 连续换行符
                    continue;
                }
                // Adding title.length() makes body offsets continue after the title's range.
                ReadLine textLine = new ReadLine(LineType.bodyText, textStart + title.length(), i + 1 + title.length());
                textLine.rawData = bodyText.substring(textStart, i + 1);
                textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");
                if (firstLine) {
                    textLine.showData = "　　" + textLine.showData;
                    firstLine = false;
                }

                textLines.add(textLine);
                textStart = i + 1;
                currentWidth = paint.measureText("　") * 2;
                // Set again so that the line after this break is indented as a new paragraph.
                firstLine = true;
                continue;
            }

            if (currentWidth + widths[i] > width) {
                // 不换行符，累计宽度达到上限，需要换行
                ReadLine textLine = new ReadLine(LineType.bodyText, textStart + title.length(), i + title.length());
                textLine.rawData = bodyText.substring(textStart, i);
                textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");
                if (firstLine) {
                    textLine.showData = "　　" + textLine.showData;
                    firstLine = false;
                }

                textLines.add(textLine);
                textStart = i;
                currentWidth = widths[i];
                continue;
            }

            currentWidth += widths[i];
        }
        // Text after the last break, or the whole body when it has no breaks, becomes the final
        // line. An empty body adds no body lines.
        if (textStart < bodyText.length()) {
            ReadLine textLine = new ReadLine(LineType.bodyText, textStart + title.length(), bodyText.length() + title.length());
            textLine.rawData = bodyText.substring(textStart);
            textLine.showData = textLine.rawData.replaceAll("[\r\n]", "");
            if (firstLine) {
                textLine.showData = "　　" + textLine.showData;
                firstLine = false;
            }
            textLines.add(textLine);
        }

        return textLines;
    }
}
