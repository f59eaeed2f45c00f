package app.model;

/** Serial status of a book; its name() is stored in Book.serialStatus, label is what is shown. */
public enum BookStatus {
    WRITE_OVER("完结"),
    UPDATING("连载");

    /**
     * Display text only; the stored value is name(), so renaming a constant changes what is
     * stored.
     */
    public final String label;

    BookStatus(String label) {
        this.label = label;
    }
}
