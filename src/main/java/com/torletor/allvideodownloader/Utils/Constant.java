/*
 * Plain static fields, so their values last only as long as the process.
 */
package com.torletor.allvideodownloader.Utils;

/**
 * The chosen colour and the theme style that Methods.setColorTheme picks for it.
 */
public class Constant {
    public static int color;
    public static int theme;
}
