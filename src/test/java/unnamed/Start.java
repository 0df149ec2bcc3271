package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beikaobaodian.jianli_8.R;

import edu.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a unit test (surefire does not pick up this name): starts the server replacement, launches the app's launcher
 * activity under Robolectric with the `server` setting pointing at it, and writes a PNG of the screen that it reaches.
 * Run it with: mvn -B -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws IOException {
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        assertTrue("cannot create " + dir, dir.isDirectory() || dir.mkdirs());
        System.out.println("server replacement at " + TestSupport.server().baseUrl());
        try (ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).setup().visible()) {
            SplashActivity activity = controller.get();
            TestSupport.waitFor("the splash screen's answer", () -> activity.findViewById(R.id.f).getVisibility() == View.VISIBLE
                    || activity.findViewById(R.id.bo).getVisibility() == View.VISIBLE);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, "start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                assertTrue("PNG encoding failed", bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("wrote " + file.getAbsolutePath());
        }
    }
}
