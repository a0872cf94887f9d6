/*
 * Renders each app's first screen for inspection: each test inserts one item through the item
 * provider. It then builds the launcher activity under device qualifiers (a phone size, or a round
 * watch) and polls until the item's title appears in the view tree. Finally it prints the tree and
 * draws the decor view into a PNG. With native graphics mode, drawing produces real pixels rather
 * than empty bitmaps.
 */
package org.codechimp.qrwear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the phone's launcher, MainActivity, and the watch's launcher,
 * ItemListActivity, as Android would, after a user saved one item, and prints each first screen as
 * a view tree; it also writes them as PNGs to target/. Run with mvn -B -q test -Dtest=StartApps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApps {

    /**
     * Serves both as the inserted item's title and as the text that show waits for in the tree.
     */
    private static final String TITLE = "Library card";

    private static void saveOneItem() {
        ContentValues values = new ContentValues();
        values.put("title", TITLE);
        values.put("type", "QR");
        values.put("data", "CARD-0042");
        values.put("icon", "card");
        // A label_id of 0 is what the other tests pass for an item without a label.
        values.put("label_id", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startPhoneApp() throws Exception {
        saveOneItem();
        show("phone", Robolectric.buildActivity(MainActivity.class).setup().visible().get());
    }

    @Test
    @Config(qualifiers = "w227dp-h227dp-round-watch-hdpi")
    public void startWatchApp() throws Exception {
        saveOneItem();
        show("watch", Robolectric.buildActivity(ItemListActivity.class).setup().visible().get());
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The lists load on loader threads: wait until the saved item's row shows
        for (int i = 0; i < 250 && !tree(root, "").contains(" \"" + TITLE + "\""); i++) {
            // The sleep gives the loader's real background thread time to run; idleFor then
            // advances the paused main looper so the results it posted are delivered.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.print(tree(root, ""));
        // The bitmap takes the decor view's laid-out size, which the device qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the write fails.
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== written " + file);
    }

    private static String tree(View view, String indent) {
        // A view that is not VISIBLE is left out together with all of its children, whether it is
        // GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) return "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        StringBuilder tree = new StringBuilder(indent + view.getClass().getSimpleName() + text + "\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree.append(tree(group.getChildAt(i), indent + "  "));
        }
        return tree.toString();
    }
}
