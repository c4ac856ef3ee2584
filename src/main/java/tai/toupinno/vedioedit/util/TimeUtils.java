package tai.toupinno.vedioedit.util;

import android.graphics.Color;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import red.phones.tpop.R;

/**
 * Time stamps for saved rows, the fixed colour and watermark lists of the editing panels, and the
 * document list kept between scans.
 */
public final class TimeUtils {
    /** The documents found by the last scan of FileTPActivity, shown at once on the next visit. */
    private static final ArrayList<File> documentFiles = new ArrayList<>();

    private TimeUtils() {
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static List<Integer> getColorList() {
        return new ArrayList<>(Arrays.asList(Color.WHITE, Color.BLACK, Color.RED, Color.parseColor("#FF8A00"),
                Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.parseColor("#8E44AD"),
                Color.parseColor("#FF69B4")));
    }

    public static List<Integer> getWatermarkList() {
        return new ArrayList<>(Arrays.asList(R.mipmap.ic_watermark_1, R.mipmap.ic_watermark_2,
                R.mipmap.ic_watermark_3, R.mipmap.ic_watermark_4, R.mipmap.ic_watermark_5));
    }

    public static ArrayList<File> getDocumentFiles() {
        return documentFiles;
    }
}
