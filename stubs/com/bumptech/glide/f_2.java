/*
 * Stand-in for the options of com.bumptech.glide.GlideBuilder (Glide 3.7.0) under the obfuscated name
 * the app uses: field g is GlideBuilder's decode format. com.bumptech.glide.d.a hands it on to
 * GlideBuilder.setDecodeFormat.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    public DecodeFormat g;
}
