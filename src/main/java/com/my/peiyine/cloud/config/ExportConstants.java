package com.my.peiyine.cloud.config;

/**
 * Constants of the export and share flow.
 */
public class ExportConstants {
    /** Coin consume type of a paid album work (TTSData type 5), charged after its download. */
    public static final String ALBUM_TYPE = "5";
}
