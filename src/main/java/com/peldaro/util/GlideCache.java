/*
 * Glide module that replaces the default disk cache with a DiskLruCacheFactory rooted at
 * IConstant.CACHE_IMAGE_PATH and registers no extra components.
 */
package com.peldaro.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.fh.util.IConstant;

public class GlideCache implements GlideModule , IConstant{

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply an explicit cache size > 65MB
        int diskCacheSize = 1024 * 1024 * 100;
        // 1024 * 1024 * 100 = 104,857,600 bytes, the cache size limit.
        builder.setDiskCache(new DiskLruCacheFactory(IConstant.CACHE_IMAGE_PATH, diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
