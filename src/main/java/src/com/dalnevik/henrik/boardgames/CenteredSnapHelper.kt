package com.dalnevik.henrik.boardgames

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i
import kotlin.math.max
import kotlin.math.min

class CenteredSnapHelper : i() {
    override fun a(m: RecyclerView.o?, i: Int, i2: Int): Int {
        m!!

        val centerView = c(m)?: return RecyclerView.NO_POSITION
        val position = m.l(centerView)

        val targetPos = if(m.a()){
            if(i < 0) position - 1 else position + 1
        } else{ RecyclerView.NO_POSITION }

        // Clamps the target to 0..j()-1. A NO_POSITION from the else branch becomes 0. When j() is
        // 0 the result is -1.
        return min(m.j() - 1, max(targetPos, 0))
    }
}
