package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.elretra.manager.commonmodule.api.ApiConfig;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** How a thumbnail is cut: WH scales it to the given width and height. */
    public enum IMGTYPE {
        WH
    }

    public static String getServerUrl() {
        return ApiConfig.BASE_URL;
    }

    /**
     * Shows the avatar at avatarUrl. Until it loads, or when there is none, the view shows the
     * name's last character on a circle whose colour tells the sex ("1" male, else female).
     */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatarUrl, int textSize) {
        final String letter = TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1);
        final int circleColor = "1".equals(sex) ? Color.parseColor("#47A8E1") : Color.parseColor("#F15C80");
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        view.getHierarchy().setPlaceholderImage(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(circleColor);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
        view.setImageURI(TextUtils.isEmpty(avatarUrl) ? null : toUri(fullUrl(avatarUrl)));
    }

    /** A time in seconds since 1970 as yyyy-MM-dd HH:mm. */
    public static String formatTime(String seconds) {
        return formatTime(seconds, 0);
    }

    /**
     * A time in seconds since 1970 in one of the app's formats: 6 MM-dd HH:mm, 7 yyyy.MM.dd,
     * 10 yyyy-MM-dd, any other yyyy-MM-dd HH:mm. Text that is no number comes back as it is.
     */
    public static String formatTime(String seconds, int format) {
        String pattern;
        switch (format) {
            case 6:
                pattern = "MM-dd HH:mm";
                break;
            case 7:
                pattern = "yyyy.MM.dd";
                break;
            case 10:
                pattern = "yyyy-MM-dd";
                break;
            default:
                pattern = "yyyy-MM-dd HH:mm";
                break;
        }
        return format(seconds, pattern);
    }

    /** A time in seconds since 1970 as the day it falls on, MM-dd. */
    public static String formatDate(String seconds) {
        return format(seconds, "MM-dd");
    }

    private static String format(String seconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (RuntimeException e) {
            return seconds;
        }
    }

    /** The weekday (星期一 … 星期日) of a yyyy-MM-dd date, or "" for any other text. */
    public static String getWeekday(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return "";
        }
        return "星期" + "日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public static Uri toUri(String url) {
        return Uri.parse(url);
    }

    /** The url of an image on the server, scaled to width x height when both are known. */
    public static String getThumbnailUrl(Context context, String url, int width, int height, IMGTYPE type) {
        String full = fullUrl(url);
        if (type == IMGTYPE.WH && width > 0 && height > 0) {
            full += (full.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
        }
        return full;
    }

    private static String fullUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : getServerUrl() + url;
    }
}
