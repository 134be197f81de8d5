/*
 * Wraps the shared ImageLoader. The options use one placeholder for the loading, empty and failed
 * states and turn on memory and disk caching. A cache lookup tests for a key. Displaying an image
 * copies each finished download into the disk cache under a caller-chosen key, inside the
 * load-complete callback.
 */
package cn.briveto.fun.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures are kept in the disk cache under their pic_uuid, because their download URLs change.
 */
public class ImageLoaderUtil {

    public static DisplayImageOptions getImageLoaderOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /** True when the disk cache holds a file for cacheKey, so that displayImage(cacheKey, iv) shows it. */
    public static boolean isExistCacheFile(String cacheKey, ImageView iv) {
        // A key with no entry gives null, and an entry whose file was deleted also gives false.
        File file = ImageLoader.getInstance().getDiskCache().get(cacheKey);
        return file != null && file.exists();
    }

    public static void displayImage(String url, String cacheKey, ImageView iv) {
        // Null options let the loader use its configured defaults.
        displayImage(url, cacheKey, iv, null);
    }

    /** Shows url in iv and keeps the picture in the disk cache under cacheKey. */
    public static void displayImage(String url, final String cacheKey, ImageView iv, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                // The download is found under the URI that the loader itself cached it with.
                File file = cache.get(imageUri);
                try {
                    if (file != null && file.exists()) {
                        // Copying the file keeps the downloaded bytes unchanged. The stream is
                        // closed in finally even if save throws.
                        InputStream in = new FileInputStream(file);
                        try {
                            cache.save(cacheKey, in, null);
                        } finally {
                            in.close();
                        }
                    } else {
                        // When there is no file, for example because disk caching is off, the
                        // decoded bitmap is saved instead.
                        cache.save(cacheKey, bitmap);
                    }
                } catch (IOException e) {
                    // A failed copy is only printed. The image still shows but is not kept under
                    // cacheKey.
                    e.printStackTrace();
                }
            }
        });
    }
}
