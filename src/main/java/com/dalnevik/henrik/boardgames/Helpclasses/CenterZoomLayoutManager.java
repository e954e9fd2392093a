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
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // It scrolls and rescales only when the orientation is HORIZONTAL. Otherwise it returns 0 and nothing moves.
        if (this.getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float center = (float)this.getWidth() / 2.0F;
            float maxDistance = this.zoomRadius * center;
            float minScale = 1.0F - this.shrinkFactor;
            int i = 0;

            for(int childCount = this.getChildCount(); i < childCount; ++i) {
                View child;
                // A null child throws NullPointerException.
                if ((child = this.getChildAt(i)) == null) {
                    Intrinsics.throwNpe();
                }

                // This is the distance from the center to the midpoint of the child's decorated left and right edges,
                // capped at maxDistance.
                float offset = Math.abs(center - (float)(this.getDecoratedLeft(child) + this.getDecoratedRight(child)) / 2.0F);
                float distance = Math.min(maxDistance, offset);
                // Scale runs linearly from 1.0 at the center to 1 - shrinkFactor = 0.6 at
                // maxDistance and beyond. For example, getWidth() of 1000 gives center 500 and
                // maxDistance 450, and a child 225 away scales to 0.8.
                float scale = (minScale - 1.0F) * distance / maxDistance + 1.0F;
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
    }
}
