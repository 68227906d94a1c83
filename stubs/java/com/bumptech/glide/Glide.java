package com.bumptech.glide;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Glide image loader: with(context).load(file or url) starts a request.
 */
public class Glide {
    private final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public DrawableRequestBuilder<File> load(File file) {
        return new DrawableRequestBuilder<>(context, file);
    }

    public DrawableRequestBuilder<String> load(String url) {
        return new DrawableRequestBuilder<>(context, url);
    }
}
