// Stand-in for the media picker library's MediaUtils (library not served): names, time text,
// shared-storage media scan, media store / album updates and bitmap helpers.
package com.quexin.pickmedialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    public interface AudioListCallback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    private static final List<String> PICTURE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "wav", "m4a", "aac", "amr", "ogg", "flac");

    private static int counter;

    public static synchronized String getUniqueName() {
        counter = (counter + 1) % 1000;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%03d", counter);
    }

    public static String formatTime(long millis) {
        long total = millis / 1000;
        long h = total / 3600, m = total % 3600 / 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getClipDurationText(String label, int endSec, int startSec) {
        return label + formatTime((long) (endSec - startSec) * 1000);
    }

    /** Scans shared storage for audio off the main thread; the list reaches callback on the main thread. */
    public static void loadAudioList(Context context, AudioListCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            for (File f : scan(MediaPickerParameter.TYPE_AUDIO)) list.add(toModel(f, MediaPickerParameter.TYPE_AUDIO));
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(list));
        }).start();
    }

    public static void refreshAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void deleteFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
        } catch (Exception ignored) {
            // not in the media store, or no access: nothing to do
        }
    }

    public static void deleteFromAlbum(Context context, String path) {
        deleteFromMediaStore(context, path);
        refreshAlbum(context, path);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lays foreground, scaled to the background's size, over a copy of background (source-over,
     * pixel by pixel, so it gives the same result whatever draws the canvases).
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth(), h = result.getHeight();
        Bitmap top = foreground.getWidth() == w && foreground.getHeight() == h ? foreground
                : Bitmap.createScaledBitmap(foreground, w, h, true);
        int[] under = new int[w * h];
        int[] over = new int[w * h];
        result.getPixels(under, 0, w, 0, 0, w, h);
        top.getPixels(over, 0, w, 0, 0, w, h);
        for (int i = 0; i < under.length; i++) {
            int a = over[i] >>> 24, keep = 255 - a;
            int alpha = a + (under[i] >>> 24) * keep / 255;
            int r = (((over[i] >> 16) & 0xFF) * a + ((under[i] >> 16) & 0xFF) * keep) / 255;
            int g = (((over[i] >> 8) & 0xFF) * a + ((under[i] >> 8) & 0xFF) * keep) / 255;
            int b = ((over[i] & 0xFF) * a + (under[i] & 0xFF) * keep) / 255;
            under[i] = alpha << 24 | r << 16 | g << 8 | b;
        }
        result.setPixels(under, 0, w, 0, 0, w, h);
        return result;
    }

    /** Saves bitmap as dir/getUniqueName().png (creating dir); returns the path, or null when writing fails. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, getUniqueName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Media files of the given kind under shared storage, hidden entries skipped, in name order. Blocks. */
    static ArrayList<File> scan(int type) {
        List<String> ext = type == MediaPickerParameter.TYPE_VIDEO ? VIDEO_EXT
                : type == MediaPickerParameter.TYPE_AUDIO ? AUDIO_EXT : PICTURE_EXT;
        ArrayList<File> out = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), ext, out);
        return out;
    }

    private static void walk(File dir, List<String> ext, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File f : children) {
            String name = f.getName();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                walk(f, ext, out);
            } else {
                int dot = name.lastIndexOf('.');
                if (dot >= 0 && ext.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) out.add(f);
            }
        }
    }

    /** Model for a file with width/height/duration read from it (0 when they cannot be read). Blocks. */
    static MediaModel toModel(File file, int type) {
        MediaModel m = new MediaModel();
        m.name = file.getName();
        m.path = file.getAbsolutePath();
        if (type == MediaPickerParameter.TYPE_PICTURE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(m.path, o);
            m.width = Math.max(0, o.outWidth);
            m.height = Math.max(0, o.outHeight);
            return m;
        }
        try (MediaMetadataRetriever r = new MediaMetadataRetriever()) {
            r.setDataSource(m.path);
            m.duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (type == MediaPickerParameter.TYPE_VIDEO) {
                m.width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                m.height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (Exception ignored) {
            // unreadable media: values stay 0
        }
        return m;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
