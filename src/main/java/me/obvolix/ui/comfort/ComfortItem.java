/*
 * Implementation of ComfortElement that holds the values given to its constructor and builds
 * instruction text from its array of string resource ids.
 */
package me.obvolix.ui.comfort;

import android.content.Context;

public class ComfortItem implements ComfortElement {

    private int pictureId;
    private int title;
    private int description;
    private int[] instructions;
    private boolean hasPictures;

    public ComfortItem(int pictureId, int title, int description, int[] instructions, boolean
            hasPictures) {
        this.pictureId = pictureId;
        this.title = title;
        this.description = description;
        this.instructions = instructions;
        this.hasPictures = hasPictures;
    }

    @Override
    public int getPictureId() {
        return pictureId;
    }

    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public int getDescription() {
        return description;
    }

    @Override
    public boolean getHasPicture() {
        return hasPictures;
    }

    @Override
    public int[] getInstructions() {
        return instructions;
    }

    @Override
    public String getInstructionsText(Context context) {
        // Joins the instruction strings with a blank line between them. Three ids give first,
        // "\n\n", second, "\n\n", third, and an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getInstructions().length; i++) {
            if (i != 0) {
                sb.append("\n\n");
            }
            sb.append(context.getString(getInstructions()[i]));
        }
        return sb.toString();
    }
}
