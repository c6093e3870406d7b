/*
 * Stand-in for TecPoint's ImagesStruct: one entry of an images or snippets buffer.
 * Written from its callers; no part of TecPoint's SDK.
 */
package br.com.tecpoint.api;

public class ImagesStruct {

    public int DocNumber;
    public boolean SnippetFront;
    // the image, encoded; null where there is none
    public byte[] Image;

    public static class ByRef extends ImagesStruct {
    }
}
