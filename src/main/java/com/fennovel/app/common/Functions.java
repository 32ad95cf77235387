/*
 * Static helpers shared across the app: network type detection, null-safe string checks, date
 * formatting and parsing with SimpleDateFormat, relative-time and duration text, vibration, app
 * version lookup, JPEG downscaling, screen size, soft keyboard control, two-decimal rounding and
 * language and time zone reporting. The methods keep no state between calls. The date helpers
 * chain together: DateStr1ToDateStr2 parses through DateStr2Date and formats through Date2Str, and
 * distanceCurTimeDes falls back to formatLongToStr for older times. HttpRequest calls
 * getNetworkState to decide whether to send a request at all.
 */
package com.fennovel.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {
    /**
     * Return codes of getNetworkState; HttpRequest compares the result against NETWORN_NONE.
     */
    public final static int NETWORN_NONE = 0;
    public final static int NETWORN_WIFI = 1;
    public final static int NETWORN_MOBILE = 2;
    /**
     * Patterns used by longToDateFormat1 and longToDateFormat2.
     */
    final static String DATE_FORMAT_1 = "yyyy-MM-dd";
    final static String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns NONE when there is no active network and WIFI when Wi-Fi is connected. Otherwise it
     * returns MOBILE whenever a mobile NetworkInfo exists, without consulting that info's
     * connected flag. An active network that has neither of these yields NONE.
     */
    public static int getNetworkState(Context context) {
        int netstate = NETWORN_NONE;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            NetworkInfo mWiFiNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
                netstate = NETWORN_WIFI;
            } else {
                NetworkInfo mMobileNetworkInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mMobileNetworkInfo != null) {
                    netstate = NETWORN_MOBILE;
                }
            }
        }
        return netstate;
    }


    /**
     * Whitespace-only strings count as empty, so "  " returns true.
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.trim().isEmpty());
    }


    /**
     * Null-safe: two nulls are equal, and a null is never equal to a non-null string.
     */
    public static boolean isEquals(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        } else {
            return str1.equals(str2);
        }
    }


    /**
     * Produces Chinese text: "seconds ago" under a minute, "minutes ago" under an hour, "hours
     * ago" under a day, "yesterday" under two days, and otherwise the date as yyyy-MM-dd. Counts
     * are truncated, so a difference of 125000 ms gives 2 minutes. The 24 to 48 hour band counts
     * elapsed time, not calendar days. Times equal to now or in the future give "0 seconds ago".
     */
    @SuppressLint("SimpleDateFormat")
    public static String distanceCurTimeDes(long ms) {
        StringBuffer strDescription = new StringBuffer();
        long cur = System.currentTimeMillis();
        long diff = cur - ms;
        if (diff > 0) {
            if (diff < 60 * 1000) {
                strDescription.append(diff / 1000);
                strDescription.append("秒前");
            } else if (diff < 60 * 60 * 1000) {
                strDescription.append(diff / (60 * 1000));
                strDescription.append("分钟前");
            } else if (diff < 24 * 60 * 60 * 1000) {
                strDescription.append(diff / (60 * 60 * 1000));
                strDescription.append("小时前");
            } else if (diff < 2 * 24 * 60 * 60 * 1000) {
                strDescription.append("昨天");
            } else {
                String fmtTime = formatLongToStr(ms, "yyyy-MM-dd");
                strDescription.append(fmtTime);
            }
        } else
            strDescription.append("0秒前");
        return strDescription.toString();
    }


    /**
     * The unchecked cast lets the caller pick the view type; a mismatched type fails with
     * ClassCastException where the result is assigned, and an unknown id gives null.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View v, int resId) {
        return (T) v.findViewById(resId);
    }


    /**
     * Same lookup, applied to the activity's content view.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity ctx, int resId) {
        return (T) ctx.findViewById(resId);
    }


    /**
     * Builds a new formatter on each call and formats in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatLongToStr(long millis, String format) {
        Date date = new Date(millis);
        SimpleDateFormat sp = new SimpleDateFormat(format);
        return sp.format(date);
    }


    /**
     * Keeps the date and hours:minutes and drops the seconds; unparseable input gives an empty
     * string.
     */
    public static String strToHourAndMinStr1(String date) {
        return DateStr1ToDateStr2(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }


    /**
     * Returns "" rather than null when parsing fails, because DateStr2Date yields null in that
     * case.
     */
    public static String DateStr1ToDateStr2(String dateStr, String srcFormat, String toFormat) {
        Date dd = DateStr2Date(dateStr, srcFormat);
        return dd == null ? "" : Date2Str(dd, toFormat);
    }


    public static String longToDateFormat1(long millis) {
        return formatLongToStr(millis, DATE_FORMAT_1);
    }


    public static String longToDateFormat2(long millis) {
        return formatLongToStr(millis, DATE_FORMAT_2);
    }

    /**
     * Any apostrophe left in the formatted output is removed.
     */
    public static String Date2Str(Date d, String format) {
        return new SimpleDateFormat(format).format(d).replaceAll("'", "");
    }

    /**
     * A ParseException is caught and printed, so unparseable text returns null; parse reads from
     * the start and accepts trailing text after a matching prefix.
     */
    public static Date DateStr2Date(String dateStr, String format) {
        SimpleDateFormat formatter = null;
        java.util.Date dd = null;
        try {
            formatter = new SimpleDateFormat(format);
            dd = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dd;
    }


    /**
     * Vibrates once for the given number of milliseconds.
     */
    public static void Vibrate(final Context ctx, long milliseconds) {
        Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }


    /**
     * The pattern lists alternating wait and vibrate durations in milliseconds; with isRepeat the
     * platform loops from pattern index 1, and -1 plays the pattern once.
     */
    public static void Vibrate(final Context ctx, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }


    /**
     * Falls back to "1.0" only when the package lookup throws.
     */
    public static String getAppVersion(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        String version = "1.0";
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Returns true only after the JPEG has been written. The image is decoded as RGB_565 at 2
     * bytes per pixel to save memory. Images above 640000 pixels are scaled so the longer side
     * becomes 800: a 1600x1200 image gives d=2 and becomes 800x600, while a 900x700 image (630000
     * pixels) is written at full size. A decode failure, an unopenable target path, an IOException
     * or an OutOfMemoryError all return false.
     */
    public static boolean compressImageToJpg(String path, String savePath) {
        boolean f = false;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap saveBitmap = null;
            Bitmap old = BitmapFactory.decodeFile(path, opts);
            if (old == null) {
                return f;
            }
            int oldWidthHeight = old.getWidth() * old.getHeight();
            int newWidthHeight = 800 * 800;
            if (oldWidthHeight > newWidthHeight) {
                float d = Math.max(old.getWidth(), old.getHeight()) / 800F;
                saveBitmap = Bitmap.createScaledBitmap(old, (int) (old.getWidth() / d),
                        (int) (old.getHeight() / d), true);
            } else {
                saveBitmap = old;
            }
            FileOutputStream fos = new FileOutputStream(savePath);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            // When no scaling happened, saveBitmap is the same object as old, so it is already
            // recycled here; the isRecycled check avoids recycling it twice.
            old.recycle();
            if (!saveBitmap.isRecycled()) {
                saveBitmap.recycle();
            }
            f = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }


    /**
     * Pixel size of the default display, read through the deprecated Display getters;
     * getScreenHeight works the same way.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }


    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }


    /**
     * Hides the keyboard only while the input method reports active, using the token of the given
     * view's application window.
     */
    public static void closeIMM(Activity vActivity, View vView) {
        InputMethodManager imm = (InputMethodManager) vActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(vView.getApplicationWindowToken(), 0);
        }
    }


    /**
     * Shows the keyboard if it is hidden and hides it if it is shown; HIDE_NOT_ALWAYS skips the
     * hide when the user opened the keyboard explicitly.
     */
    public static void toggleSoftIMM(Activity vActivity, View vView) {
        InputMethodManager imm = (InputMethodManager) vActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(vView.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Rounds half-up to two places, so 3.14159 gives 3.14; the BigDecimal keeps the double's exact
     * binary value, so a decimal stored just below a half rounds down.
     */
    public static double decimals2(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * Builds text from string resources. Zero or less gives "0 minutes 0 seconds", under 60 gives
     * seconds only, and under an hour gives minutes and seconds. Up to 99 hours it gives hours,
     * minutes and seconds, and 360000 seconds or more gives the fixed "99:59:59". For example,
     * 3725 gives minute 62, then hour 1, minute 2 and second 3725-3600-120 = 5.
     */
    public static String secToTime(int time, Context pContext) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) {
            timeStr = "0" + pContext.getString(R.string.minute) + "0" + pContext.getString(R.string.seconds);
        } else if (time < 60) {
            timeStr = time + pContext.getString(R.string.seconds);
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + pContext.getString(R.string.minute) + unitFormat(second) + pContext.getString(R.string.seconds);
            } else {
                hour = minute / 60;
                if (hour > 99) {
                    timeStr = "99:59:59";
                } else {
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + pContext.getString(R.string.hour) + unitFormat(minute) +
                            pContext.getString(R.string.minute) +
                            unitFormat(second) + pContext.getString(R.string.seconds);
                }
            }
        }
        return timeStr;
    }


    /**
     * Both branches give plain decimal text, so single digits are not zero-padded: 5 becomes "5".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }


    /**
     * Any language code ending in "zh" maps to "zh"; every other language maps to "en".
     */
    public static String getLanguage(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return (language.endsWith("zh") ? "zh" : "en");
    }

    /**
     * Logs the zone name from TimeZoneUtil and returns the result of TimeZoneUtil.cmp on that
     * name, as a string.
     */
    public static String getTimeZone() {
        String s = TimeZoneUtil.getCurrentTimeZone();

        LogUtil.log("timeZone=" + s);

        return "" + TimeZoneUtil.cmp(s);
    }

}
