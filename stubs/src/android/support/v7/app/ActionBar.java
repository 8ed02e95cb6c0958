/*
 * Stand-in for the support library's ActionBar: the members the app calls, handed on to the
 * platform's android.app.ActionBar.
 */
package android.support.v7.app;

/**
 * The support library's ActionBar is abstract; this one only forwards two calls.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    public void setCustomView(int resId) {
        bar.setCustomView(resId);
    }
}
