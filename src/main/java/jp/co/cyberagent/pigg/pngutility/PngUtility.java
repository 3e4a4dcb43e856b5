/*
 * Saves an encoded image byte array into the shared Pictures area, in a folder named after the
 * app's package, and reports the outcome to a Unity game object through UnitySendMessage instead
 * of a return value. SavedPhotosAlbum is the entry point. It checks that storage is mounted and
 * reads the first byte to choose JPEG or PNG. On API 29 and above it inserts a pending MediaStore
 * entry through SavedWithMediaStore; below that it writes a file directly with Saved once write
 * permission is held. Success messages are "ok," followed by a path or URI, and failures are short
 * status strings.
 */
package jp.co.cyberagent.pigg.pngutility;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PngUtility {
  /**
   * These status strings are the message bodies sent to the Unity method; success messages are
   * built separately as OK plus a comma plus a path or URI.
   */
  private static final String ERROR = "error";
  private static final String FILE_NOT_FOUND_EXCEPTION = "FileNotFoundException";
  private static final String FORMAT = "format";
  /**
   * Request code sent with the permission request so its grant result can be told apart from other
   * requests.
   */
  private static final int GRANT_RESULTS_ID = 11;
  private static final String IO_EXCEPTION = "IOException";
  private static final String OK = "ok";
  private static final String REQUEST = "request";
  private static final String UNMOUNT = "unmount";

  /** Whether the file mime type is jpeg is determined by the start of the data. */
  private static final void Saved(final byte[] data, final String path, final String gameObject, final String methodName, Boolean isJpeg) {
    // Legacy path: the bytes go straight to a file on external storage, not through MediaStore.
    final Context context = UnityPlayer.currentActivity.getApplicationContext();
    final File directory = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        context.getPackageName());
    // If the folder cannot be created, opening the stream below fails and is reported through the
    // FileNotFoundException branch.
    if (!directory.exists()) {
      directory.mkdir();
    }
    // path is a file name relative to the package folder, so "shot.png" lands in Pictures/<package
    // name>/shot.png.
    final File file = new File(directory.getAbsolutePath(), path);

    try {
      final FileOutputStream fileOutputStream = new FileOutputStream(file);
      try {
        fileOutputStream.write(data);
      }
      finally {
        // Closing in finally releases the descriptor even when write throws, and a failing close
        // also ends in the IOException branch.
        fileOutputStream.close();
      }
    }
    catch (final FileNotFoundException fileNotFoundException) {
      UnityPlayer.UnitySendMessage(gameObject, methodName, FILE_NOT_FOUND_EXCEPTION);
      return;
    }
    catch (final IOException ioException) {
      // The partly written file is not kept.
      file.delete();
      UnityPlayer.UnitySendMessage(gameObject, methodName, IO_EXCEPTION);
      return;
    }

    // The scan makes the new file visible to gallery apps, and the Unity message is sent only from
    // its completion callback, so success is reported asynchronously.
    MediaScannerConnection.scanFile(
        /* context  */ context,
        /* paths    */ new String[] {file.getAbsolutePath()},
        /* mimeTypes*/ new String[] {(isJpeg) ? "image/jpeg" : "image/png"},
        /* callback */ new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(final String path, final Uri uri) {
            // A null uri means the scanner did not index the file; otherwise the message is "ok,"
            // followed by the absolute file path.
            UnityPlayer.UnitySendMessage(
                /* gameObject  */ gameObject,
                /* methodName  */ methodName,
                /* message     */ (uri == null) ? ERROR : OK + ',' + path);
          }
        });
  }

  /**
   * Requests runtime permission before writing to external storage.
   */
  public static final void SavedPhotosAlbum(final byte[] data, final String path, final String gameObject, final String methodName) {
    // Checked first so that neither write path runs without mounted shared storage.
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      UnityPlayer.UnitySendMessage(gameObject, methodName, UNMOUNT);
      return;
    }

    // Identifies the image type of the given byte array from its first byte.

    Boolean isJpeg;
    // Masking with 0xff maps the signed byte to 0..255, so the JPEG byte compares as 255 rather
    // than -1 and the PNG byte 0x89 as 137.
    switch (data[0] & 0xff) {
      case 0xff:
        // JPEG data starts with 0xFF.
        isJpeg = true;
        break;
      case 137:
        // The PNG signature starts with 0x89.
        isJpeg = false;
        break;
      default:
        // The input byte array is neither in JPEG nor PNG format.
        UnityPlayer.UnitySendMessage(gameObject, methodName, FORMAT);
        return;
    }

    // From API 29 (Q) the image is written through MediaStore, which needs no storage permission
    // for the app's own media, so the permission check below is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      SavedWithMediaStore(data, path, gameObject, methodName, isJpeg);
      return;
    }
    final Activity activity = UnityPlayer.currentActivity;

    // Below API 29 the file is written directly, which needs the 'WRITE_EXTERNAL_STORAGE' permission.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      Saved(data, path, gameObject, methodName, isJpeg);
    }
    else {
      // Explicitly requests external storage write permission.
      ActivityCompat.requestPermissions(activity,
          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
          /* requestCode  */ GRANT_RESULTS_ID);

      // Nothing is saved on this call: the caller gets "request" and must call again once the
      // permission is granted.
      UnityPlayer.UnitySendMessage(gameObject, methodName, REQUEST);
    }
  }

  /**
   * Inserts a pending MediaStore row, streams the bytes into it, then clears the pending flag and
   * sends "ok," plus the row's content URI.
   */
  private static final void SavedWithMediaStore(final byte[] data, final String path, final String gameObject, final String methodName, final Boolean isJpeg) {
    final Context context = UnityPlayer.currentActivity.getApplicationContext();
    final ContentValues values = new ContentValues();

    // RELATIVE_PATH puts the item under Pictures/<package name>, the same folder the legacy path
    // writes to.
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getPackageName());
    values.put(MediaStore.MediaColumns.TITLE, path);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, path);
    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
    values.put(MediaStore.MediaColumns.MIME_TYPE, (isJpeg) ? "image/jpeg" : "image/png");
    // IS_PENDING hides the item from other apps until the bytes are fully written and the flag is
    // cleared below.
    values.put(MediaStore.MediaColumns.IS_PENDING, true);

    try {
      final Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
      final ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
      // insert returns null when the provider refuses the row, which is reported as "error" before
      // any stream is opened.
      final Uri uri = contentResolver.insert(contentUri, values);
      if (uri == null) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, ERROR);
        return;
      }
      final OutputStream stream = contentResolver.openOutputStream(uri);
      try {
        stream.write(data);
      }
      catch (final IOException exception) {
        // The pending entry of a failed write is removed.
        contentResolver.delete(uri, null, null);
        throw exception;
      }
      finally {
        stream.close();
      }
      // values is cleared so the update changes only IS_PENDING and leaves the columns set at
      // insert time as they were.
      values.clear();
      values.put(MediaStore.MediaColumns.IS_PENDING, false);
      contentResolver.update(uri, values, null, null);

      UnityPlayer.UnitySendMessage(gameObject, methodName, (uri == null) ? ERROR : OK + "," + uri);
    }
    catch (final FileNotFoundException exception) {
      // openOutputStream throws FileNotFoundException when the row's backing file cannot be
      // opened.
      UnityPlayer.UnitySendMessage(gameObject, methodName, FILE_NOT_FOUND_EXCEPTION);
    }
    catch (final IOException exception) {
      UnityPlayer.UnitySendMessage(gameObject, methodName, IO_EXCEPTION);
    }
  }
}
