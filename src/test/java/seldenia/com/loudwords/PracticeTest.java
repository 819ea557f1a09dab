/*
 * Robolectric tests that drive the practice screen, the chart and rate dialogs, the intro screens,
 * the card adapter, a store upgrade and both themes through real activities backed by Realm. Each
 * test builds MainActivity, stores words in the active workbook, and opens Main2Activity with an
 * intent. It then clicks rows, menu items and dialog buttons, and asserts on views and on WordD
 * rows read back from Realm. The small helpers below run pending main-looper work before each
 * lookup or after each click, so posted adapter and fragment updates have finished before any
 * assertion reads them.
 */
package seldenia.com.loudwords;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    @Before
    public void reset() throws Exception {
        // Selection state and action mode are static on MainActivity and carry over between tests
        // in the same JVM, so they are reset here; theme 0 makes every test except themes start in
        // the light theme.
        MainActivity.selectionList.clear();
        MainActivity.isInActionMode = false;
        themeUtils.setTheme(0);
        // Delegates to MainScreenTest's helper so FileProvider state from an earlier test does not
        // carry into this one.
        MainScreenTest.clearFileProviderCache();
    }

    private MainActivity main(String... words) {
        // The activity is set up before the words are saved, so the words go into whichever
        // workbook that setup left active.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each word gets a derived definition and sample, for example "a" gets "a-def" and "a
        // sample", which later assertions match against.
        for (String w : words) RealmHelper.saveItemRealmDatabase(w, w + "-def", w + " sample");
        return m;
    }

    private Main2Activity open(MainActivity m) {
        // The label extra carries MainActivity's title, and stacks checks that Main2Activity shows
        // it as its own title.
        Intent i = new Intent(m, Main2Activity.class).putExtra("ActivityLabel", m.getTitle());
        return Robolectric.buildActivity(Main2Activity.class, i).setup().get();
    }

    private static <V extends View> V layout(V v) {
        // Pending main-looper work runs first, so that a view handed to MainScreenTest.laid
        // already holds its posted adapter data.
        shadowOf(Looper.getMainLooper()).idle();
        return MainScreenTest.laid(v);
    }

    private View row(Main2Activity a, int i, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // The list belongs to the fragment of the currently shown stack tab, so rows are always
        // read from that stack.
        RecyclerView rv = layout(a.getCurrentFragment().getView().findViewById(R.id.crvWords));
        // Children are indexed by on-screen order, which equals adapter position only while the
        // list is unscrolled, as it is in these tests.
        return rv.getChildAt(i).findViewById(id);
    }

    private void tap(Main2Activity a, int i, int id) {
        row(a, i, id).performClick();
        // Idling after the click lets the Realm writes and the list refresh that the click posts
        // finish before the caller reads them back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu bottom(Main2Activity a) {
        return ((BottomNavigationView) a.findViewById(R.id.bottom_navigation2)).getMenu();
    }

    private static void press(Menu menu, int id) {
        // Runs the item's action as if the user had picked it, and idling then applies any menu
        // rebuild, such as start being swapped for finish.
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu menu(Main2Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static WordD word(String w) {
        // Matches on the first-language field across every workbook, so each test keeps its word
        // texts unique.
        return Realm.getDefaultInstance().where(WordD.class).equalTo("mlanguage1", w).findFirst();
    }

    private static String tab(Main2Activity a, int i) {
        return ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).getText().toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** J20 Stacks: three tabs with the stack counts, a lockable pager, cards of stack 1 first. */
    @Test
    public void stacks() {
        MainActivity m = main("a", "b", "c");
        // A result of 1 marks b as answered good, so prepareBoxes moves it from stack 1 to stack 2
        // before the screen opens.
        RealmHelper.setPracticeResult(word("b").getID(), 1);
        RealmHelper.prepareBoxes();
        Main2Activity a = open(m);
        assertEquals(m.getTitle(), a.getTitle());
        String s = a.getString(R.string.stack);
        // The tab text is the stack label, a line break, and the word count in brackets: a and c
        // remain in stack 1, which gives "( 2 )".
        assertEquals(s + " 1\n( 2 )", tab(a, 0));
        assertEquals(s + " 2\n( 1 )", tab(a, 1));
        assertEquals(s + " 3\n( 0 )", tab(a, 2));
        assertEquals(3, ((LockableViewPager) a.findViewById(R.id.container)).getAdapter().getCount());
        // The definition is on the visible side, so row 0 shows "a-def"; b has left stack 1, so
        // c's card comes second.
        assertEquals("a-def", text(row(a, 0, R.id.language2)));
        assertEquals("c-def", text(row(a, 1, R.id.language2)));
        RecyclerView rv = a.getCurrentFragment().getView().findViewById(R.id.crvWords);
        assertTrue(rv.getAdapter() instanceof WordDCardAdapter2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(a.getToolbarHeight() > 0);
        // getToolbarHeight reports the laid-out height of the toolbar view itself.
        assertEquals(a.findViewById(R.id.toolbar).getHeight(), a.getToolbarHeight());
    }

    /** J21 Practise: start locks tabs and swiping, the arrow flips a card, answers are stored. */
    @Test
    public void practise() {
        Main2Activity a = open(main("a"));
        // Before practice has started, tapping the flip button only shows a toast and leaves the
        // word unflipped.
        tap(a, 0, R.id.button);
        assertEquals(a.getString(R.string.startPracticeToast), ShadowToast.getTextOfLatestToast());
        assertFalse(word("a").getIsFlipped());
        press(bottom(a), R.id.start);
        // Starting swaps the bottom menu's start item for finish.
        assertNull(bottom(a).findItem(R.id.start));
        assertNotNull(bottom(a).findItem(R.id.finish));
        // The first child of a TabLayout is its tab strip; only the current tab stays enabled, so
        // the user cannot leave the stack being practised.
        LinearLayout strip = (LinearLayout) ((TabLayout) a.findViewById(R.id.tabs)).getChildAt(0);
        assertTrue(strip.getChildAt(0).isEnabled());
        assertFalse(strip.getChildAt(1).isEnabled());
        // While practice runs, the lockable pager rejects touches, so swiping to another stack is
        // blocked as well.
        assertFalse(a.findViewById(R.id.container).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(menu(a).findItem(R.id.swap_side).isEnabled());
        tap(a, 0, R.id.button);
        // The flip is stored on the word in Realm and also expands the card's answer area.
        assertTrue(word("a").getIsFlipped());
        assertEquals(VISIBLE, row(a, 0, R.id.expandableLayout).getVisibility());
        tap(a, 0, R.id.neutral_answer);
        // Answers are stored as numbers: neutral is 0 and good is 1, and bad is -1 as in the other
        // tests.
        assertEquals(0, word("a").getPracticeResult());
        tap(a, 0, R.id.good_answer);
        assertEquals(1, word("a").getPracticeResult());
        // A row that has no adapter position, as while the list refreshes, ignores its buttons.
        RecyclerView rv = a.getCurrentFragment().getView().findViewById(R.id.crvWords);
        // A holder created straight from the adapter is never attached to the list, so it has no
        // adapter position, and its click handlers must do nothing.
        View loose = rv.getAdapter().createViewHolder(rv, 0).itemView;
        for (int id : new int[] {R.id.button, R.id.good_answer, R.id.neutral_answer, R.id.bad_answer})
            loose.findViewById(id).performClick();
        // The result is still 1 from the good answer above, which shows that none of the four
        // clicks reached a word.
        assertEquals(1, word("a").getPracticeResult());
    }

    /** J22 Finish: the chart shows the results, words move between stacks, tabs refresh on close. */
    @Test
    public void finish() {
        Main2Activity a = open(main("a", "b", "c"));
        press(bottom(a), R.id.start);
        // Word a is answered good and b bad, while c stays unanswered.
        tap(a, 0, R.id.good_answer);
        tap(a, 1, R.id.bad_answer);
        press(bottom(a), R.id.finish);
        MyChartDialogFragment c = (MyChartDialogFragment) a.getSupportFragmentManager().findFragmentByTag("chartDialog");
        PieChart chart = c.getView().findViewById(R.id.chart);
        // The center text names the stack and the number of answered words, here 2, because c was
        // never answered.
        assertEquals(a.getString(R.string.stack) + " 1\n" + a.getString(R.string.chart_message) + 2
                + a.getString(R.string.words), chart.getCenterText().toString());
        // Each non-zero count is drawn as the count plus 0.1, so one bad and one good give 1.1
        // each, and zero neutrals give 0.0.
        assertEquals("[Entry(1.1, Bad), Entry(1.1, Good), Entry(0.0, Neutral)]",
                chart.getData().getDataSet().getEntries().toString());
        // Finishing moves a, which was good, up to stack 2 and keeps b, which was bad, in stack 1;
        // results are reset to 2, the unanswered value.
        assertEquals(2, word("a").getStackID());
        assertEquals(1, word("b").getStackID());
        assertEquals(2, word("a").getPracticeResult());
        assertNotNull(bottom(a).findItem(R.id.start));
        c.getView().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("chartDialog"));
        // Closing the chart refreshes the tabs: stack 2 now holds a.
        assertEquals(a.getString(R.string.stack) + " 2\n( 1 )", tab(a, 1));
        // The current stack-1 fragment now holds b and c.
        assertEquals(2, a.getCurrentFragment().getwordDRealmResults());
    }

    /** J23 Chart menu: save and share the chart image, close, then the rate prompt after 20 results. */
    @Test
    public void chartMenu() {
        Main2Activity a = open(main("a"));
        // Saving and sharing write image files, so the storage permissions are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Twenty counter calls bring the stored count to the point where the rate prompt appears
        // once the chart closes.
        for (int i = 0; i < 20; i++) RealmHelper.setCounter();
        press(bottom(a), R.id.start);
        press(bottom(a), R.id.finish);
        MyChartDialogFragment c = (MyChartDialogFragment) a.getSupportFragmentManager().findFragmentByTag("chartDialog");
        Menu menu = ((Toolbar) c.getView().findViewById(R.id.my_toolbar)).getMenu();
        press(menu, R.id.save);
        assertEquals(a.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Saving writes one JPEG whose name starts with "loudwords_" into the public Pictures
        // folder.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("loudwords_.*\\.jpg") && saved[0].length() > 0);
        press(menu, R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing first writes the chart to this temporary file, then sends a chooser whose inner
        // intent carries the file's FileProvider URI.
        File tmp = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
        assertTrue(tmp.length() > 0);
        assertEquals(FileProvider.getUriForFile(a, a.getString(R.string.file_provider_authority), tmp),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        c.getView().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the chart deletes the temporary share file.
        assertFalse(tmp.exists());
        // With the counter already at 20, the rate dialog is shown after the chart closes.
        MyDialogFragment rate = (MyDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        rate.getView().findViewById(R.id.button_rate).performClick();
        assertTrue(RealmHelper.isRated());
        // Rating is recorded in Realm, and the store page is opened through a market URI built
        // from the package name.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** J24 Menu: swap sides, expand all, speech settings; Up and Back clear flips and results. */
    @Test
    public void practiceMenu() {
        Main2Activity a = open(main("a", "b"));
        press(menu(a), R.id.swap_side);
        // Swapping sides shows the first-language word on the front and hides the definition.
        assertEquals(VISIBLE, row(a, 0, R.id.language1).getVisibility());
        assertEquals(GONE, row(a, 0, R.id.language2).getVisibility());
        press(menu(a), R.id.expand_all);
        assertTrue(menu(a).findItem(R.id.expand_all).isChecked());
        // Expand all flips every word in Realm, hides the bottom navigation and the flip buttons,
        // and opens every card.
        assertTrue(word("a").getIsFlipped() && word("b").getIsFlipped());
        assertEquals(GONE, a.findViewById(R.id.bottom_navigation2).getVisibility());
        assertEquals(VISIBLE, row(a, 1, R.id.expandableLayout).getVisibility());
        assertEquals(GONE, row(a, 1, R.id.button).getVisibility());
        press(menu(a), R.id.tts);
        // The speech item opens the system TTS settings screen through its intent action.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        RealmHelper.setPracticeResult(word("a").getID(), 1);
        // Pressing Up clears every flip and resets a's result from 1 back to 2.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(word("a").getIsFlipped() || word("b").getIsFlipped());
        assertEquals(2, word("a").getPracticeResult());
        RealmHelper.setFlipped(word("b").getID());
        RealmHelper.setPracticeResult(word("b").getID(), -1);
        // Pressing Back does the same cleanup as Up, here for a bad result of -1, and then
        // finishes the activity.
        a.onBackPressed();
        assertFalse(word("b").getIsFlipped());
        assertEquals(2, word("b").getPracticeResult());
        assertTrue(a.isFinishing());
    }

    /** J25 Speech: tapping a card's word or speaker icon speaks the word. */
    @Test
    public void speech() {
        Main2Activity a = open(main("a", "b"));
        // The activity creates its TextToSpeech during setup, so the last instance the shadow
        // knows about is the one the cards use.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Tapping the front text speaks the text that side shows, here the definition, since
        // language2 is on the front.
        tap(a, 0, R.id.language2);
        assertEquals("a-def", tts.getLastSpokenText());
        // The speaker icon on row 1 speaks that card's word, "b-def".
        tap(a, 1, R.id.hearing);
        assertEquals("b-def", tts.getLastSpokenText());
    }

    /** J26 Intro: the first start shows the intro pages, later starts open the word list at once. */
    @Test
    public void intro() {
        // This first launch, with nothing stored yet, shows the intro pager.
        IntroActivity i = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = layout(i.findViewById(R.id.intro_pager));
        assertTrue(pager.getAdapter() instanceof IntroViewPagerAdapter);
        // The intro has three pages, and page 0 shows the first intro title.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(i.getString(R.string.intro_title_1), text(pager.getChildAt(0).findViewById(R.id.intro_title)));
        i.findViewById(R.id.intro_start).performClick();
        // The start button opens MainActivity and closes the intro.
        assertEquals(MainActivity.class.getName(), shadowOf(i).getNextStartedActivity().getComponent().getClassName());
        assertTrue(i.isFinishing());
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A second launch skips the pager and goes straight to MainActivity, so its layout is
        // never inflated.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(again.findViewById(R.id.intro_pager));
    }

    /** J27 Flashcard/list cards: WordDCardAdapter binds a word in flashcard and in list mode. */
    @Test
    public void cardAdapter() {
        Main2Activity a = open(main("a"));
        // The adapter is given a query result over the active workbook's words, which holds only
        // "a".
        RealmResults<WordD> words = RealmHelper.getActiveWorkbook().getWords().where().findAll();
        LinearLayout parent = new LinearLayout(a);
        WordDCardAdapter ad = new WordDCardAdapter(a, words);
        // Flashcard mode with card one on the front shows cardOne and hides cardTwo.
        ad.flashcardView = true;
        ad.showCardOneFront = true;
        RecyclerView.ViewHolder h = ad.createViewHolder(parent, 0);
        ad.bindViewHolder((WordDCardAdapter.MyViewHolder) h, 0);
        assertEquals("a", text(h.itemView.findViewById(R.id.language1)));
        assertEquals("a-def", text(h.itemView.findViewById(R.id.language2)));
        assertEquals(VISIBLE, h.itemView.findViewById(R.id.cardOne).getVisibility());
        assertEquals(GONE, h.itemView.findViewById(R.id.cardTwo).getVisibility());
        // A card that has no adapter position, as while the list refreshes, ignores flips and answers.
        ad.isFlipEnabled = true;
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(h.itemView);
        // The eight ids cover both flip controls and both sets of answer buttons, on the front and
        // on the back of the card.
        for (int id : new int[] {R.id.flip_card_two_front, R.id.flip_card_one_front,
                R.id.good_answer, R.id.neutral_answer, R.id.bad_answer, R.id.good_answer_2, R.id.neutral_answer_2, R.id.bad_answer_2})
            h.itemView.findViewById(id).performClick();
        // One second of looper time lets any flip animation that was started run to its end before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(VISIBLE, h.itemView.findViewById(R.id.cardOne).getVisibility());
        ad.flashcardView = false;
        // Switching the mode needs a new holder, because list mode inflates a layout without
        // cardOne.
        h = ad.createViewHolder(parent, 0);
        ad.bindViewHolder((WordDCardAdapter.MyViewHolder) h, 0);
        assertNull(h.itemView.findViewById(R.id.cardOne));
        assertEquals("a", text(h.itemView.findViewById(R.id.language1_3)));
        assertEquals("a sample", text(h.itemView.findViewById(R.id.sample_sentence_3)));
        // List-mode cards are drawn flat, with zero elevation.
        assertEquals(0f, ((CardView) h.itemView.findViewById(R.id.card3)).getCardElevation(), 0f);
    }

    /** J28 Schema upgrade: a version-0 store gains Workbook's sorted and its workbook is kept. */
    @Test
    public void schemaUpgrade() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
        // Writes a store file by hand in the layout read back below: a header string, a schema
        // version of 0, one class with four field name and type pairs, then one row.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeUTF("io.realm stand-in store 1");
            out.writeLong(0);
            out.writeInt(1);
            out.writeUTF("seldenia.com.loudwords.model.Workbook");
            out.writeInt(4);
            for (String s : new String[]{"ID", "String", "name", "String", "active", "boolean", "words", "RealmList"})
                out.writeUTF(s);
            out.writeInt(1);
            // Each string value is written as a presence flag, a length, and the raw bytes.
            for (String s : new String[]{"id-0", "Old"}) {
                out.writeBoolean(true);
                out.writeInt(s.length());
                out.writeBytes(s);
            }
            // The words list is written as present and empty.
            out.writeBoolean(true);
            out.writeInt(0);
        }
        // Running the application's onCreate opens the store and upgrades it from version 0 to
        // version 1.
        RuntimeEnvironment.getApplication().onCreate();
        List<String> fields = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readUTF();
            assertEquals(1, in.readLong());
            in.readInt();
            assertEquals("seldenia.com.loudwords.model.Workbook", in.readUTF());
            // Fields are stored as a name and then a type, so each pass keeps the name and skips
            // the type in the loop update.
            for (int n = in.readInt(); n > 0; n--, in.readUTF()) fields.add(in.readUTF());
        }
        // The upgrade appends the new sorted field after the four existing ones.
        assertEquals("[ID, name, active, words, sorted]", fields.toString());
        // The existing workbook survives the upgrade: its name becomes MainActivity's title, and
        // its sorted flag starts false.
        assertEquals("Old", main().getTitle().toString());
        assertFalse(RealmHelper.getActiveWorkbook().isSorted());
    }

    /** J29 Themes: light and dark both resolve every custom attr the code reads, dark ones differ. */
    @Test
    public void themes() {
        // Every attribute must resolve in both themes, and the first eight must differ between
        // light and dark.
        int[] attrs = {R.attr.MyDialogBg, R.attr.chartCenterColor, R.attr.inputText, R.attr.rwBackground,
                R.attr.listViewBg1, R.attr.listViewBg2, R.attr.listViewTextColorL1, R.attr.customDivider,
                R.attr.checkMarkColor, R.attr.coloNavBarBottom, R.attr.coloNavBarBottomFinish, R.attr.colorAccent,
                R.attr.colorAccentLight, R.attr.colorCWLBright, R.attr.colorLightGrey, R.attr.colorPrimary,
                R.attr.colorPrimaryDark, R.attr.colorPrimaryLight, R.attr.colorWhite, R.attr.green, R.attr.red,
                R.attr.neutral, R.attr.listViewTextColorL2, R.attr.secondary_text, R.attr.selected,
                R.attr.selectedWbBg, R.attr.selectedWbTextColor, R.attr.textColorHint};
        int[][] values = new int[2][attrs.length];
        int[] screen = new int[2];
        for (int t = 0; t < 2; t++) {
            // setTheme must run before MainActivity is built, so that the activity picks the
            // chosen theme up when it is created.
            themeUtils.setTheme(t);
            MainActivity m = main();
            for (int i = 0; i < attrs.length; i++) {
                TypedValue v = new TypedValue();
                // The entry name becomes the failure message, so a missing attribute is reported
                // by name.
                assertTrue(m.getResources().getResourceEntryName(attrs[i]), m.getTheme().resolveAttribute(attrs[i], v, true));
                // Combining the inline data with the resource id means a change in either one
                // shows up, whether the attribute holds a color or a reference.
                values[t][i] = v.data + 31 * v.resourceId;
            }
            // The word list's background color must also differ between the two themes.
            screen[t] = ((ColorDrawable) m.findViewById(R.id.rvWords).getBackground()).getColor();
        }
        for (int i = 0; i < 8; i++)
            assertNotEquals("attr " + i, values[0][i], values[1][i]);
        assertNotEquals(screen[0], screen[1]);
    }
}
