package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for Glide's request listener. Returning true means the listener has handled the result
 * and the view is left alone.
 */
public interface RequestListener<T, R> {
    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
