/*
 * Turns named text parameters into a rounded-rectangle drawable creator. Each call makes a new
 * RoundedRectangleRelativeDrawablesCreator and applies only the corner radius, padding and color
 * parameters that hasParam reports as present. Any parameter left out keeps that creator's
 * default: zero radius, no padding and black.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import com.galratec.relativeui.drawables.DrawablesCreator;
import com.galratec.relativeui.drawables.predefinied.RoundedRectangleRelativeDrawablesCreator;

import java.util.HashMap;

public class RoundedRectangleHxrTextDrawablesCreatorsFactory extends HxrTextDrawablesCreatorsFactory {

    @Override
    public DrawablesCreator createDrawablesCreator(HashMap<String, String> attr) {
        RoundedRectangleRelativeDrawablesCreator roundedRectangleRelativeDrawablesCreatorCreator = new RoundedRectangleRelativeDrawablesCreator();
        if (hasParam("relativeCornerRadius")) {
            roundedRectangleRelativeDrawablesCreatorCreator.setCornerRadius(getRelativeCornersParam("relativeCornerRadius"));
        }
        if (hasParam("relativePadding")) {
            roundedRectangleRelativeDrawablesCreatorCreator.setPadding(getRelativeSizeParam("relativePadding"));
        }
        if (hasParam("color")) {
            roundedRectangleRelativeDrawablesCreatorCreator.setColor(getColorParam("color", 0));
        }
        return roundedRectangleRelativeDrawablesCreatorCreator;
    }

}
