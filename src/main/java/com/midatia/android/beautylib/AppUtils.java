/*
 * Shared paths and the font asset. Both folder paths are built once, when the class loads, from
 * the external storage root. Both end with "/", so callers append file names directly, as
 * ResizeImage.saveImage does.
 */
package com.midatia.android.beautylib;

import android.os.Environment;

public class AppUtils {
    /** The folder of the app's pictures on external storage. */
    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getPath() + "/MyCreation/";
    /** The folder the image picker copies picked images into. */
    public static final String BICHOOSER_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/bichooser/";
    /** The asset path of the app's font. */
    public static final String FONT_STYLE = "fonts/DejaVuSans.ttf";
}
