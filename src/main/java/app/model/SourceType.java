package app.model;

/** Where a book comes from; its name() is stored in Book.sourceType. */
public enum SourceType {
    /** the app's book server */
    REPO,
    /** a local file imported by the user */
    FILE,
    /** a web page read through the web import */
    NET
}
