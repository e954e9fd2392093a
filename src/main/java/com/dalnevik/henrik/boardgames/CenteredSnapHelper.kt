package com.dalnevik.henrik.boardgames

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import kotlin.math.max
import kotlin.math.min

class CenteredSnapHelper : LinearSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        layoutManager!!

        val centerView = findSnapView(layoutManager)?: return RecyclerView.NO_POSITION
        val position = layoutManager.getPosition(centerView)

        val targetPos = if(layoutManager.canScrollHorizontally()){
            if(velocityX < 0) position - 1 else position + 1
        } else{ RecyclerView.NO_POSITION }

        // Clamps the target to 0..itemCount-1. A NO_POSITION from the else branch becomes 0. When itemCount is
        // 0 the result is -1.
        return min(layoutManager.itemCount - 1, max(targetPos, 0))
    }
}
