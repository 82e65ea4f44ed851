/*
 * Applies a downloaded store theme from home and checks, pixel by pixel, that it draws mapped
 * icons, backs unmapped ones, sets its font and replaces the all-apps button and folder images. It
 * then reapplies the app's own theme and checks that everything returns. Native graphics mode
 * gives decoded images and drawn icons real pixels to compare. The flow goes from the drawer's
 * theme button into the store, the theme's detail, the apply screen and a fresh home. started
 * picks each launched screen's intent, and the class-wide rule serves the store locally.
 */
package com.welrovan.smart.androidx

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.util.Themes
import com.welrovan.smart.android.beta.ApplyThemeActivity
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.fragment.AllThemesFragment
import com.welrovan.smart.android.beta.dytheme.resetThemeStore
import com.welrovan.smart.android.beta.dytheme.LocalThemeServerRule
import com.welrovan.smart.android.beta.settings.ui.ThemeDetailsActivity
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.androidx.themepack.ThemeFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** From home: a store theme's icons, font, folder and all-apps images, and the app's own theme again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeThemeTest : HomeTestBase() {

    @Test
    fun storeThemeDrawsHomeAndOwnThemeRestoresIt() {
        app = RuntimeEnvironment.getApplication()
        resetThemeStore(app)
        installApp(SETTINGS, "Settings")
        // The dock is seeded before home starts: Settings at index 0 and the launcher's own
        // component at index 2, which drawer() clicks as the all-apps button.
        app.getSharedPreferences("hotseat", Context.MODE_PRIVATE).edit().putStringSet("apps", setOf(
            """{"index":0,"cmp":"${SETTINGS.flattenToString()}"}""", """{"index":2,"cmp":"${app.packageName}/.Launcher"}"""
        )).commit()
        startHome()
        val plain = drawer()
        // Icons as drawn under the app's own theme, kept for the comparisons after each apply.
        val own = plain.mapValues { icon(it.value) }
        assertReadable(plain.getValue("Notes"))

        // the store opens from the drawer; Ocean (dark, with a font and folder and all-apps images) is downloaded
        // and applied from its detail
        launcher.findViewById<View>(R.id.search_theme).performClick()
        val store = Robolectric.buildActivity(ThemesActivity::class.java, started(ThemesActivity::class.java)).setup().get()
        // Returns null until the store fragment, its grid and the Ocean row all exist, so waitFor
        // can poll it.
        fun ocean() = store.supportFragmentManager.fragments.filterIsInstance<AllThemesFragment>().singleOrNull()?.view
            ?.findViewById<RecyclerView>(R.id.recyclerView)?.let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }
            ?.firstOrNull { it.findViewById<TextView?>(R.id.tv_theme_name)?.text == "Ocean" }
        waitFor { ocean() != null }
        ocean()!!.performClick()
        val detail = Robolectric.buildActivity(ThemeDetailsActivity::class.java, started(ThemeDetailsActivity::class.java)).setup().get()
        // The first adapter row's button; its text moves from download to apply, and the waits
        // below follow that change.
        fun button() = detail.recyclerView!!.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<Button>(R.id.item_btn)
        waitFor { button()?.text == "Download now" }
        button()!!.performClick()
        waitFor { button()?.text == "Apply theme" }
        button()!!.performClick()
        applyStarted()

        val themeDir = File(app.getExternalFilesDir("theme"), OCEAN)
        // Decodes one of the downloaded theme's PNGs by name, for comparison with drawn icons.
        fun image(name: String) = BitmapFactory.decodeFile(File(themeDir, "$name.png").path)
        val drawer = drawer()
        val settings = icon(drawer.getValue("Settings"))
        assertEquals(centre(image("app_settings")), centre(settings))
        // The hotseat's Settings at index 0 must reuse the very bitmap the drawer drew.
        assertTrue(icon(launcher.hotseat.getChildAt(0) as BubbleTextView).sameAs(settings))
        // the unmapped app is its own icon at 0.85 of the size, on the iconback
        val notes = icon(drawer.getValue("Notes"))
        // Samples at the same relative spot as (3, 48) on a 96-pixel image; a 192-pixel icon is
        // sampled at (6, 96).
        val (x, y) = notes.width * 3 / 96 to notes.height / 2
        assertEquals(image("iconback").getPixel(3, 48), notes.getPixel(x, y))
        assertNotEquals(own.getValue("Notes").getPixel(x, y), notes.getPixel(x, y))
        assertEquals(centre(own.getValue("Notes")), centre(notes))
        val font = ThemeFactory.get(app).typeface
        assertNotSame(Typeface.DEFAULT, font)
        assertSame(font, drawer.getValue("Notes").typeface)
        assertSame(font, (launcher.hotseat.getChildAt(0) as TextView).typeface)
        assertEquals(centre(image("all_apps")), centre(icon(launcher.hotseat.getChildAt(2) as BubbleTextView)))
        assertEquals(centre(image("folder_bg")), centre(icon(folder())))
        assertReadable(drawer.getValue("Notes"))

        // the app's own theme, applied again, brings its icons back
        DyThemeDetailActivity.start(launcher, app.packageName, "")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        applyStarted()
        // Every drawer icon must match its pixels from before the store theme, and every label
        // must be back on the default font.
        drawer().forEach { (label, view) ->
            assertTrue(label, icon(view).sameAs(own.getValue(label)))
            assertSame(Typeface.DEFAULT, view.typeface)
        }
        assertFalse((launcher.hotseat.getChildAt(2) as TextView).compoundDrawables[1] is BitmapDrawable)
        assertFalse(folder().compoundDrawables[1] is BitmapDrawable)
    }

    /** The screen of that class that was started; what was started before it (a permission request) is passed over. */
    private fun started(type: Class<*>): Intent {
        // Idling first records queued starts; the sequence ends at the first null, so first throws
        // if no started intent names the class.
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }
    }

    /** Runs the apply screen that was started, then opens the home it hands over to. */
    private fun applyStarted() {
        val applying = Robolectric.buildActivity(ApplyThemeActivity::class.java, started(ApplyThemeActivity::class.java)).setup().get()
        waitFor { applying.isFinishing }
        assertTrue(shadowOf(applying).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        // A fresh home is built so that it loads the theme just applied.
        openHome()
    }

    /** The drawer's icons by label, opened from the hotseat's all-apps button. */
    private fun drawer(): Map<String, BubbleTextView> {
        launcher.hotseat.getChildAt(2).performClick()
        waitFor { launcher.isInState(LauncherState.ALL_APPS) && !launcher.stateManager.isInTransition }
        val list = launcher.findViewById<RecyclerView>(R.id.apps_list)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        // Laid out by hand to create the item views; labels key the map, and a repeated label
        // keeps its last view.
        val icons = (0 until list.childCount).map { list.getChildAt(it) as BubbleTextView }.associateBy { it.text.toString() }
        // Back to NORMAL so the hotseat and workspace are shown for the checks that follow.
        goTo(LauncherState.NORMAL)
        return icons
    }

    /** A drawer label and the search bar stand out from the drawer's background (the window theme's scrim colour). */
    private fun assertReadable(label: TextView) {
        // The scrim is forced opaque and the text alpha to FF, so contrast is judged on solid
        // colours; 4.5 is the minimum ratio, and white on black gives 21.
        val background = ColorUtils.setAlphaComponent(Themes.getAttrColor(launcher, R.attr.allAppsScrimColor), 255)
        for (text in listOf(label, launcher.findViewById<TextView>(R.id.all_apps_search))) {
            assertTrue(ColorUtils.calculateContrast(text.currentTextColor or 0xFF000000.toInt(), background) >= 4.5)
        }
    }

    private fun folder() = (launcher.workspace.getScreenWithId(0).getChildAt(0) as ViewGroup).getChildAt(0) as FolderIcon

    private fun icon(view: TextView): Bitmap = (view.compoundDrawables[1] as BitmapDrawable).bitmap

    /**
     * The centre pixel, (48, 48) on a 96 by 96 bitmap.
     */
    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    companion object {
        private const val OCEAN = "com.welrovan.theme.ocean"
        private val SETTINGS = ComponentName("com.android.settings", "com.android.settings.Settings")
        // Applied once around the whole class, so all its tests share one local theme server.
        @ClassRule
        @JvmField
        val themeServer = LocalThemeServerRule()
    }
}
