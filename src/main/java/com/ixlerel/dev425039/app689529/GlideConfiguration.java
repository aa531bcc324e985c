package com.ixlerel.dev425039.app689529;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    /**
     * Only one builder field is assigned; every other setting keeps its default.
     */
    @Override
    public final void a(f_2 builder) {
        // Decode images as ARGB_8888
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
