/*
 * A Glide module that only sets the preferred decode format and registers no extra components.
 */
package com.ixlerel.dev467279.app727491;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder)
    {
        // Images are asked to decode with full 32-bit colour and alpha; as a preference, Glide may
        // still fall back to another format.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
    }

}
