/*
 * Stand-in for com.bumptech.glide.module.GlideModule (Glide 3.7.0) under the obfuscated name the app
 * uses: a(f_2) stands for applyOptions. It extends the real GlideModule, so that Glide's
 * ManifestParser takes the app's module; the options set on f_2 are handed on to the GlideBuilder.
 */
package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;
import com.bumptech.glide.module.GlideModule;

public interface a extends GlideModule {

    void a(f_2 builder);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        f_2 options = new f_2();
        a(options);
        builder.setDecodeFormat(options.g);
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
    }
}
