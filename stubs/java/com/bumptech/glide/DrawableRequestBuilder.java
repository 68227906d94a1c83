/*
 * Unlike Glide, a new into() does not cancel an earlier load on the same view, so the last decode
 * to finish wins; into() returns nothing.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Glide's request: decodes the file, or the image downloaded from the url, at the
 * requested size off the main thread, then puts it into the view on the main thread. Decoded images are kept in a small
 * memory cache, which preload(w, h) fills ahead.
 */
public class DrawableRequestBuilder<M> {
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2);
    /**
     * Holds 16 bitmaps whatever their size, since sizeOf is not overridden; Glide sizes its cache
     * in bytes.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);

    private final Context context;
    private final M model;
    private int placeholder;
    private int width;
    private int height;
    private RequestListener<? super M, GlideDrawable> listener;

    DrawableRequestBuilder(Context context, M model) {
        this.context = context;
        this.model = model;
    }

    /** The placeholder shown until the image is ready. */
    public DrawableRequestBuilder<M> placeholder(int placeholderRes) {
        placeholder = placeholderRes;
        return this;
    }

    public DrawableRequestBuilder<M> listener(RequestListener<? super M, GlideDrawable> requestListener) {
        listener = requestListener;
        return this;
    }

    public DrawableRequestBuilder<M> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void into(final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Target<GlideDrawable> target = new Target<GlideDrawable>() {
        };
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final GlideDrawable drawable = new GlideDrawable(context.getResources(), decode());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // isFromMemoryCache is always false and isFirstResource always true,
                            // and the target is an empty one rather than the view's.
                            if (listener == null || !listener.onResourceReady(drawable, model, target, false, true)) {
                                view.setImageDrawable(drawable);
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onException(e, model, target, true);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Preloads the image at the given size. */
    public void preload(final int width, final int height) {
        override(width, height);
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    decode();
                } catch (IOException ignored) {
                }
            }
        });
    }

    private Bitmap decode() throws IOException {
        String key = model + "@" + width + "x" + height;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (model instanceof File) {
            bitmap = BitmapFactory.decodeFile(((File) model).getAbsolutePath());
        } else {
            InputStream in = new URL(String.valueOf(model)).openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        if (bitmap == null) {
            throw new FileNotFoundException("no image at " + model);
        }
        if (width > 0 && height > 0) {
            // Stretches to exactly width by height, where Glide keeps the aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        CACHE.put(key, bitmap);
        return bitmap;
    }
}
