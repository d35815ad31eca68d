package ng.gov.von;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import newssite.NewsSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a user sees it, with Robolectric as the device (README: "Run the app"). It
 * starts the news site stand-in on the sample posts, launches the launcher activity, lets it run,
 * and prints each screen it reaches with its texts, saving a screenshot in target/screens. It
 * asserts nothing; the tests do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screens;

    @Test
    public void run() throws Exception {
        NewsSiteServer site = Device.startSite();
        System.out.println("News site stand-in at " + site.address());
        try {
            System.out.println("== First launch");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            Device.runUntil(splash::isFinishing, 30000);
            HomeActivity home = Device.follow(HomeActivity.class);
            Device.run(3000);
            show(home);

            System.out.println("== Second launch");
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("SplashActivity finished at once: " + again.isFinishing());
            home = Device.follow(HomeActivity.class);
            Device.run(3000);
            show(home);
        } finally {
            site.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("-- " + activity.getClass().getSimpleName());
        for (String text : Device.texts(root)) {
            System.out.println("   " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }
}
