/*
 * Holds shared string constants: folder path segments, consumer key and secret strings, and a
 * preferences name.
 */
package com.torletor.allvideodownloader.Utils;

public class Constants{
    public static final String FOLDER_NAME = "/Socio/";
    public static final String WA_FOLDER_NAME = "/WhatsApp/";

  public static final String CONSUMER_KEY ="YOUR_CONSUMER_KEY";
  public static final String CONSUMER_SECRET ="YOUR_CONSUMER_SECRET";

    public static String MyPREFERENCES="PREFS";
}
