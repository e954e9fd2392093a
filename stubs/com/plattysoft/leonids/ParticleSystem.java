// Stand-in for the Leonids particle system (a renderer): draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    /** Would emit numParticles sprites from the view's centre; shows nothing here. */
    public void oneShot(View emitter, int numParticles) {
    }
}
