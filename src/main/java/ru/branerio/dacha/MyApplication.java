/*
 * Application subclass that prepares the process at startup. attachBaseContext installs MultiDex
 * first. onCreate then stores the application context in a static field, preloads AsyncTask,
 * configures the shared ImageLoader and starts Flurry, so getAppContext returns null until
 * onCreate has run.
 */
package ru.branerio.dacha;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import by.soldeto.lib.helper.convertation.DP;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import ru.branerio.dacha.helper.UilHelper;

public class MyApplication extends MultiDexApplication {
    private static Context context;


    /**
     * Builds the global ImageLoader configuration. Disk-cached images are limited to the screen's
     * width and height, and three low-priority threads take the newest queued task first. Memory
     * holds weak references and only one size per image. The disk cache is capped at 50 * 1024 *
     * 1024 = 52,428,800 bytes.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheExtraOptions(DP.getMetrix(context).widthPixels, DP.getMetrix(context).heightPixels, null)
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(UilHelper.getOptions().build())
                .build();
        ImageLoader.getInstance().init(config);
    }


    @Override
    public void onCreate() {
        // Set before anything else, so static callers of getAppContext see it during the rest of
        // startup.
        context = getApplicationContext();

        // Any failure of the lookup is swallowed so that startup continues.
        try {
            /**
             * Force-class load of AsyncTask ASAP.
             */
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        super.onCreate();

        initImageLoader(getApplicationContext());

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "FLURRY_API_KEY");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installed here, before onCreate, so classes kept in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
