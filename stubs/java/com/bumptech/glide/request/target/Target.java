package com.bumptech.glide.request.target;

/**
 * Stand-in for Glide's target: where a loaded resource goes.
 */
public interface Target<R> {
}
