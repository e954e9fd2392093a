/*
 * Resets the static state a Robolectric test inherits from the test before it, then starts the two
 * content providers the manifest declares, so each test begins like a fresh process. providers
 * clears the database and sign-in and nulls cached statics by reflection. It also sets
 * ProcessLifecycleOwner's counters and flags back to their start values with a new registry, then
 * drops every FirebaseApp before running FirebaseInitProvider and the lifecycle initializer. read
 * and run let tests inspect the in-memory server by pumping the main looper for a fixed number of
 * steps.
 */
package com.dalnevik.henrik.boardgames;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a device starts before the first activity: the manifest's providers (Robolectric starts none).
 * Robolectric keeps static state from test to test, so each test also starts like a new process:
 * the in-memory server empty, nobody signed in, ActivityBaseNew's per-process helpers not yet made,
 * no activity started for ProcessLifecycleOwner, firebase-messaging's stores not bound to an older app.
 */
final class DeviceStart {
    private DeviceStart() {
    }

    static void providers() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        // Taken before any field is touched, so the resets below go into the instance that get
        // returns.
        Object lifecycle = ProcessLifecycleOwner.get();
        // Each entry holds a class, or a class name loaded with Class.forName, then a static field
        // name and the value it gets, which is null in every entry.
        Object[][] statics = {{ActivityBaseNew.class, "adManager", null}, {ActivityBaseNew.class, "onlineMatchmaker", null},
            {ActivityBaseNew.class, "soundPlayer", null}, {"com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference", null},
            {"com.google.firebase.messaging.FirebaseMessaging", "store", null}};
        // Field names and start values for ProcessLifecycleOwner: no activity started or resumed,
        // pause and stop already sent, and a fresh LifecycleRegistry for the same owner.
        Object[][] owner = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
            {"mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get())}};
        try {
            for (Object[] s : statics) {
                Class<?> cls = s[0] instanceof Class ? (Class<?>) s[0] : Class.forName((String) s[0]);
                set(cls, null, (String) s[1], s[2]);
            }
            for (Object[] field : owner) {
                set(ProcessLifecycleOwner.class, lifecycle, (String) field[0], field[1]);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once, instead of leaving state from an
            // earlier test in place.
            throw new AssertionError(e);
        }
        // The old instances are dropped before FirebaseInitProvider runs, so it creates the
        // default app for this test's application. Each provider authority is the package name
        // plus the suffix its manifest entry uses.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, RuntimeEnvironment.getApplication().getPackageName() + ".lifecycle-process");
    }

    /** What the in-memory server holds at a path (as DataSnapshot.getValue() gives it), read as a client would. */
    static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back; it stays null when
        // nothing arrives or the read is cancelled.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires from posted work, so the looper is pumped before the value is
        // returned.
        run();
        return value[0];
    }

    /** Posted work (server events) runs once a frame has passed: with the frame timer paused a due frame holds the queue. */
    static void run() {
        // Five steps of 20 ms advance 100 ms of virtual time, and each step lets a due frame pass
        // so the work queued behind it runs.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on cls itself; a null target sets a static
        // field.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
