package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CenterZoomLayoutManager extends LinearLayoutManager {
    private final float shrinkFactor;
    private final float zoomRadius;
    private Function1<? super String, Unit> itemSelectListener;

    // Scrolls horizontally and scales each child down the farther it is from the center.
    @Override
    public int a(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        // It scrolls and rescales only when I() is 0. Otherwise it returns 0 and nothing moves.
        if (this.I() == 0) {
            int scrolled = super.a(dx, recycler, state);
            float center = (float)this.r() / 2.0F;
            float maxDistance = this.zoomRadius * center;
            float minScale = 1.0F - this.shrinkFactor;
            int i = 0;

            for(int childCount = this.e(); i < childCount; ++i) {
                View child;
                // A null child throws NullPointerException.
                if ((child = this.d(i)) == null) {
                    Intrinsics.throwNpe();
                }

                // This is the distance from the center to the midpoint of i(child) and f(child),
                // capped at maxDistance.
                float offset = Math.abs(center - (float)(this.i(child) + this.f(child)) / 2.0F);
                float distance = Math.min(maxDistance, offset);
                // Scale runs linearly from 1.0 at the center to 1 - shrinkFactor = 0.6 at
                // maxDistance and beyond. For example, r() of 1000 gives center 500 and
                // maxDistance 450, and a child 225 away scales to 0.8.
                float scale = (minScale - 1.0F) * (distance - 0.0F) / (maxDistance - 0.0F) + 1.0F;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        } else {
            return 0;
        }
    }

    public CenterZoomLayoutManager(@NotNull Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.shrinkFactor = 0.4F;
        this.zoomRadius = 0.9F;
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.itemSelectListener = this.itemSelectListener;
    }
}
