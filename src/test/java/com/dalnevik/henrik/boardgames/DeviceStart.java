package com.dalnevik.henrik.boardgames;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a device starts before the first activity: the manifest's providers (Robolectric starts none). */
final class DeviceStart {
    private DeviceStart() {
    }

    static void providers() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, RuntimeEnvironment.getApplication().getPackageName() + ".lifecycle-process");
    }
}
