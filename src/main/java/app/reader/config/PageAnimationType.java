package app.reader.config;

/**
 * Page turn animation of the reader; its name() is kept in the pref "page_animation_type". The
 * order is fixed: ReadConfigFragment matches its buttons by ordinal (cover 0, slide 1, none 3;
 * ordinal 2 has no button).
 */
public enum PageAnimationType {
    cover,
    slide,
    /**
     * Removing this constant would shift none to ordinal 2 and break the button match.
     */
    simulation,
    none
}
