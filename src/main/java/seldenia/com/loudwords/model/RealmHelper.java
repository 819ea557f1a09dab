/*
 * Static data layer over one Realm instance, fetched in a static field initializer, so Realm must
 * be initialised before this class is first used. It handles words (WordD), workbooks, practice
 * results and the rating record. Word actions take word IDs and look each one up by its "ID"
 * field. Move, copy and workbook deletion act on the workbook flagged selected; saves, shuffling
 * and counting act on the one flagged active. The practice flow runs setPracticeResult on single
 * words, getPracticeResult to tally them into PracticeResult rows, then prepareBoxes to move
 * stacks and reset scores.
 */
package seldenia.com.loudwords.model;

import seldenia.com.loudwords.R;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmHelper {
    // realm object
    private static Realm realm = Realm.getDefaultInstance();

    /**
     * Stores the Context in a static field that deleteWorkbook reads for a resource string, so an
     * instance must be built before that call.
     */
    public RealmHelper(Context context) {
        this.context = context;
    }

    private static Context context;

    /**
     * Shared buffer returned by getSelectedWords; each call overwrites it, so callers that keep an
     * earlier result see it change.
     */
    private static ArrayList<String> selectedWordTexts = new ArrayList<String>();
    private static int addSuccess = 0;
    private static int addUnsuccess = 0;

    // delete item fromm the list
    public static void deleteItemRealmDatabase(ArrayList<String> wordIDs) {
        // Each ID gets its own transaction. The ID must exist, because findFirst returns null when
        // nothing matches.
        for (String ID : wordIDs) { // delete fromm the list
            final WordD result = realm.where(WordD.class).equalTo("ID", ID).findFirst();
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    result.deleteFromRealm();
                }
            });
        }
    }

    // move words to another wb
    public static void moveItem(ArrayList<String> wordIDs) {
        // Target is the workbook flagged selected and source is the active one. The listed words
        // are expected to sit in the active workbook's list.
        final Workbook newWb = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        final Workbook oldWb = realm.where(Workbook.class).equalTo("active", true).findFirst();
        for (String ID : wordIDs) {
            final WordD result = realm.where(WordD.class).equalTo("ID", ID).findFirst();
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    // A moved word takes the target's ID, loses its selection and restarts in
                    // stack 1. It is then added to the target's list and removed from the source's
                    // list.
                    result.setWorkbookID(newWb.getID());
                    result.setIsSelected(false);
                    result.setStackID(1);
                    newWb.getWords().add(result);
                    oldWb.getWords().remove(result);
                }
            });
        }
        // Drops the selected flag so that the next move or copy needs a fresh choice of target.
        clearWorkbookSelected();
    }

    // copy words to another wb
    public static void copyItem(ArrayList<String> wordIDs) {
        Workbook newWb = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        //for each of the list copy
        for (String ID : wordIDs) {
            final WordD word = realm.where(WordD.class).equalTo("ID", ID).findFirst();
            // The copy gets a fresh UUID, stack 1 and score 2 from the constructor, so the
            // source's stack and score are not carried over.
            final WordD newWord = new WordD(word.getMlanguage1(), word.getMlanguage2(), word.getMSampleSentence(),
                    newWb.getID());
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    realm.copyToRealm(newWord);
                    newWb.getWords().add(newWord);
                    // The original word stays in its workbook and is only deselected.
                    word.setIsSelected(false);
                }
            });
        }
        clearWorkbookSelected();
    }

    // edit item feom the list
    public static void editItemRealmDatabase(ArrayList<String> wordIDs, String language1, String language2, String sampleSentence) {
        // Every listed word gets the same three texts, each cut by WordD's setters to its length
        // limit.
        for (String ID : wordIDs) {
            final WordD result = realm.where(WordD.class).equalTo("ID", ID).findFirst();
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    result.setMlanguage1(language1);
                    result.setMlanguage2(language2);
                    result.setMSampleSentence(sampleSentence);
                }
            });
        }
    }

    // save csv entries into the active workbook
    public static void saveCsv(Context context, List<String[]> entries) {
        // All rows go into the active workbook inside one transaction, committed after the loop.
        Workbook realmWorkbook = getActiveWorkbook();
        realm.beginTransaction();
        RealmList<WordD> wordDList = realmWorkbook.getWords();

        Iterator<String[]> iterator = entries.iterator();
        while (iterator.hasNext()) {
            String[] csvLine = iterator.next();
            WordD realmObject;
            // A two-field row has no sample sentence. Longer rows use the first three fields and
            // ignore the rest, and each row needs at least two fields. Double quotes are stripped,
            // so the row "dog","Hund" becomes dog and Hund with an empty sentence.
            if (csvLine.length == 2) {
                realmObject = new WordD(csvLine[0].replaceAll("\"", ""),
                        csvLine[1].replaceAll("\"", ""), realmWorkbook.getID());
            } else {
                realmObject = new WordD(csvLine[0].replaceAll("\"", ""),
                        csvLine[1].replaceAll("\"", ""), csvLine[2].replaceAll("\"", ""), realmWorkbook.getID());
            }
            // copyToRealm returns the managed copy, and that copy is what goes into the workbook's
            // list.
            WordD rm = realm.copyToRealm(realmObject);    // Persist unmanaged objects
            wordDList.add(rm);
        }
        realm.commitTransaction();
    }

    // save realm object
    public static void saveItemRealmDatabase(String language1, String language2, String sampleSentence) {
        // Needs an active workbook, since its ID is read before the transaction.
        Workbook wb = getActiveWorkbook();
        WordD realmObject = new WordD(language1, language2, sampleSentence, wb.getID());
        realm.beginTransaction();
        WordD rm = realm.copyToRealm(realmObject);// Persist unmanaged objects
        wb.getWords().add(rm);
        realm.commitTransaction();
    }

    /**
     * Same as saveItemRealmDatabase, but the caller passes the target workbook instead of using
     * the active one.
     */
    public static void saveCopiedText(String language1, String language2, String sampleSentence, Workbook wb) {
        WordD realmObject = new WordD(language1, language2, sampleSentence, wb.getID());
        realm.beginTransaction();
        WordD rm = realm.copyToRealm(realmObject);// Persist unmanaged objects
        wb.getWords().add(rm);
        realm.commitTransaction();
    }

    // get selected data
    public static ArrayList<String> getSelectedWords(ArrayList<String> wordIDs) {
        for (String ID : wordIDs) {
            WordD result = realm.where(WordD.class).equalTo("ID", ID).findFirst();
            // The buffer is cleared on every pass, so only the last ID's three texts are kept. IDs
            // [a, b] give [b.lang1, b.lang2, b.sentence]. An empty ID list returns whatever the
            // previous call left behind.
            selectedWordTexts.clear();
            selectedWordTexts.add(result.getMlanguage1());
            selectedWordTexts.add(result.getMlanguage2());
            selectedWordTexts.add(result.getMSampleSentence());
        }
        return selectedWordTexts;
    }

    // set items selected
    public static void setSelected(String wordID) {
        final WordD result = realm.where(WordD.class).equalTo("ID", wordID).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                result.setIsSelected(true);
            }
        });
    }

    // clear items selected
    public static void clearSelected(String wordID) {
        final WordD result = realm.where(WordD.class).equalTo("ID", wordID).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                result.setIsSelected(false);
            }
        });
    }

    // clear all items selected
    public static void clearSelectedAll() {
        // A snapshot is used because a live result filtered on isSelected would drop words while
        // they are deselected during the loop. Each word is deselected in its own transaction.
        RealmResults<WordD> words = realm
                .where(WordD.class)
                .equalTo("isSelected", true)
                .findAll()
                .createSnapshot();
        for (final WordD word : words) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    word.setIsSelected(false);
                }
            });
        }
    }

    // set items flipped
    public static void setFlipped(String wordID) {
        final WordD result = realm
                .where(WordD.class)
                .equalTo("ID", wordID)
                .findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                result.setIsFlipped(true);
            }
        });
    }

    // clear flipping from item
    public static void clearFlipped(String wordID) {
        final WordD result = realm
                .where(WordD.class)
                .equalTo("ID", wordID)
                .findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                result.setIsFlipped(false);
            }
        });
    }

    // clear flipping from all items
    public static void clearFlippeddAll() {
        // Runs on a background thread and returns before the commit, so the flags may still be set
        // right after the call. The snapshot keeps the loop stable while it changes the filtered
        // field.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<WordD> words = bgRealm.where(WordD.class)
                        .equalTo("isFlipped", true)
                        .findAll()
                        .createSnapshot();
                for (WordD word : words) {
                    word.setIsFlipped(false);
                }
            }
        });
    }

    // set flipping for all word items
    public static void setFlippeddAll() {
        // Mirror of clearFlippeddAll. It is also asynchronous, so the flags are not yet set when
        // the call returns.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<WordD> words = bgRealm.where(WordD.class)
                        .equalTo("isFlipped", false)
                        .findAll()
                        .createSnapshot();
                for (WordD word : words) {
                    word.setIsFlipped(true);
                }
            }
        });
    }

    // set practice result
    public static void setPracticeResult(String wordID, int practiceResult) {
        final WordD word = realm
                .where(WordD.class)
                .equalTo("ID", wordID)
                .findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Stores -1, 0 or 1 as the practice score. The value 2 is reserved for not done
                // and is what prepareBoxes resets to.
                word.setPracticeResult(practiceResult);
            }
        });
    }

    // count practice results
    public static int getPracticeResult(int stackID) {
        // Counts bad, good and neutral scores for one stack across every workbook, not only the
        // active one. Words still at 2 are not counted.
        int badResultCounter = realm.where(WordD.class)
                .equalTo("stackID", stackID)
                .equalTo("practice_result", -1)
                .findAll()
                .size();
        int goodResultCounter = realm.where(WordD.class)
                .equalTo("stackID", stackID)
                .equalTo("practice_result", 1)
                .findAll()
                .size();
        int neutralResultCounter = realm.where(WordD.class)
                .equalTo("stackID", stackID)
                .equalTo("practice_result", 0)
                .findAll()
                .size();
        float[] data = new float[]{badResultCounter, goodResultCounter, neutralResultCounter};
        String[] resultType = new String[]{"Bad", "Good", "Neutral"};
        realm.beginTransaction();
        // Replaces all PracticeResult rows with three rows in the order Bad, Good, Neutral.
        realm.delete(PracticeResult.class);
        for (int i = 0; i < data.length; i++) {
            // Nonzero counts get 0.1 added and zeros stay 0. Bad=2, good=5, neutral=0 stores 2.1,
            // 5.1 and 0, and the method returns the raw total 7.
            float wordD = (data[i] == 0) ? data[i] : data[i] + 0.1f;
            PracticeResult pr = new PracticeResult(wordD, resultType[i]);
            realm.copyToRealm(pr);
        }
        realm.commitTransaction();
        return badResultCounter + goodResultCounter + neutralResultCounter;
    }

    // prepare boxes for practice
    public static void prepareBoxes() {
        // Asynchronous, so stacks are not yet updated when the call returns.
        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm bgRealm) {
                // Only scored words are processed, and each is reset to 2 afterwards.
                RealmResults<WordD> words = bgRealm.where(WordD.class)
                        .notEqualTo("practice_result", 2)
                        .findAll()
                        .createSnapshot();
                for (WordD word : words) {
                    int result = word.getPracticeResult();
                    int stackID = word.getStackID();
                    // A bad result sends the word back to stack 1; a neutral result keeps its
                    // stack. A good result raises the stack by one, up to 3: good in stack 2
                    // becomes 3, good in stack 3 stays at 3, and bad in stack 3 becomes 1.
                    if (result == -1 && stackID != 1)
                        word.setStackID(1);
                    if (result == 1 && stackID < 3)
                        word.setStackID(stackID + result);
                    word.setPracticeResult(2);
                }
            }
        });
    }

    // clear all practice results
    public static void clearPracticeResultsAll() {
        // Resets every score to 2 without touching stacks, and completes in the background.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<WordD> words = bgRealm.where(WordD.class)
                        .notEqualTo("practice_result", 2)
                        .findAll()
                        .createSnapshot();
                for (WordD word : words)
                    word.setPracticeResult(2);
            }
        });
    }


    /**********************************************************************
     WORKBOOKS
     **********************************************************************/

    //save workbook details
    public static void saveWorkbook(final String name) {

        // The unmanaged Workbook is built inside the transaction and copied into Realm there.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Workbook workbook = new Workbook(name);
                realm.copyToRealm(workbook);
            }
        });
    }

    //get list of workbooks
    public static RealmResults<Workbook> getWorkbooks() {
        return realm.where(Workbook.class).findAll();
    }

    // get active workbook
    public static Workbook getActiveWorkbook() {
        // Returns null when no workbook is active. Many methods here dereference the result
        // directly and so need an active workbook.
        return realm.where(Workbook.class).equalTo("active", true).findFirst();
    }

    // clear active workbook
    public static void clearActiveWorkbook() {
        final Workbook workbook = getActiveWorkbook();
        if (workbook != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    workbook.setActive(false);
                }
            });
        }
    }

    // set selected workbook
    public static void setWorkbookSelected(String id) {

        // Other workbooks keep their selected flag, and each lookup of the selected workbook takes
        // only the first match.
        final Workbook workbook = realm.where(Workbook.class).equalTo("ID", id).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                workbook.setSelected(true);
            }
        });
    }

    public static void setWorkbookSorted(String id, final boolean clicked) {
        final Workbook workbook = realm.where(Workbook.class).equalTo("ID", id).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                workbook.setSorted(clicked);
            }
        });
    }

    // clear selected workbook
    public static void clearWorkbookSelected() {
        final Workbook workbook = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        if (workbook != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    workbook.setSelected(false);
                }
            });
        }
    }

    // checking if some workbook is selected
    public static boolean isSelectedWorkbook() {
        final Workbook workbook = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        if (workbook != null)
            return true;
        else
            return false;
    }

    // set selected workbook as active
    public static void setSelectedWorkbookActive() {
        // Order matters here: the old active flag is cleared first, then the selected workbook is
        // made active, then its selected flag is dropped. If nothing is selected, nothing changes.
        final Workbook workbook = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        if (workbook != null) {
            clearActiveWorkbook();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    workbook.setActive(true);
                }
            });
            clearWorkbookSelected();
        }
    }

    // delete workbook from realm database
    public static void deleteWorkbook() {
        // Needs a selected workbook, because its ID is read before any check.
        final Workbook workbook = realm.where(Workbook.class).equalTo("selected", true).findFirst();
        final String id = workbook.getID();
        // The workbook's words are deleted in the background, while the workbook itself is deleted
        // synchronously below.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<WordD> words = bgRealm.where(WordD.class)
                        .equalTo("workbookID", id)
                        .findAll()
                        .createSnapshot();
                for (WordD word : words)
                    word.deleteFromRealm();
            }
        });
        if (workbook != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    workbook.deleteFromRealm();
                }
            });
        }
        // If no workbook is left, one is created with the name from R.string.Wb_1. Otherwise, when
        // the deleted workbook was the active one, the first remaining workbook becomes active.
        if (getWorkbooks().size() == 0) {
            saveWorkbook(context.getResources().getString(R.string.Wb_1));
        } else {
            Workbook activeWorkbook = realm.where(Workbook.class).equalTo("active", true).findFirst();
            if (activeWorkbook == null) {
                final Workbook newActiveWorkbook = realm.where(Workbook.class).findFirst();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        newActiveWorkbook.setActive(true);
                    }
                });

            }
        }
    }

    //edit workbook details
    public static void renameActiveWorkbook(final String name) {

        final Workbook wb = getActiveWorkbook();
        if (wb != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    wb.setName(name);
                }
            });
        }
    }

    // shuffle words in active working book
    public static void shuffleRealmlist() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Shuffling rewrites the stored order of a managed RealmList, so it has to run
                // inside a write transaction.
                Collections.shuffle(getActiveWorkbook().getWords());
            }
        });
    }

    // to check how much words do we have in the wb
    public static int countWords(int stackNumber) {
        // Counts only the active workbook's words in the given stack.
        return getActiveWorkbook().getWords().where()
                .equalTo("stackID", stackNumber).findAll().size();
    }

    public static boolean isRated() {
        // Reads the single Rate record, which startRateMonitor must have created first.
        Rate rate = realm.where(Rate.class).findFirst();
        return rate.isRated();
    }

    public static void setRated() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Rate rate = realm.where(Rate.class).findFirst();
                rate.setRated(true);
            }
        });


    }

    public static int getResultsCounted() {
        Rate rate = realm.where(Rate.class).findFirst();
        return rate.getResultCounter();
    }

    public static void setCounter() {
        // Reads the counter outside the transaction and writes the new value inside it, so 4
        // becomes 5.
        final int newResultsCounted = realm.where(Rate.class).findFirst().getResultCounter() + 1;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Rate rate = realm.where(Rate.class).findFirst();
                rate.setResultCounter(newResultsCounted);
            }
        });
    }

    /**
     * Sets the rating counter back to 0.
     */
    public static void setbackCounter() {
        realm.where(Rate.class).findFirst().getResultCounter();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Rate rate = realm.where(Rate.class).findFirst();
                rate.setResultCounter(0);
            }
        });
    }

    public static void startRateMonitor() {
        // Creates the Rate record only when none exists, so repeated calls leave a single record.
        Rate rate = realm.where(Rate.class).findFirst();
        if (rate == null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(new Rate());
                }
            });
        }
    }
}
