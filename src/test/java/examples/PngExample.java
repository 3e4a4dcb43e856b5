package examples;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.cyberagent.pigg.pngutility.PngUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Unity side's part, with Robolectric as the Android host: the engine's activity becomes
 * UnityPlayer.currentActivity, and the game saves an image through PngUtility; the answer comes back
 * through the UnityPlayer stand-in, which prints it. Not a test (surefire's patterns skip it):
 * {@code mvn -q test -Dtest=PngExample [-Dexample.image=<png or jpeg file>]}.
 */
@RunWith(RobolectricTestRunner.class)
public class PngExample {

    /** The eight bytes every PNG file starts with, used when no image file is given. */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    @Test
    public void run() throws IOException {
        // The host device's shared storage is mounted, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String image = System.getProperty("example.image", "");
        byte[] bytes = image.isEmpty() ? PNG_SIGNATURE : Files.readAllBytes(Paths.get(image));
        String name = image.isEmpty() ? "example.png" : Paths.get(image).getFileName().toString();
        PngUtility.SavedPhotosAlbum(bytes, name, "ExampleCamera", "OnSaved");
    }
}
