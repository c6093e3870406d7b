/*
 * Stand-in for TecPoint's Utils: reads the buffers that the stand-in VisionAPIImpl hands on.
 * Written from its callers; no part of TecPoint's SDK.
 */
package br.com.tecpoint.api.impl;

import br.com.tecpoint.api.ImagesStruct;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    // the buffers not yet freed, by the number that a notification's lParam carries
    static Map<Integer, ImagesStruct[]> buffers = new HashMap<>();

    // copies entry index (from 1) of buffer lParam into struct and returns its bytes
    public static byte[] getImageByteFormLparamIntValue(int lParam, int index, ImagesStruct struct) {
        ImagesStruct entry = buffers.get(lParam)[index - 1];
        struct.DocNumber = entry.DocNumber;
        struct.SnippetFront = entry.SnippetFront;
        return entry.Image;
    }

    public static String getExtension(int format) {
        return new String[] {"", ".bmp", ".jpg", ".tif"}[format];
    }

    public static String getJaiFileFormatName(int format) {
        return new String[] {"", "BMP", "JPEG", "TIFF"}[format];
    }
}
