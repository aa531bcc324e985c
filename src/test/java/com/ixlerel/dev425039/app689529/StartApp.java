package com.ixlerel.dev425039.app689529;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric is the host. Every screen that the manifest lists as a launcher is launched, brought
 * to resumed, and its window is written to target/screens/&lt;Screen&gt;.png. {@link Host} plays the device's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        int started = 0;
        for (ResolveInfo screen : screens) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException notBuilt) {
                System.out.println("not built yet: " + screen.activityInfo.name);
                continue;
            }
            Activity activity = Robolectric.buildActivity(type).setup().get();
            host.settle();
            View window = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            File png = new File(dir, type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("started " + type.getSimpleName() + ", screenshot " + png);
            started++;
        }
        if (started == 0) {
            System.out.println("No screen compiles yet: none started (" + screens.size() + " listed as launchers).");
        }
    }
}
