package app.view.base;

/**
 * A fragment that handles the back key itself; the hosting activity asks it first and finishes
 * the back press itself only when this returns false.
 */
public interface BackPressListener {
    boolean onBackPressed();
}
