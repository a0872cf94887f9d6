package org.codechimp.qrwear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneZzShotTest extends PhoneActivityTest {
    @Test
    public void shot() throws Exception {
        long w = addLabel("Work");
        addItem("Gym card", w);
        addItem("Boarding pass", 0);
        start();
        main.getFloatingActionsMenu().expand();
        settle();
        save("/tmp/shot_main.png");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        save("/tmp/shot_drawer.png");
    }

    private void save(String path) throws Exception {
        View v = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream(path);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
