/*
 * Static helpers turn byte sizes, ratings, second-based timestamps, counts and chapter text into
 * display strings. Each method stands alone. The shared dateFormat is used only by formatDate. All
 * number formatting uses Locale.CHINA, so the decimal point is always a dot. Null input gives null
 * back, except in splitCount and formatCount, which give empty values.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式化帮助类
 */

public class FormatUtil {

    /**
     * Uses the pattern yyyy-MM-dd in the default time zone, and is shared by every formatDate
     * call.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * 大小自适应
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // The bands are binary, with 1024 bytes to a KB and 1048576 to an MB; for example, 1536
        // gives "1.5KB".
        if (size < 1024) {
            return String.format(Locale.CHINA, "%d字节", size);
        } else if (size < 1048576) {
            return String.format(Locale.CHINA, "%.1fKB", size * 1.0F / 1024);
        } else if (size < 1048576L * 1024) {
            // For example, 3145728 falls in this band and gives "3.0MB".
            float mb = size * 1.0F/ (1024 * 1024);
            return String.format(Locale.CHINA, "%.1fMB", mb);
        } else {
            float gb = size * 1.0F/(1024 * 1024 * 1024);
            return String.format(Locale.CHINA, "%.1fGB", gb);
        }
    }

    /**
     * 整数除以100后保留一位小数
     * @param score
     * @return
     */
    public static String formatRating(Integer score) {
        if (score == null) {
            return null;
        }
        // The score is divided by 100 as a float, so 456 gives "4.6".
        return String.format(Locale.CHINA, "%.1f", score / 100F);
    }

    /**
     * 秒级时间戳格式化为日期
     * @param timestamp
     * @return
     */
    public static String formatDate(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        // The input is in seconds and is scaled by 1000 because Date takes milliseconds.
        Date date = new Date(timestamp * 1000L);
        return dateFormat.format(date);
    }


    /**
     * 多余的空白符过滤
     * @param chapterText
     * @return
     */
    public static String cleanText(String chapterText) {
        if (chapterText == null) {
            return null;
        }
        // Carriage returns, the literal "&nbsp;" text and full-width spaces are deleted outright,
        // not turned into spaces.
        chapterText = chapterText.replace("\r", "");
        chapterText = chapterText.replace("&nbsp;", "");
        chapterText = chapterText.replace("　", "");

        // Matches a run of whitespace that holds at least two newlines, meaning one or more blank
        // lines, together with the spaces around them.
        String blankLineRxp = "\\s*\n\\s*\n\\s*";
        Pattern pattern = Pattern.compile(blankLineRxp);

        Matcher matcher = pattern.matcher(chapterText);
        // Each pass turns every such run into one newline, and the loop repeats until none is
        // left; for example, "a\n \n\n b" becomes "a\nb".
        while(matcher.find()){
            chapterText = chapterText.replaceAll(blankLineRxp, "\n");
            matcher = pattern.matcher(chapterText);
        }

        // Each pass halves the runs of spaces, so any run ends as a single space; tabs are left
        // alone.
        while(chapterText.contains("  ")) {
            chapterText = chapterText.replace("  ", " ");
        }

        return chapterText.trim();
    }

    /**
     * Returns the number and its unit as two separate strings, using the same bands as
     * formatCount: 123456 gives {"12","万"}, 23456 gives {"2.3","万"}, 1500 gives {"1.5","千"}, and
     * exactly 1000 gives {"1000",""}.
     */
    public static String[] splitCount(Integer count) {
        if (count == null) {
            return new String[] {"", ""};
        } else if (count >= 100000) {
            return new String[]{"" + (count / 10000) + "", "万"};
        } else if (count >= 10000) {
            return new String[]{String.format(Locale.CHINA, "%.1f", (count/ 10000F)), "万"};
        } else if (count > 1000) {
            return new String[]{String.format(Locale.CHINA, "%.1f", (count/ 1000F)),"千"};
        } else {
            return new String[]{ count + "", ""};
        }
    }

    /**
     * 数字格式化
     * @param wordCount
     * @return
     */
    public static String formatCount(Integer wordCount) {
        if (wordCount == null) {
            return "";
        } else if (wordCount >= 100000) {
            // Integer division drops the decimals in this band, so 123456 gives "12万字".
            return String.format(Locale.CHINA, "%d万字", (wordCount / 10000));
        } else if (wordCount >= 10000) {
            return String.format(Locale.CHINA, "%.1f万字", (wordCount/ 10000F));
        } else if (wordCount > 1000) {
            return String.format(Locale.CHINA, "%.1f千字", (wordCount/ 1000F));
        } else {
            return String.format(Locale.CHINA, "%d字", wordCount);
        }
    }
}
