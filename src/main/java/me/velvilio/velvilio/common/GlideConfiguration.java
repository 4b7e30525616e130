package me.velvilio.velvilio.common;

import com.bumptech.glide.h_2;

public class GlideConfiguration implements com.bumptech.glide.e.a_2 {

    @Override
    public final void a(h_2 builder) {
        // Decodes prefer ARGB_8888, four bytes per pixel with alpha, so a 100x100 image takes
        // 40,000 bytes.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;

    }
}
