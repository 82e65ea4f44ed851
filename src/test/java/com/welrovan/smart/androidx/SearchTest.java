package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.SearchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HomeTestBase {

    private RecyclerView results() {
        RecyclerView results = launcher.findViewById(R.id.search_results);
        results.measure(1080, 1920);
        results.layout(0, 0, 1080, 1920);
        return results;
    }

    private void back(LauncherState expected) {
        launcher.onBackPressed();
        waitFor(() -> launcher.isInState(expected) && !launcher.getStateManager().isInTransition());
    }

    /** J8: search opens from a gesture, the left page and the drawer, finds and launches an app, and back returns. */
    @Test
    public void searchOpensFromEachEntryAndBackReturns() {
        startHome();
        assertTrue(LauncherAction.onAction(LauncherAction.ACTION_OPEN_SEARCH, launcher));
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        assertEquals(1f, launcher.findViewById(R.id.search_view).getAlpha(), 0.01f);
        EditText input = launcher.findViewById(R.id.search_input);
        input.setText("notes");
        assertEquals(2, results().getAdapter().getItemCount());
        results().getChildAt(1).performClick();
        assertEquals(APP, shadowOf(app).getNextStartedActivity().getComponent());
        back(LauncherState.NORMAL);
        assertEquals("", input.getText().toString());

        launcher.openSearch("LeftPage");
        waitFor(() -> launcher.isInState(LauncherState.SEARCH));
        back(LauncherState.NORMAL);

        goTo(LauncherState.ALL_APPS);
        launcher.findViewById(R.id.all_apps_search).performClick();
        waitFor(() -> launcher.isInState(LauncherState.SEARCH));
        back(LauncherState.ALL_APPS);
    }

    /** J8: the contacts prompt asks for the permission, "don't ask" hides it for good; search settings return home. */
    @Test
    public void contactsPromptAndSearchSettings() {
        startHome();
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
        assertFalse(SearchSettings.get().getBool("show_search_permission", true));

        launcher.openSearchSettings("Search");
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> launcher.isInState(LauncherState.NORMAL));
    }

    /** J8: with the contacts permission a part of a name finds that contact and a tap opens it; without it none is read. */
    @Test
    public void contactsFoundOnlyWithThePermission() {
        TestContactsProvider contacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        startHome();
        launcher.openSearch("Gesture");
        waitFor(() -> launcher.isInState(LauncherState.SEARCH) && !launcher.getStateManager().isInTransition());
        EditText input = launcher.findViewById(R.id.search_input);
        input.setText("love");
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(0, contacts.queries);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        input.setText("love");
        RecyclerView results = results();
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(launcher.getString(R.string.search_contacts), ((TextView) results.getChildAt(0)).getText().toString());
        assertEquals("Ada Lovelace", ((TextView) results.getChildAt(1)).getText().toString());
        results.getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), open.getData());

        input.setText("grace");
        assertEquals(0, results().getAdapter().getItemCount());
    }
}
