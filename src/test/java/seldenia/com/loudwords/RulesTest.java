/*
 * Robolectric tests for the rules behind the data layer: CSV parsing and import, length caps,
 * stack movement after practice, result counting, workbook delete and activate, copy and move,
 * print pagination, and chart label formatting. Most tests build a fresh workbook, insert words
 * with a chosen stack and result, call one RealmHelper operation, and read the rows back through
 * the Realm instance this class holds. Results use -1 for bad, 0 for neutral and 1 for good, and 2
 * for a word not answered yet, which is also the value results are reset to.
 */
package seldenia.com.loudwords;

import android.content.Context;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import seldenia.com.loudwords.model.PracticeResult;
import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;
import seldenia.com.loudwords.model.Workbook;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Realm instance is opened once for each test instance and used for direct queries and for
     * transactions that set up word state.
     */
    private final Realm realm = Realm.getDefaultInstance();
    private Context context;

    @Before
    public void setUp() {
        MainActivity.selectionList.clear();
        MainActivity.isInActionMode = false;
        themeUtils.setTheme(0);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a string of n copies of c, used to cross the length caps by a known amount.
     */
    private static String s(char c, int n) {
        char[] a = new char[n];
        Arrays.fill(a, c);
        return new String(a);
    }

    private Workbook workbook(String name) {
        // The active workbook is cleared first, so the newly saved workbook becomes the active one
        // that is returned.
        RealmHelper.clearActiveWorkbook();
        RealmHelper.saveWorkbook(name);
        return RealmHelper.getActiveWorkbook();
    }

    private WordD word(String text, int stack, int result) {
        // The word is saved with definition "d" and an empty sample, and then its stack and result
        // are overwritten in a single transaction.
        RealmHelper.saveItemRealmDatabase(text, "d", "");
        WordD w = realm.where(WordD.class).equalTo("mlanguage1", text).findFirst();
        realm.beginTransaction();
        w.setStackID(stack);
        w.setPracticeResult(result);
        realm.commitTransaction();
        return w;
    }

    private float count(String type) {
        // Reads the float stored for a result type, which is the count plus 0.1, or 0 when the
        // count is zero.
        return realm.where(PracticeResult.class).equalTo("resultType", type).findFirst().getWordDCounted();
    }

    /** J4 Import CSV: CSVReader.read splits, trims, caps and skips rows; saveCsv stores them without quotes. */
    @Test
    public void csvImport() {
        // Trace: row 1 keeps the quoted comma; the blank line, the empty word, the empty
        // definition, the row with an empty second field and the one-column row are all skipped;
        // the long row is capped; and the final Maus row is kept.
        String csv = "  \"Hund, der\" , dog ,  a \"pet\"  \n\n,dog\nKatze,\nMaus,,hint\nsingle\n"
                + s('a', 60) + "," + s('b', 60) + "," + s('c', 200) + "\nMaus,mouse\n";
        List<String[]> rows = new CSVReader(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8))).read();
        assertEquals(3, rows.size());
        // The reader trims fields but keeps the quotes; it does not split on a comma inside
        // quotes.
        assertArrayEquals(new String[]{"\"Hund, der\"", "dog", "a \"pet\""}, rows.get(0));
        // Reading caps the columns at 50, 50 and 150 characters, so 60, 60 and 200 become 50, 50
        // and 150.
        assertArrayEquals(new String[]{s('a', 50), s('b', 50), s('c', 150)}, rows.get(1));
        assertArrayEquals(new String[]{"Maus", "mouse"}, rows.get(2));

        Workbook wb = workbook("W");
        RealmHelper.saveCsv(context, rows);
        List<WordD> words = RealmHelper.getActiveWorkbook().getWords();
        assertEquals(3, words.size());
        assertEquals(3, realm.where(WordD.class).equalTo("workbookID", wb.getID()).findAll().size());
        assertEquals("Hund, der", words.get(0).getMlanguage1());
        assertEquals("dog", words.get(0).getMlanguage2());
        // saveCsv strips the quote characters, so a "pet" becomes a pet, and a row with no third
        // column gets an empty sample.
        assertEquals("a pet", words.get(0).getMSampleSentence());
        assertEquals(s('c', 150), words.get(1).getMSampleSentence());
        assertEquals("Maus", words.get(2).getMlanguage1());
        assertEquals("mouse", words.get(2).getMlanguage2());
        assertEquals("", words.get(2).getMSampleSentence());
    }

    /** J2/J8 Add and edit a word: word and definition are cut at 150 characters, the sample at 500. */
    @Test
    public void wordLengthCaps() {
        // The constructor caps the word and the definition at 150 characters and the sample at
        // 500, so a 151-character word loses its last character.
        WordD w = new WordD(s('a', 151), s('b', 150), s('c', 501), "wb");
        assertEquals(s('a', 150), w.getMlanguage1());
        assertEquals(s('b', 150), w.getMlanguage2());
        assertEquals(s('c', 500), w.getMSampleSentence());

        workbook("W");
        WordD saved = word("x", 1, 2);
        // Editing applies the same caps: 400 becomes 150, 149 stays as it is, and 501 becomes 500.
        RealmHelper.editItemRealmDatabase(new ArrayList<>(Arrays.asList(saved.getID())),
                s('d', 400), s('e', 149), s('f', 500) + "g");
        WordD edited = realm.where(WordD.class).equalTo("ID", saved.getID()).findFirst();
        assertEquals(s('d', 150), edited.getMlanguage1());
        assertEquals(s('e', 149), edited.getMlanguage2());
        assertEquals(s('f', 500), edited.getMSampleSentence());
    }

    /** J22 Finish: prepareBoxes moves bad words to stack 1, good ones up (max 3), and resets results. */
    @Test
    public void prepareBoxesMovesStacks() {
        workbook("W");
        WordD bad3 = word("bad3", 3, -1), bad1 = word("bad1", 1, -1);
        WordD good1 = word("good1", 1, 1), good2 = word("good2", 2, 1), good3 = word("good3", 3, 1);
        WordD neutral2 = word("neutral2", 2, 0), open2 = word("open2", 2, 2);
        RealmHelper.prepareBoxes();
        WordD[] all = {bad3, bad1, good1, good2, good3, neutral2, open2};
        // Expected stacks in the order of the array: bad goes to 1; good goes up one step but
        // stops at 3; neutral and open stay in place.
        int[] stacks = {1, 1, 2, 3, 3, 2, 2};
        for (int i = 0; i < all.length; i++) {
            WordD w = realm.where(WordD.class).equalTo("ID", all[i].getID()).findFirst();
            assertEquals(w.getMlanguage1(), stacks[i], w.getStackID());
            assertEquals(w.getMlanguage1(), 2, w.getPracticeResult());
        }
    }

    /** J22 Finish: getPracticeResult counts the results of one stack into three PracticeResult rows. */
    @Test
    public void practiceResultCounts() {
        workbook("W");
        word("b1", 1, -1);
        word("b2", 1, -1);
        word("g1", 1, 1);
        word("o1", 1, 2);
        word("n2", 2, 0);
        word("b2x", 2, -1);
        // Stack 2 has one neutral and one bad, and the count returned is 2.
        assertEquals(2, RealmHelper.getPracticeResult(2));
        assertEquals(1.1f, count("Neutral"), 1e-4);
        // Stack 1 has two bad, one good and one open word; the open one is not counted, so the
        // result is 3.
        assertEquals(3, RealmHelper.getPracticeResult(1));
        // Counting again replaces the three rows rather than adding to them, so neutral falls from
        // 1.1 to 0.
        assertEquals(3, realm.where(PracticeResult.class).findAll().size());
        assertEquals(2.1f, count("Bad"), 1e-4);
        assertEquals(1.1f, count("Good"), 1e-4);
        assertEquals(0f, count("Neutral"), 0);
    }

    /** J12/J13 Delete and change workbooks: one active workbook stays, words go with theirs, the last is replaced. */
    @Test
    public void workbookDeleteAndActivate() {
        // The helper is built with the context first; the last-workbook case below expects a name
        // read from string resources.
        new RealmHelper(context);
        Workbook a = workbook("A");
        word("a1", 1, 2);
        Workbook b = workbook("B");
        Workbook c = workbook("C");
        word("c1", 1, 2);
        // Creating C made it the active workbook, and no workbook is selected yet.
        assertFalse(RealmHelper.isSelectedWorkbook());
        RealmHelper.setWorkbookSelected(b.getID());
        assertTrue(RealmHelper.isSelectedWorkbook());
        RealmHelper.clearWorkbookSelected();
        assertFalse(RealmHelper.isSelectedWorkbook());

        RealmHelper.setWorkbookSelected(a.getID());
        // Activating the selected workbook leaves exactly one workbook active and clears the
        // selection.
        RealmHelper.setSelectedWorkbookActive();
        assertEquals(1, realm.where(Workbook.class).equalTo("active", true).findAll().size());
        assertEquals("A", RealmHelper.getActiveWorkbook().getName());
        assertFalse(RealmHelper.isSelectedWorkbook());

        RealmHelper.setWorkbookSelected(a.getID());
        // Deleting the active A takes its words with it, and another workbook becomes active.
        RealmHelper.deleteWorkbook();
        assertEquals(2, RealmHelper.getWorkbooks().size());
        assertEquals(1, realm.where(Workbook.class).equalTo("active", true).findAll().size());
        assertNull(realm.where(WordD.class).equalTo("mlanguage1", "a1").findFirst());
        assertNotNull(realm.where(WordD.class).equalTo("mlanguage1", "c1").findFirst());

        RealmHelper.setWorkbookSelected(c.getID());
        // Deleting C removes c1, which leaves no words and makes B active.
        RealmHelper.deleteWorkbook();
        assertEquals("B", RealmHelper.getActiveWorkbook().getName());
        assertEquals(0, realm.where(WordD.class).findAll().size());

        RealmHelper.setWorkbookSelected(b.getID());
        // Deleting the last workbook puts a new default workbook with a new ID in its place, so at
        // least one always exists.
        RealmHelper.deleteWorkbook();
        assertEquals(1, RealmHelper.getWorkbooks().size());
        Workbook fresh = RealmHelper.getActiveWorkbook();
        assertEquals(context.getString(R.string.Wb_1), fresh.getName());
        assertFalse(b.getID().equals(fresh.getID()));
    }

    /** J10 Copy or move words: a copy is a new stack-1 word in the target, a move relinks the word. */
    @Test
    public void copyAndMove() {
        Workbook target = workbook("T");
        Workbook source = workbook("S");
        WordD w = word("w", 3, 1);
        WordD m = word("m", 2, 0);
        RealmHelper.setSelected(w.getID());
        RealmHelper.setSelected(m.getID());

        RealmHelper.setWorkbookSelected(target.getID());
        // Copying clears the workbook selection and leaves the source word where it is, but it
        // deselects that word.
        RealmHelper.copyItem(new ArrayList<>(Arrays.asList(w.getID())));
        assertFalse(RealmHelper.isSelectedWorkbook());
        assertEquals(Arrays.asList(w, m), source.getWords());
        assertEquals(3, w.getStackID());
        assertFalse(w.getIsSelected());
        assertEquals(1, target.getWords().size());
        WordD copy = target.getWords().get(0);
        assertNotEquals(w.getID(), copy.getID());
        assertEquals("w", copy.getMlanguage1());
        assertEquals(target.getID(), copy.getWorkbookID());
        // The copy gets a new ID, the target's workbook ID, stack 1 and result 2, whatever the
        // original's stack and result were.
        assertEquals(1, copy.getStackID());
        assertEquals(2, copy.getPracticeResult());

        RealmHelper.setWorkbookSelected(target.getID());
        // Moving relinks m from the source list to the target list, resets its stack to 1 and
        // deselects it.
        RealmHelper.moveItem(new ArrayList<>(Arrays.asList(m.getID())));
        assertFalse(RealmHelper.isSelectedWorkbook());
        assertEquals(Arrays.asList(w), source.getWords());
        assertEquals(Arrays.asList(copy, m), target.getWords());
        assertEquals(target.getID(), m.getWorkbookID());
        assertEquals(1, m.getStackID());
        assertFalse(m.getIsSelected());
        // After one copy and one move there are three words in total: w, m and the copy.
        assertEquals(3, realm.where(WordD.class).findAll().size());
    }

    /**
     * Holds whatever the layout callback reports: the page count on success, or the error text on
     * failure.
     */
    private final Object[] layout = new Object[1];

    private void print(MyPrintDocumentAdapter printer, PrintAttributes.MediaSize size) {
        // Cleared first, so a callback that never fires leaves null here.
        layout[0] = null;
        printer.onLayout(null, new PrintAttributes.Builder().setMediaSize(size).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        // The page count is stored so that the caller can compare it.
                        layout[0] = info.getPageCount();
                    }

                    @Override
                    public void onLayoutFailed(CharSequence error) {
                        layout[0] = error;
                    }
                }, null);
    }

    /** J14 Print: 15 words a portrait page, 10 landscape, no words fails. */
    @Test
    public void printPages() throws Exception {
        workbook("W");
        MyPrintDocumentAdapter printer = new MyPrintDocumentAdapter(context, RealmHelper.getActiveWorkbook().getWords().where().findAll());
        // With no words, the layout fails with a fixed message rather than reporting zero pages.
        print(printer, PrintAttributes.MediaSize.NA_LETTER);
        assertEquals("Page count is zero.", layout[0]);
        // The adapter's query result reflects these 31 words, even though they are added after it
        // was built.
        for (int i = 0; i < 31; i++)
            word("w" + i, 1, 2);
        print(printer, PrintAttributes.MediaSize.NA_LETTER.asLandscape());
        // Landscape fits 10 words a page, so 31 words need 4 pages.
        assertEquals(4, layout[0]);
        print(printer, PrintAttributes.MediaSize.NA_LETTER);
        // Portrait fits 15 words a page, so 31 words need 3 pages.
        assertEquals(3, layout[0]);
        // Back in portrait, the pages are drawn 15 words each again.
        Field portrait = MyPrintDocumentAdapter.class.getDeclaredField("isPortrait");
        portrait.setAccessible(true);
        assertTrue(portrait.getBoolean(printer));

    }

    /** J22 Finish: chart labels hide values below 1 and show grouped whole numbers. */
    @Test
    public void chartValueLabels() {
        ChartValueFormatter f = new ChartValueFormatter();
        // Values below 1 are hidden, so a zero count with no offset shows no label.
        assertEquals("", f.getFormattedValue(0.99f, null, 0, null));
        assertEquals("1", f.getFormattedValue(1f, null, 0, null));
        // Labels are rounded to whole numbers, so a count shown as 3.1 reads "3" and the 0.1
        // offset never appears.
        assertEquals("3", f.getFormattedValue(3.1f, null, 0, null));
        // Rounding and grouping apply together: 1234.6 becomes "1,235".
        assertEquals("1,235", f.getFormattedValue(1234.6f, null, 0, null));
    }
}
