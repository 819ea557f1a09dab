/*
 * Robolectric tests that drive the real activities and dialogs through clicks, menu actions and
 * intents, then check both the Realm store and the rows the RecyclerView shows. Helpers at the end
 * start activities, seed workbooks, read stored or shown words, and lay views out at a fixed size
 * so rows exist. Most UI actions post work to the main looper, so the helpers drain it before
 * anything is checked. Static state that outlives a test is reset before each one.
 */
package seldenia.com.loudwords;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.angads25.filepicker.model.FileListItem;

import io.realm.Realm;
import seldenia.com.loudwords.model.Rate;
import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;
import seldenia.com.loudwords.model.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Replaces PrintManager.print so no real print job runs. It records the job name and adapter
     * in static fields for j14 and returns null.
     */
    @Implements(PrintManager.class)
    public static class PrintShadow {
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attributes) {
            job = name;
            adapter = a;
            return null;
        }
    }

    @Before
    public void reset() throws Exception {
        // These statics live on between tests, so a selection or action mode left by one test
        // would leak into the next.
        MainActivity.selectionList.clear();
        MainActivity.isInActionMode = false;
        themeUtils.setTheme(0);
        clearFileProviderCache();
    }

    /** FileProvider keeps the roots of its first use, but each test has another external storage. */
    static void clearFileProviderCache() throws Exception {
        // Reads FileProvider's private static sCache by reflection, so a cached root pointing at
        // an earlier test's storage is dropped.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** J1 Start: the launcher opens the list; a default active Wb_1 is the title, the Rate row exists, a second start lists the stored words. */
    @Test
    public void j1Start() {
        // Clicking start stores the flag and launches MainActivity. The recorded intent is then
        // started for real.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        MainActivity a = start(shadowOf(intro).getNextStartedActivity());
        Workbook wb = RealmHelper.getActiveWorkbook();
        assertEquals(a.getString(R.string.Wb_1), wb.getName());
        assertEquals(wb.getName(), title(a));
        assertEquals(1, Realm.getDefaultInstance().where(Rate.class).findAll().size());
        RealmHelper.saveItemRealmDatabase("Hund", "dog", "");
        // Reruns the application's onCreate, as a new process would, before a second start. That
        // start must reuse the stored workbook rather than add another.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(asList("Hund"), shown(start(null)));
        assertEquals(1, RealmHelper.getWorkbooks().size());
    }

    /** J2 Add a word: fab, fab3, fill and save; stored in the active workbook and listed. */
    @Test
    public void j2AddWord() {
        MainActivity a = start(null);
        fab(a, R.id.fab3);
        View d = dialog(a);
        fill(d, R.id.edit_word, "Hund");
        fill(d, R.id.edit_definition, "dog");
        fill(d, R.id.edit_sample, "Der Hund bellt.");
        click(d, R.id.button_save);
        WordD w = RealmHelper.getActiveWorkbook().getWords().get(0);
        assertEquals(asList("Hund", "dog", "Der Hund bellt."), asList(w.getMlanguage1(), w.getMlanguage2(), w.getMSampleSentence()));
        assertEquals(asList("Hund"), shown(a));
        assertNull(dialog(a));
    }

    /** J3 Add a workbook: fab, fab2, name it; it becomes the only active one, list and title follow. */
    @Test
    public void j3AddWorkbook() {
        MainActivity a = start(null);
        // The word goes into the old workbook, so the empty list afterwards proves the view
        // switched to the new one.
        RealmHelper.saveItemRealmDatabase("Hund", "dog", "");
        fab(a, R.id.fab2);
        View d = dialog(a);
        fill(d, R.id.edit_workbook_name, "Verben");
        click(d, R.id.button_save);
        assertEquals("Verben", RealmHelper.getActiveWorkbook().getName());
        assertEquals(1, Realm.getDefaultInstance().where(Workbook.class).equalTo("active", true).findAll().size());
        assertEquals("Verben", title(a));
        assertTrue(shown(a).isEmpty());
    }

    /** J4 Import CSV: fab, fab1, pick the file in the picker, select; its rows become words of the active workbook. */
    @Test
    public void j4ImportCsv() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        File f = new File(Environment.getExternalStorageDirectory(), "words.csv");
        // The second row is quoted and has only two fields, so the import must strip the quotes
        // and give an empty sample sentence.
        Files.write(f.toPath(), "Hund,dog,Der Hund bellt.\n\"Katze\",\"cat\"\n".getBytes("UTF-8"));
        MainActivity a = start(null);
        fab(a, R.id.fab1);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(com.github.angads25.filepicker.R.id.fileList);
        int i = 0;
        while (!((FileListItem) lv.getItemAtPosition(i)).getLocation().equals(f.getAbsolutePath())) i++;
        lv.performItemClick(lv.getChildAt(i), i, i);
        View select = d.findViewById(com.github.angads25.filepicker.R.id.select);
        assertTrue(select.isEnabled());
        select.performClick();
        // Drains posted main-thread work before the store is read.
        idle();
        assertEquals(asList("Hund", "Katze"), words(null));
        WordD w = RealmHelper.getActiveWorkbook().getWords().get(1);
        assertEquals(asList("cat", ""), asList(w.getMlanguage2(), w.getMSampleSentence()));
        assertEquals("Der Hund bellt.", RealmHelper.getActiveWorkbook().getWords().get(0).getMSampleSentence());
        assertEquals(asList("Hund", "Katze"), shown(a));
    }

    /** J5 Search: the query filters words of all workbooks; collapsing restores the active list. */
    @Test
    public void j5Search() {
        // B is saved last and so is the active workbook, which makes the list start as Huhn,
        // Katze.
        book("A", "Hund");
        book("B", "Huhn", "Katze");
        MainActivity a = start(null);
        MenuItem s = toolbar(a).getMenu().findItem(R.id.action_search);
        s.expandActionView();
        ((SearchView) s.getActionView()).setQuery("HUND", false);
        assertEquals(asList("Hund"), shown(a));
        assertFalse(toolbar(a).getMenu().findItem(R.id.az_order).isVisible());
        s.collapseActionView();
        assertEquals(asList("Huhn", "Katze"), shown(a));
    }

    /** J6 Sort: az_order toggles A-Z by definition, stored on the workbook; icon tinted when off. */
    @Test
    public void j6Sort() {
        MainActivity a = start(null);
        // Zebra is saved before Apfel, so the unsorted order is Zebra, Apfel, and sorting by
        // definition (apple before zebra) gives Apfel, Zebra.
        RealmHelper.saveItemRealmDatabase("Zebra", "zebra", "");
        RealmHelper.saveItemRealmDatabase("Apfel", "apple", "");
        MenuItem az = toolbar(a).getMenu().findItem(R.id.az_order);
        // A colour filter on the icon means sorting is off; the filter is removed when sorting is
        // on.
        assertNotNull(az.getIcon().getColorFilter());
        menu(a, R.id.az_order);
        assertEquals(asList("Apfel", "Zebra"), shown(a));
        assertTrue(RealmHelper.getActiveWorkbook().isSorted());
        assertNull(az.getIcon().getColorFilter());
        // A fresh activity reads the stored sorted flag and shows the same order.
        assertEquals(asList("Apfel", "Zebra"), shown(start(null)));
        menu(a, R.id.az_order);
        assertEquals(asList("Zebra", "Apfel"), shown(a));
        assertFalse(RealmHelper.getActiveWorkbook().isSorted());
        assertNotNull(az.getIcon().getColorFilter());
    }

    /** J7 Select words: long press enters selection, taps add/remove, title counts; back and the navigation icon leave it. */
    @Test
    public void j7Select() {
        MainActivity a = start(null);
        RealmHelper.saveItemRealmDatabase("Hund", "dog", "");
        RealmHelper.saveItemRealmDatabase("Katze", "cat", "");
        // A plain tap outside selection mode selects nothing.
        row(a, 0).performClick();
        assertFalse(MainActivity.isInActionMode);
        row(a, 0).performLongClick();
        row(a, 1).performClick();
        // The title is the count followed by the word_selected string; after a long press on row 0
        // and a tap on row 1 it reads 2. Edit is hidden while more than one word is selected.
        assertEquals("2" + a.getString(R.string.word_selected), title(a));
        assertFalse(toolbar(a).getMenu().findItem(R.id.item_edit).isVisible());
        row(a, 0).performClick();
        assertEquals("1" + a.getString(R.string.word_selected), title(a));
        assertTrue(toolbar(a).getMenu().findItem(R.id.item_edit).isVisible());
        // After Hund is deselected, only Katze's ID remains, both in the static list and as the
        // isSelected flag in Realm.
        String katze = RealmHelper.getActiveWorkbook().getWords().get(1).getID();
        assertEquals(asList(katze), MainActivity.selectionList);
        assertEquals(katze, Realm.getDefaultInstance().where(WordD.class).equalTo("isSelected", true).findFirst().getID());
        a.onBackPressed();
        assertFalse(MainActivity.isInActionMode);
        assertEquals(a.getString(R.string.Wb_1), title(a));
        assertNull(Realm.getDefaultInstance().where(WordD.class).equalTo("isSelected", true).findFirst());
        row(a, 1).performLongClick();
        assertTrue(MainActivity.isInActionMode);
        Toolbar t = toolbar(a);
        // Takes the first ImageButton in the toolbar as the navigation icon. Clicking it must
        // leave selection mode just as Back does.
        for (int i = 0; i < t.getChildCount(); i++) {
            if (t.getChildAt(i) instanceof ImageButton) {
                t.getChildAt(i).performClick();
                break;
            }
        }
        assertFalse(MainActivity.isInActionMode);
        assertNotNull(toolbar(a).getMenu().findItem(R.id.az_order));
        assertTrue(MainActivity.selectionList.isEmpty());
    }

    /** J8 Edit a word: one selected word, item_edit shows its texts; saving changes it. */
    @Test
    public void j8Edit() {
        MainActivity a = start(null);
        RealmHelper.saveItemRealmDatabase("Hund", "dog", "Wau");
        row(a, 0).performLongClick();
        menu(a, R.id.item_edit);
        View d = dialog(a);
        // The edit dialog opens with the stored word, definition and sample sentence.
        assertEquals(asList("Hund", "dog", "Wau"), asList(text(d, R.id.edit_word), text(d, R.id.edit_definition), text(d, R.id.edit_sample)));
        fill(d, R.id.edit_definition, "hound");
        click(d, R.id.button_save);
        WordD w = RealmHelper.getActiveWorkbook().getWords().get(0);
        assertEquals(asList("Hund", "hound"), asList(w.getMlanguage1(), w.getMlanguage2()));
        // The row shows the new definition without a restart.
        assertEquals("hound", text(row(a, 0), R.id.language2));
        assertFalse(MainActivity.isInActionMode);
    }

    /** J9 Delete selected words: item_delete removes exactly the selected words. */
    @Test
    public void j9Delete() {
        MainActivity a = start(null);
        // Each word uses itself as its definition.
        for (String s : asList("Hund", "Katze", "Maus")) RealmHelper.saveItemRealmDatabase(s, s, "");
        row(a, 0).performLongClick();
        // Rows 0 and 2 (Hund and Maus) are selected, so only Katze is left, and the store holds
        // one WordD.
        row(a, 2).performClick();
        menu(a, R.id.item_delete);
        assertEquals(asList("Katze"), words(null));
        assertEquals(1, Realm.getDefaultInstance().where(WordD.class).findAll().size());
        assertEquals(asList("Katze"), shown(a));
        assertFalse(MainActivity.isInActionMode);
    }

    /** J10 Copy or move: without a pick only a message; copy duplicates into the picked workbook, move transfers. */
    @Test
    public void j10CopyMove() {
        // B is saved first and A last, so A is active and holds Hund and Katze.
        book("B");
        book("A", "Hund", "Katze");
        MainActivity a = start(null);
        row(a, 0).performLongClick();
        menu(a, R.id.copy_move);
        View d = dialog(a);
        // Pressing OK without a pick only shows the toast and copies nothing.
        click(d, R.id.button_ok);
        assertEquals(a.getString(R.string.select_workbook_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(words("B").isEmpty());
        pick(d, "B");
        click(d, R.id.button_ok);
        assertEquals(asList("Hund"), words("B"));
        assertEquals(asList("Hund", "Katze"), words("A"));
        // A copy creates a new WordD: two in A plus one in B makes three.
        assertEquals(3, Realm.getDefaultInstance().where(WordD.class).findAll().size());
        // Row 1 is Katze. Moving it leaves A with Hund and B with Hund and Katze, and the shown
        // list is refreshed.
        row(a, 1).performLongClick();
        menu(a, R.id.copy_move);
        d = dialog(a);
        pick(d, "B");
        click(d, R.id.button_move);
        assertEquals(asList("Hund", "Katze"), words("B"));
        assertEquals(asList("Hund"), words("A"));
        assertEquals(asList("Hund"), shown(a));
        assertFalse(MainActivity.isInActionMode);
    }

    /** J11 Rename the active workbook: the dialog shows the name; saving renames it and the title follows. */
    @Test
    public void j11Rename() {
        MainActivity a = start(null);
        menu(a, R.id.rename_workbook);
        View d = dialog(a);
        assertEquals(a.getString(R.string.Wb_1), text(d, R.id.edit_workbook_name));
        fill(d, R.id.edit_workbook_name, "Tiere");
        click(d, R.id.button_save);
        assertEquals("Tiere", RealmHelper.getActiveWorkbook().getName());
        assertEquals(1, RealmHelper.getWorkbooks().size());
        assertEquals("Tiere", title(a));
    }

    /** J12 Delete a workbook: its words go, another becomes active; deleting the last makes a fresh Wb_1. */
    @Test
    public void j12DeleteWorkbook() {
        book("B", "Katze");
        book("A", "Hund");
        MainActivity a = start(null);
        menu(a, R.id.delete_workbook);
        View d = dialog(a);
        // A is active. Deleting it must make B active and remove Hund, which leaves one WordD.
        pick(d, "A");
        click(d, R.id.button_ok);
        assertEquals("B", RealmHelper.getActiveWorkbook().getName());
        assertEquals(1, Realm.getDefaultInstance().where(WordD.class).findAll().size());
        assertEquals("B", title(a));
        assertEquals(asList("Katze"), shown(a));
        // Deleting the last workbook creates a fresh Wb_1 with no words.
        menu(a, R.id.delete_workbook);
        d = dialog(a);
        pick(d, "B");
        click(d, R.id.button_ok);
        assertEquals(a.getString(R.string.Wb_1), RealmHelper.getActiveWorkbook().getName());
        assertEquals(1, RealmHelper.getWorkbooks().size());
        assertEquals(0, Realm.getDefaultInstance().where(WordD.class).findAll().size());
        assertEquals(a.getString(R.string.Wb_1), title(a));
        assertTrue(shown(a).isEmpty());
    }

    /** J13 Change workbook: picking another workbook makes it active; list and title follow. */
    @Test
    public void j13ChangeWorkbook() {
        book("B", "Katze");
        book("A", "Hund");
        MainActivity a = start(null);
        menu(a, R.id.change_workbook);
        View d = dialog(a);
        pick(d, "B");
        click(d, R.id.button_ok);
        assertEquals("B", RealmHelper.getActiveWorkbook().getName());
        assertEquals(1, Realm.getDefaultInstance().where(Workbook.class).equalTo("active", true).findAll().size());
        assertEquals("B", title(a));
        assertEquals(asList("Katze"), shown(a));
    }

    /** J14 Print: print_workbook hands a MyPrintDocumentAdapter to PrintManager.print. */
    @Test
    @Config(shadows = PrintShadow.class)
    public void j14Print() {
        MainActivity a = start(null);
        menu(a, R.id.print_workbook);
        // PrintShadow caught the call, so no print dialog runs.
        assertTrue(PrintShadow.adapter instanceof MyPrintDocumentAdapter);
        assertEquals(a.getString(R.string.app_name) + " Document", PrintShadow.job);
    }

    /** J15 Share as CSV: writes the quoted rows to <workbook>.csv and shares its FileProvider URI. */
    @Test
    public void j15ShareCsv() throws Exception {
        // The CSV is written to the root of external storage, so both storage permissions are
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity a = start(null);
        RealmHelper.saveItemRealmDatabase("Hund", "dog", "Der Hund bellt.");
        RealmHelper.saveItemRealmDatabase("Katze", "cat", "");
        menu(a, R.id.csv);
        File f = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.Wb_1) + ".csv");
        // Every field is quoted, the empty sample sentence too, with one row per word in list
        // order.
        assertEquals(asList("\"Hund\",\"dog\",\"Der Hund bellt.\"", "\"Katze\",\"cat\",\"\""), Files.readAllLines(f.toPath()));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream must be a content URI from the app's
        // FileProvider authority, not a file path.
        Uri u = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertEquals(a.getString(R.string.file_provider_authority), u.getAuthority());
    }

    /** J16 Night mode: nightMode saves the flag and restarts; the new start reads it and uses AppThemeDark. */
    @Test
    public void j16NightMode() {
        MainActivity a = start(null);
        ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nightMode).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isNightModeSet", false));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        themeUtils.setTheme(0);
        MainActivity b = start(next);
        // Compares the list background with rwBackground resolved from each theme: it must match
        // the dark theme and differ from the light one.
        int bg = ((ColorDrawable) b.findViewById(R.id.rvWords).getBackground()).getColor();
        assertEquals(rwBackground(b, R.style.AppThemeDark), bg);
        assertNotEquals(rwBackground(b, R.style.AppTheme_NoActionBar), bg);
    }

    /** J17 Drawer items: tutorial and about open their URLs, rate opens the store and sets rated, share sends the text; Back closes the drawer, not the list. */
    @Test
    public void j17Drawer() {
        MainActivity a = start(null);
        Menu m = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        assertEquals(Uri.parse(a.getString(R.string.video_url)), nav(a, m, R.id.tutorial).getData());
        assertEquals(Uri.parse(a.getString(R.string.seldenia)), nav(a, m, R.id.about).getData());
        // The rate item uses the market: scheme with the app's package name and also stores the
        // rated flag.
        assertEquals("market://details?id=" + a.getPackageName(), nav(a, m, R.id.rate).getDataString());
        assertTrue(RealmHelper.isRated());
        Intent share = nav(a, m, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.share_text)));
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation. Back must then close the drawer rather than finish
        // the activity.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    /** J18 Text from another app: PROCESS_TEXT fills the word, preselects the active workbook, saves into the chosen one; a later text reaches the running list. */
    @Test
    public void j18ProcessText() {
        book("A");
        book("B");
        // Built with a PROCESS_TEXT intent, so the word dialog opens during setup.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, processText("Hund")).setup();
        MainActivity a = c.get();
        View d = dialog(a);
        assertEquals("Hund", text(d, R.id.edit_word));
        Spinner sp = d.findViewById(R.id.workbook_spinner);
        // B was saved last, so it is active and preselected. Selecting position 0, which is A,
        // sends the word to A instead.
        assertEquals("B", ((Workbook) sp.getSelectedItem()).getName());
        sp.setSelection(0);
        fill(d, R.id.edit_definition, "dog");
        click(d, R.id.button_save);
        assertEquals(asList("Hund"), words("A"));
        assertTrue(words("B").isEmpty());
        // Delivers a second text to the running activity; a new dialog must show it.
        c.newIntent(processText("Katze"));
        assertEquals("Katze", text(dialog(a), R.id.edit_word));
    }

    private static Intent processText(String text) {
        // setClass makes the intent resolve to MainActivity rather than relying on intent
        // resolution.
        return new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** J19 Open practice: empty workbook gives add_word_msg, else Main2Activity with the title; fab_down/fab_up jump to the ends. */
    @Test
    public void j19Practice() {
        MainActivity a = start(null);
        BottomNavigationView bar = a.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.practice);
        // With an empty workbook there is only the toast and no activity is started.
        assertEquals(a.getString(R.string.add_word_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Sixty words fill positions 0 to 59; fab_down must bring 59 into view and fab_up must
        // bring back 0.
        for (int i = 0; i < 60; i++) RealmHelper.saveItemRealmDatabase("W" + i, "d", "");
        bar.setSelectedItemId(R.id.practice);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), i.getComponent().getClassName());
        // The ActivityLabel extra carries the toolbar title to the practice screen.
        assertEquals(title(a), i.getCharSequenceExtra("ActivityLabel").toString());
        RecyclerView rv = laid(a.findViewById(R.id.rvWords));
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        a.findViewById(R.id.fab_down).performClick();
        laid(rv);
        assertEquals(59, lm.findLastVisibleItemPosition());
        a.findViewById(R.id.fab_up).performClick();
        laid(rv);
        assertEquals(0, lm.findFirstVisibleItemPosition());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted dialog and list updates are done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start(Intent i) {
        // setup runs create, start and resume and makes the activity visible; a null intent gives
        // the default launch intent.
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static void book(String name, String... words) {
        // Clears the current active flag first, so the new workbook is the only active one. Each
        // word then gets its lower-case form as the definition; for example, Katze gets katze.
        RealmHelper.clearActiveWorkbook();
        RealmHelper.saveWorkbook(name);
        for (String w : words) RealmHelper.saveItemRealmDatabase(w, w.toLowerCase(), "");
    }

    private static List<String> words(String book) {
        // null means the active workbook; otherwise the first workbook stored with that name.
        Workbook wb = book == null ? RealmHelper.getActiveWorkbook()
                : Realm.getDefaultInstance().where(Workbook.class).equalTo("name", book).findFirst();
        List<String> l = new ArrayList<>();
        for (WordD w : wb.getWords()) l.add(w.getMlanguage1());
        return l;
    }

    private static Toolbar toolbar(MainActivity a) {
        return a.findViewById(R.id.toolbar);
    }

    private static String title(MainActivity a) {
        return toolbar(a).getTitle().toString();
    }

    private static void menu(MainActivity a, int id) {
        toolbar(a).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void fab(MainActivity a, int id) {
        a.findViewById(R.id.fab).performClick();
        // The small fab must be visible once the main fab opens the menu, or the click below would
        // hit a hidden view.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        idle();
    }

    private static Intent nav(MainActivity a, Menu m, int id) {
        // Calls the drawer handler directly and returns the intent it started, or null if it
        // started none.
        a.onNavigationItemSelected(m.findItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    private static View dialog(MainActivity a) {
        idle();
        // Dialogs are found by the tag "dialog". The result is null when none is shown, as after a
        // dismiss.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
        return f == null ? null : f.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void fill(View d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static void click(View d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /**
     * RecyclerView creates rows only once it is measured and laid out. A fixed 1080 by 1920 size
     * makes that happen in tests, where nothing else lays out the views.
     */
    static <V extends View> V laid(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    private static List<String> shown(MainActivity a) {
        RecyclerView rv = laid(a.findViewById(R.id.rvWords));
        List<String> l = new ArrayList<>();
        // Lists only the rows that were created, so it covers the visible part of the list rather
        // than the whole data set.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(text(rv.getChildAt(i), R.id.language1));
        return l;
    }

    private static View row(MainActivity a, int i) {
        // findViewHolderForAdapterPosition returns null for a position without a row, and reading
        // itemView then throws.
        return laid((RecyclerView) a.findViewById(R.id.rvWords)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void pick(View d, String name) {
        RecyclerView rv = laid(d.findViewById(R.id.rv_workbooks));
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Clicks every row with a matching name, so duplicate names would all be clicked.
            if (text(rv.getChildAt(i), R.id.workbook_name).equals(name)) rv.getChildAt(i).performClick();
        }
    }

    private static int rwBackground(Activity a, int style) {
        // Builds a separate theme from the given style, so rwBackground is read without touching
        // the activity's own theme. For a colour attribute, data holds the resolved colour.
        Resources.Theme t = a.getResources().newTheme();
        t.applyStyle(style, true);
        TypedValue v = new TypedValue();
        t.resolveAttribute(R.attr.rwBackground, v, true);
        return v.data;
    }
}
