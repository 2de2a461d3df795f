package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (README): with the backend stand-in up, launches the launcher activity as a
 * user would, prints the texts the screen shows and saves a picture of it to target/start.png.
 * Not a test of its own: surefire runs it only when asked with -Dtest=StartApp.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends BackendHarness {

    @Test
    public void start() throws Exception {
        GuideActivity guide = startLauncher();
        View screen = guide.getWindow().getDecorView();
        assertNotNull(guide.findViewById(R.id.guidePages));
        System.out.println("== " + guide.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/start.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
