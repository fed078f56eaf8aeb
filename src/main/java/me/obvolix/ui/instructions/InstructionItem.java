/*
 * Holds drawable and string resource ids for one instruction, plus an optional video link whose
 * presence hasYoutubeLink reports; there are no setters.
 */
package me.obvolix.ui.instructions;

import android.support.annotation.Nullable;

public class InstructionItem {

    private int picture;
    private int title;
    private int description;
    private String youtubeLink;

    /**
     * This form leaves every id at zero and the link null.
     */
    public InstructionItem() {
    }

    public InstructionItem(int picture, int title, int description, @Nullable String youtubeVideo) {
        this.picture = picture;
        this.title = title;
        this.description = description;
        this.youtubeLink = youtubeVideo;
    }

    public int getPicture() {
        return picture;
    }

    public int getTitle() {
        return title;
    }

    public int getDescription() {
        return description;
    }

    /**
     * Callers check this before calling getYoutubeLink, which returns null when no link was given.
     */
    public boolean hasYoutubeLink() {
        return youtubeLink != null;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }
}
