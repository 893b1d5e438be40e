/*
 * Finds the launcher intent in the merged manifest and builds that activity through Robolectric's
 * setup, which runs it up to resumed. It then draws the window's decor view into a bitmap and
 * saves it as a PNG.
 */
package best.entphoto.damalasahibphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, under Robolectric, and writes what its first screen shows
 * to target/start-screen.png. Run by the README's start command, not among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The window is laid out by setup; a zero width or height here would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so target must already exist there.
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(launch.getComponent().getClassName() + " shown in target/start-screen.png");
    }
}
