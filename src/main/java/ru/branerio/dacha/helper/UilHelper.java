/*
 * Loads images into ImageView instances through the Universal Image Loader singleton, using shared
 * options that cache in memory and on disk. A null url is replaced by a bundled placeholder image.
 */
package ru.branerio.dacha.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UilHelper {

    public static void displayImage(String url, ImageView imageView) {
        if (url != null)
            ImageLoader.getInstance().displayImage(url,
                    imageView,
                    getOptions()
                            .resetViewBeforeLoading(false)
                            .build());
        else
            ImageLoader.getInstance().displayImage("assets://place_holder_300.png",
                    imageView,
                    getOptions()
                            .resetViewBeforeLoading(false)
                            .build());
    }

    /**
     * Returns an unbuilt Builder so callers can add settings before build(). RGB_565 stores two
     * bytes per pixel with no alpha, half the memory of ARGB_8888.
     */
    public static DisplayImageOptions.Builder getOptions() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false);
    }
}
