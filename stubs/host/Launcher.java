/*
 * Stand-in for the Android device: Robolectric hosts the app here. It starts the app as a
 * launcher would, lets it settle, saves a screenshot of its window to target/start.png and prints
 * the titles that the store list shows. It does the host's part and no more.
 *
 * Run: mvn -q test -Dtest=Launcher (with the store server stand-in running)
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.card.AppCardView;
import app.card.StoreActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // On a device the main looper runs by itself. Here it only moves when idled, so twenty
        // rounds of 100 ms give posted and network work about two seconds.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(Paths.get("target/start.png"), png.toByteArray());
        System.out.println("Screenshot: target/start.png");
        printTitles(window);
    }

    private void printTitles(View view) {
        if (view instanceof AppCardView) {
            System.out.println("List: " + ((AppCardView) view).titleView.getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTitles(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
