/*
 * Stand-in for TecPoint's DeviceParameters: how the sorter images and clips each document.
 * Written from its callers; no part of TecPoint's SDK.
 */
package br.com.tecpoint.api;

public class DeviceParameters {

    public static class ImageProperties {
        // 0 no image, 1 BMP, 2 JPEG, 3 TIFF
        public int Format;
    }

    public static class SnippetProperties {
        // 1 the snippet is clipped
        public int Enable;
        // its side, and its region there in pixels
        public boolean Front;
        public int Left, Top, Width, Height;
    }

    public ImageProperties ImagePropertiesFront1 = new ImageProperties();
    public ImageProperties ImagePropertiesFront2 = new ImageProperties();
    public ImageProperties ImagePropertiesRear1 = new ImageProperties();
    public ImageProperties ImagePropertiesRear2 = new ImageProperties();

    public SnippetProperties SnippetProperties0 = new SnippetProperties();
    public SnippetProperties SnippetProperties1 = new SnippetProperties();
    public SnippetProperties SnippetProperties2 = new SnippetProperties();
    public SnippetProperties SnippetProperties3 = new SnippetProperties();
    public SnippetProperties SnippetProperties4 = new SnippetProperties();
    public SnippetProperties SnippetProperties5 = new SnippetProperties();
    public SnippetProperties SnippetProperties6 = new SnippetProperties();
    public SnippetProperties SnippetProperties7 = new SnippetProperties();
    public SnippetProperties SnippetProperties8 = new SnippetProperties();
    public SnippetProperties SnippetProperties9 = new SnippetProperties();
}
