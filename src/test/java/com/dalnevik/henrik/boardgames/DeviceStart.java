package com.dalnevik.henrik.boardgames;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device starts before the first activity: the manifest's providers (Robolectric starts none).
 * Robolectric keeps static state from test to test, so each test also starts like a new process:
 * the in-memory server empty, nobody signed in, ActivityBaseNew's per-process helpers not yet made.
 */
final class DeviceStart {
    private DeviceStart() {
    }

    static void providers() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        for (String name : new String[] {"adManager", "statsHelper", "syncHelper"}) {
            try {
                Field field = ActivityBaseNew.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, RuntimeEnvironment.getApplication().getPackageName() + ".lifecycle-process");
    }
}
