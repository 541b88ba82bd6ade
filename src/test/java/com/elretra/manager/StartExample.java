/*
 * Clicks each of MainActivity's five tabs in turn and records what each screen shows, as text and
 * as a picture; the sixth tab's click starts the feed activity, which is then built from that
 * intent.
 */
package com.elretra.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README): the host's part. Runs the launcher against the stand-in server with the
 * sample data set, goes through each tab and the feed, and prints what each screen shows, with a
 * picture of each in target/start/. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Labels in the tabs' child order; they only name the output, and index 5, one past the end,
     * is the tab that opens the feed.
     */
    private static final String[] TABS = {"学生", "公告", "学业", "成长", "通讯录"};

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void start() throws Exception {
        // A relative path, so the test must run with the module directory as its working
        // directory.
        TestSupport.start(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < TABS.length; i++) {
            tabs.getChildAt(i).performClick();
            TestSupport.settle();
            show(main, (i + 1) + "-" + TABS[i]);
        }
        tabs.getChildAt(TABS.length).performClick();
        // Under Robolectric the click only records the intent, so the feed activity is built by
        // hand from it.
        Intent feed = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ParentJiaoXiaoListActivity.class, feed).setup().get();
        TestSupport.settle();
        show(activity, "6-家校");
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + String.join(" | ", TestSupport.texts(screen)));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // With native graphics mode, draw renders real pixels into the bitmap sized to the decor
        // view.
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
