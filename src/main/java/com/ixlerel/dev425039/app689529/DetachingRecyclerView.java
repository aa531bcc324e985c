/*
 * A RecyclerView that, once taken off its window, swaps its adapter for null so the adapter stops
 * being held; the constructors only pass through to RecyclerView's.
 */
package com.ixlerel.dev425039.app689529;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// Standard RecyclerView that detaches its adapter when removed from the window
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true removes and recycles the views currently shown as the adapter is dropped.
        swapAdapter(null, true);
    }
}
