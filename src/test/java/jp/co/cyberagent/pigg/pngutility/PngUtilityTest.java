package jp.co.cyberagent.pigg.pngutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PngUtilityTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff};

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sent.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String answer() {
        assertEquals(1, UnityPlayer.sent.size());
        return UnityPlayer.sent.remove(0);
    }

    @Test
    public void pngAndJpegAreSavedThroughTheMediaStore() {
        PngUtility.SavedPhotosAlbum(PNG, "shot.png", "Camera", "OnSaved");
        String png = answer();
        assertTrue(png, png.startsWith("Camera.OnSaved: ok,content://media/external_primary/images/media/"));
        PngUtility.SavedPhotosAlbum(JPEG, "shot.jpg", "Camera", "OnSaved");
        assertTrue(answer().startsWith("Camera.OnSaved: ok,content://"));

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(UnityPlayer.currentActivity.getContentResolver()).getInsertStatements();
        assertEquals("image/png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("image/jpeg", inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("shot.jpg", inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    /** A media store that takes no new entry. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aRefusedMediaStoreEntryAnswersError() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new RefusingMediaStore());
        PngUtility.SavedPhotosAlbum(PNG, "shot.png", "Camera", "OnSaved");
        assertEquals("Camera.OnSaved: error", answer());
    }

    @Test
    public void otherBytesAndUnmountedStorageAreRefused() {
        PngUtility.SavedPhotosAlbum(new byte[] {'G', 'I', 'F'}, "a.gif", "Camera", "OnSaved");
        assertEquals("Camera.OnSaved: format", answer());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PngUtility.SavedPhotosAlbum(PNG, "a.png", "Camera", "OnSaved");
        assertEquals("Camera.OnSaved: unmount", answer());
    }
}
