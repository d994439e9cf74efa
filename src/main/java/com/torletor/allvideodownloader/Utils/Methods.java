/*
 * Maps the currently selected color to a theme style resource. setColorTheme reads the shared
 * static Constant.color and writes the matching style id into Constant.theme, so the color must be
 * set before the call and the theme read after it.
 */
package com.torletor.allvideodownloader.Utils;

import android.graphics.Color;

import com.torletor.allvideodownloader.R;

public class Methods {
    // Picks the theme style that matches the selected color
    public void setColorTheme() {
        // Case labels in an int switch must be compile-time constants and may not repeat, so each
        // listed color maps to exactly one style.
        switch (Constant.color) {
            // Matching is exact equality on the whole int, alpha bits included, so a color with
            // the same RGB but a different alpha falls through to the default.
            case -43230:
                Constant.theme = R.style.AppTheme_dorange;
                break;
            case -26624:
                Constant.theme = R.style.AppTheme_orange;
                break;
            case -11751600:
                Constant.theme = R.style.AppTheme_green;
                break;
            case -6543440:
                Constant.theme = R.style.AppTheme_darpink;
                break;
            case -6381922:
                Constant.theme = R.style.AppTheme_grey;
                break;
            case -5317:
                Constant.theme = R.style.AppTheme_yellow;
                break;
            case -7617718:
                Constant.theme = R.style.AppTheme_lgreen;
                break;
            case -8825528:
                Constant.theme = R.style.AppTheme_brown;
                break;
            case -10453621:
                Constant.theme = R.style.AppTheme_gray;
                break;
            case -12627531:
                Constant.theme = R.style.AppTheme_blue;
                break;
            case -14575885:
                Constant.theme = R.style.AppTheme_bluee;
                break;
            case -16728876:
                Constant.theme = R.style.AppTheme_cyan;
                break;
            case -16738680:
                Constant.theme = R.style.AppTheme_teal;
                break;
            case -769226:
                Constant.theme = R.style.AppTheme_red;
                break;
            case -1499549:
                Constant.theme = R.style.AppTheme_pink;
                break;
            case -10011977:
                Constant.theme = R.style.AppTheme_violet;
                break;
            case -16537100:
                Constant.theme = R.style.AppTheme_skyblue;
                break;
            // Color.BLACK is a constant int, so it can serve as a label beside the literals.
            case Color.BLACK:
                Constant.theme = R.style.AppTheme_black;
                break;
            case -3285959:
                Constant.theme = R.style.AppTheme_lime;
                break;
            case -16121:
                Constant.theme = R.style.AppTheme_amber;
                break;
            // Any color not listed lands here, so Constant.theme is always assigned after the
            // call.
            default:
                Constant.theme = R.style.AppTheme;
                break;
        }
    }
}
