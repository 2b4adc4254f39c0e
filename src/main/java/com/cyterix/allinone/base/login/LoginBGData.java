/*
 * Holds a background drawable resource and a top-section background colour, set once by the
 * constructor and read through getters.
 */
package com.cyterix.allinone.base.login;

public class LoginBGData {
    private int bgDrawable;
    private int topSectionBGColor;

    public LoginBGData(int bgDrawable, int topSectionBGColor) {
        this.bgDrawable = bgDrawable;
        this.topSectionBGColor = topSectionBGColor;
    }

    public int getBgDrawable() {
        return bgDrawable;
    }

    public int getTopSectionBGColor() {
        return topSectionBGColor;
    }
}
