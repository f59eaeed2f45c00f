package app.model;

/** Reader gender of a book or category; its name() is stored, title is the tab text. */
public enum Gender {
    MALE("男生"),
    FEMALE("女生"),
    OTHER("其他");

    /**
     * Tab text only; the stored value is name(), not this title.
     */
    public final String title;

    Gender(String title) {
        this.title = title;
    }
}
