/*
 * Robolectric test of ThemePack reading themes stored under the app's external theme folder:
 * storeTheme writes a theme.xml from the given values and a font file, then one pack is loaded
 * with the first theme and reloaded with the second to check colors, lightness and the widget
 * typeface.
 */
package com.welrovan.smart.androidx.themepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {

    private static void storeTheme(Context context, String name, String values) throws Exception {
        File dir = new File(context.getExternalFilesDir("theme"), name);
        dir.mkdirs();
        // The values are wrapped in one theme element, written as UTF-8.
        Files.write(new File(dir, "theme.xml").toPath(), ("<theme>" + values + "</theme>").getBytes(StandardCharsets.UTF_8));
        // Every theme gets widget.ttf, so theme.b has the file but no font entry; the kept
        // typeface shows the entry is what counts.
        try (InputStream font = context.getAssets().open("font/helveticanue.ttf")) {
            Files.copy(font, new File(dir, "widget.ttf").toPath());
        }
    }

    /** A store theme's values are read; a theme without a widget font keeps the one in use. */
    @Test
    public void storeThemeValuesAndWidgetFont() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeTheme(context, "theme.a", "<color name=\"lock_control_bg\" value=\"#FF2E7D32\"/>"
                + "<boolean name=\"dark\" value=\"true\"/><font name=\"widget\" value=\"widget.ttf\"/>");
        storeTheme(context, "theme.b", "<color name=\"game_colorbgGame\" value=\"#FF102030\"/>");
        ThemePack pack = new ThemePack(context).reloadIconPack("theme.a", "dy_iconpack");
        // dark set to true makes the pack not light.
        assertFalse(pack.isLight());
        assertEquals(0xFF2E7D32, pack.getColor("lock_control_bg", 0));
        Typeface widget = pack.getWidgetTypeface();
        assertNotSame(Typeface.DEFAULT, widget);

        pack.reloadIconPack("theme.b", "dy_iconpack");
        // The very same Typeface instance is kept, not only an equal one.
        assertSame(widget, pack.getWidgetTypeface());
        assertEquals(0xFF102030, pack.getColor("game_colorbgGame", 0));
    }
}
