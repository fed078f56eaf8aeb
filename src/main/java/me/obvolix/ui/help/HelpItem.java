/*
 * Holds one help entry: its title as a string resource id and its description as already-resolved
 * text.
 */
package me.obvolix.ui.help;

import android.support.annotation.StringRes;

public class HelpItem {
    @StringRes
    private int title;
    @StringRes
    private String description;

    public HelpItem(@StringRes int title, String description) {
        this.title = title;
        this.description = description;
    }

    public int getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
