/*
 * Prints the home grid's tile labels and draws the whole window into a PNG on a 360 x 640 dp
 * screen at xhdpi, using native graphics so the drawing is real.
 */
package com.alvavo.asimplelauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the launcher as its host does: prints the home grid's tiles in order and writes a
 * picture of the screen to target/home-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // Unlike the shared helpers, this does not reset the home screen's static fields first.
        MainScreenActivity home = Robolectric.setupActivity(MainScreenActivity.class);
        GridView grid = home.findViewById(R.id.apps_grid_main);
        // Only the laid-out children are printed, so tiles scrolled out of view are left out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.item_app_label);
            System.out.println(i + ": " + label.getText());
        }
        View screen = home.getWindow().getDecorView();
        // At xhdpi the decor view is twice its dp size, so 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream fails.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + png.getAbsolutePath());
    }
}
