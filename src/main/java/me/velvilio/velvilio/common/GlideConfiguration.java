package me.velvilio.velvilio.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's app-wide options; Glide finds it through its meta-data entry (value "GlideModule") in
 * the manifest.
 */
public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decodes prefer ARGB_8888, four bytes per pixel with alpha, so a 100x100 image takes
        // 40,000 bytes.
        builder.setDefaultRequestOptions(new RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888));

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The app adds no loaders or decoders of its own; Glide's defaults stay.
    }
}
