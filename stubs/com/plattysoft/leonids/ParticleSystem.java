// Stand-in for the Leonids particle system (a renderer): draws nothing; a burst only records its emitter.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {
    /** Stand-in only (not a Leonids API): the view the latest burst was emitted from; tests read it. */
    public static View lastEmitter;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    /** Would emit numParticles sprites from the view's centre; shows nothing here. */
    public void oneShot(View emitter, int numParticles) {
        lastEmitter = emitter;
    }
}
