/*
 * Glide module that asks Glide to prefer 32-bit ARGB_8888 when decoding images and adds no
 * components of its own.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decode images as ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Empty, so Glide's own registered components are used unchanged.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
