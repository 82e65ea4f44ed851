/*
 * Robolectric tests of launcher search and of the settings that shape what it finds. Helpers hold
 * the common steps: results lays out the result list so its rows exist, found opens search by
 * gesture, types a query, collects every row that is not a section title and goes back home,
 * drawer lists the titles in the apps store, and settings builds the settings screen from the
 * intent home just started. backHome then pauses and resumes home, expects it to finish, and opens
 * a fresh one, so the drawer and search read the changed settings.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ComponentName;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HomeTestBase {

    @After
    public void tearDown() throws InterruptedException {
        // Called after each test so background work left by it is finished before the next test.
        TestDevice.finishIoWork();
    }

    private RecyclerView results() {
        RecyclerView results = launcher.findViewById(R.id.search_results);
        // Raw sizes as specs are UNSPECIFIED with those sizes; the layout is what creates the rows
        // read by getChildAt.
        results.measure(1080, 1920);
        results.layout(0, 0, 1080, 1920);
        return results;
    }

    private void back(LauncherState expected) {
        launcher.onBackPressed();
        // Waiting for the transition to end as well keeps the next step from acting on a launcher
        // still moving between states.
        waitFor(() -> launcher.isInState(expected) && !launcher.getStateManager().isInTransition());
    }

    /** The names that search finds for query, and back home. */
    private List<String> found(String query) {
        launcher.openSearch("Gesture");
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        ((EditText) launcher.findViewById(R.id.search_input)).setText(query);
        List<String> names = new ArrayList<>();
        RecyclerView results = results();
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // Rows other than section titles are cast to TextView, so a result row of another type
            // fails here.
            if (row.getId() != R.id.section_title) names.add(((TextView) row).getText().toString());
        }
        back(LauncherState.NORMAL);
        return names;
    }

    private List<String> drawer() {
        List<String> names = new ArrayList<>();
        // Titles come in the store's order; the checks that compare whole lists depend on that
        // order.
        for (AppInfo info : launcher.getAppsView().getAppsStore().getApps()) names.add(info.title.toString());
        return names;
    }

    /** The settings screen that home opened; going back home restarts it, as settings asked, and it loads again. */
    private SettingsActivity settings() {
        // The intent is taken off Robolectric's queue, so each call uses the next one home
        // started.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void backHome() {
        controller.pause().resume();
        assertTrue(launcher.isFinishing());
        openHome();
    }

    /** Apps hidden in settings leave the drawer and search, an unhidden one comes back; an app excluded from
     *  search leaves search only. */
    @Test
    public void hiddenAppsLeaveDrawerAndExcludedAppsLeaveSearch() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // With the notes app, three apps now hold note in their labels, so each filter shows up in
        // the list of matches.
        installApp(new ComponentName("com.example.notepad", "com.example.notepad.Main"), "Notepad");
        installApp(new ComponentName("com.example.notebook", "com.example.notebook.Main"), "Notebook");
        startHome();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launcher.openHiddenApps("Drawer");
        SettingsActivity settings = settings();
        // The empty-state cell of the hidden apps list leads to the tag_hideapps list; pending
        // fragment transactions are run at once so its cells can be found.
        TestDevice.appCell(settings, "tag_hiddenapps", settings.getString(R.string.hidden_apps_empty)).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        String notes = label("com.example.notes"), notepad = label("com.example.notepad");
        ((View) TestDevice.appCell(settings, "tag_hideapps", notepad).getParent()).performClick();
        ((View) TestDevice.appCell(settings, "tag_hideapps", label("com.example.notebook")).getParent()).performClick();
        backHome();
        // Hidden notepad and notebook are gone from both the drawer and search.
        assertEquals(List.of(notes), drawer());
        assertEquals(List.of(notes), found("note"));

        launcher.openHiddenApps("Drawer");
        settings = settings();
        ((View) TestDevice.appCell(settings, "tag_hiddenapps", notepad).getParent()).performLongClick();
        // The long press opened a popup; its listener is called directly with the unhide item, the
        // path a tap on that item takes.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_unhide));
        launcher.openSearchSettings("Search");
        settings = settings();
        // The exclude row leads to the tag_hideapps list, here to pick apps left out of search.
        settings.findViewById(R.id.lin_exclude_apps).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        ((View) TestDevice.appCell(settings, "tag_hideapps", notes).getParent()).performClick();
        // One restart of home takes in both the unhide and the exclusion.
        backHome();
        // Notepad returns to both lists, notes stays in the drawer but not in search, and notebook
        // stays hidden.
        assertEquals(List.of(notepad, notes), drawer());
        assertEquals(List.of(notepad), found("note"));
    }

    /** Search opens from a gesture, the left page and the drawer, finds and launches an app, and back returns. */
    @Test
    public void searchOpensFromEachEntryAndBackReturns() {
        startHome();
        assertTrue(LauncherAction.onAction(LauncherAction.ACTION_OPEN_SEARCH, launcher));
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        assertEquals(1f, launcher.findViewById(R.id.search_view).getAlpha(), 0.01f);
        EditText input = launcher.findViewById(R.id.search_input);
        input.setText("notes");
        // Two items for one query, of which child 1 is the app row clicked next.
        assertEquals(2, results().getAdapter().getItemCount());
        results().getChildAt(1).performClick();
        assertEquals(APP, shadowOf(app).getNextStartedActivity().getComponent());
        back(LauncherState.NORMAL);
        // Going back also clears the query.
        assertEquals("", input.getText().toString());

        launcher.openSearch("LeftPage");
        // Only the state is awaited here; back then waits for the transition as well.
        waitFor(() -> launcher.isInState(LauncherState.SEARCH));
        back(LauncherState.NORMAL);

        goTo(LauncherState.ALL_APPS);
        launcher.findViewById(R.id.all_apps_search).performClick();
        waitFor(() -> launcher.isInState(LauncherState.SEARCH));
        // From the drawer, back returns to the drawer rather than to normal.
        back(LauncherState.ALL_APPS);
    }

    /** The contacts prompt asks for the permission, "don't ask" hides it for good; search settings return home. */
    @Test
    public void contactsPromptAndSearchSettings() {
        startHome();
        // Forces the contacts prompt to show, whatever an earlier choice stored.
        SearchSettings.get().setBool("show_search_permission", true);
        launcher.openSearch("Gesture");
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        RecyclerView results = results();
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).findViewById(R.id.btn_search_allow).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        results.getChildAt(0).findViewById(R.id.btn_search_dontask).performClick();
        assertEquals(0, results().getAdapter().getItemCount());
        // Reading false despite a default of true shows the choice was stored.
        assertFalse(SearchSettings.get().getBool("show_search_permission", true));

        launcher.openSearchSettings("Search");
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // A cancelled result from search settings is enough to bring home back to normal.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> launcher.isInState(LauncherState.NORMAL));
    }

    /** With the contacts permission a part of a name finds that contact and a tap opens it; without it none is read. */
    @Test
    public void contactsFoundOnlyWithThePermission() {
        // Registers the test provider under the contacts authority, so contacts queries from
        // search reach its table and its counter.
        TestContactsProvider contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        startHome();
        launcher.openSearch("Gesture");
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        EditText input = launcher.findViewById(R.id.search_input);
        input.setText("love");
        assertEquals(0, results().getAdapter().getItemCount());
        // Zero queries shows the provider is not even asked without the permission.
        assertEquals(0, contacts.queries);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The same text is set again so search runs a second time with the grant in place.
        input.setText("love");
        RecyclerView results = results();
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(launcher.getString(R.string.search_contacts), ((TextView) results.getChildAt(0)).getText().toString());
        // love matches part of Lovelace; the title row comes first.
        assertEquals("Ada Lovelace", ((TextView) results.getChildAt(1)).getText().toString());
        results.getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Ada Lovelace was the first row inserted, so its _id is 1.
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), open.getData());

        input.setText("grace");
        assertEquals(0, results().getAdapter().getItemCount());
    }
}
