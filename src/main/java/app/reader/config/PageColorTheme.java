package app.reader.config;

/**
 * Colour theme of the reader pages; its name() is kept in the pref "page_color_theme" and the
 * order matches the four colour buttons of ReadConfigFragment. backgroundType 0 means
 * backgroundValue is a colour, 1 that it is a drawable resource id.
 */
public enum PageColorTheme {
    /**
     * Colours are ARGB ints with full alpha (0xFF). All four themes use backgroundType 0, so every
     * backgroundValue here is a colour.
     */
    color1(0xFF333333, 0xFFD2691E, 0xFF999999, 0, 0xFFF5F5F5),
    color2(0xFF3E3324, 0xFFB4541C, 0xFF8C7B62, 0, 0xFFF3E9D2),
    color3(0xFF2E3F2E, 0xFF2E7D32, 0xFF6F876F, 0, 0xFFCCE8CF),
    color4(0xFFA6A6A6, 0xFFE0A060, 0xFF666666, 0, 0xFF1E1E1E);

    public final int textColor;
    /** colour of the lines being read aloud */
    public final int highlightColor;
    /** colour of the header/footer info (title, page, time) */
    public final int infoColor;
    public final int backgroundType;
    public final int backgroundValue;

    /**
     * Argument order is text, highlight, info, background type, background value; the constants
     * above depend on it.
     */
    PageColorTheme(int textColor, int highlightColor, int infoColor, int backgroundType, int backgroundValue) {
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.infoColor = infoColor;
        this.backgroundType = backgroundType;
        this.backgroundValue = backgroundValue;
    }
}
