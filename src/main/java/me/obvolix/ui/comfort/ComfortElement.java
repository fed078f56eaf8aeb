/*
 * Read-only view of one comfort entry: resource ids for its picture, title and description, a
 * picture flag, and its instructions as ids or as joined text.
 */
package me.obvolix.ui.comfort;

import android.content.Context;

public interface ComfortElement {

    int getPictureId();

    int getTitle();

    int getDescription();

    boolean getHasPicture();

    int[] getInstructions();

    String getInstructionsText(Context context);

}
