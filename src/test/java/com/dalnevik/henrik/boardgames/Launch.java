/*
 * Starts one activity as a device would and writes an image of its screen. The activity comes from
 * the system property "activity", defaulting to MainActivity. A name without a dot is taken as a
 * class in the app's own package. After setup and a looper idle, it prints the package and two
 * string resources, then draws the window's decor view into a bitmap. NATIVE graphics mode is what
 * makes that drawing produce real pixels.
 */
package com.dalnevik.henrik.boardgames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.dalnevik.henrik.checkers.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not part of the suite (the name does not end in Test): starts the manifest's launcher
 * activity as a device would and writes a PNG of the screen under target/.
 * Run: mvn -B test -Dtest=Launch -Dflavor=chess   (or -Dflavor=checkers; -Dactivity=<class> for another screen)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        DeviceStart.providers();
        String name = System.getProperty("activity", "MainActivity");
        // Class.forName returns Class<?>, so the cast to an Activity subclass is unchecked. A
        // class that is not an activity fails later, when it is built.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name.contains(".") ? name : "com.dalnevik.henrik.boardgames." + name);
        // Try-with-resources closes the controller when the test ends, even if drawing or writing
        // throws.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls)) {
            Activity a = c.setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("LAUNCH activity=" + cls.getName() + " package=" + a.getPackageName()
                + " pname=" + a.getString(R.string.pname) + " app_start_id=" + a.getString(R.string.app_start_id));
            View root = a.getWindow().getDecorView();
            // createBitmap needs a width and height above zero, so this relies on setup having
            // laid out the decor view.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The file name joins package and simple class name, so runs of different flavors or
            // screens write separate files under target.
            File png = new File("target/launch-" + a.getPackageName() + "-" + cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value 100 has no effect on PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("LAUNCH png=" + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
        }
    }
}
