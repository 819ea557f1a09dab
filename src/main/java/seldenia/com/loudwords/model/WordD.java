/*
 * Realm-stored vocabulary entry. It holds two texts, an optional sample sentence, the owning
 * workbook's ID, a stack number, selection and flip flags, and the last practice score. The full
 * constructor gives each word a random UUID string and its starting state, and the text setters
 * cut input to length limits. RealmHelper finds words by this ID, moves them between stacks 1 to 3
 * from their scores, and toggles the flags.
 */
package seldenia.com.loudwords.model;

import io.realm.RealmObject;

import java.util.UUID;

public class WordD extends RealmObject {

    private String mlanguage1;
    private String mlanguage2;
    private String mSampleSentence;
    private String ID; //unique id
    private int stackID;
    private Boolean isSelected;
    private Boolean isFlipped;
    private int practice_result; //-1 bad, 0 neutral, 1 good, 2 not done
    private String workbookID;

    // default constructor
    @SuppressWarnings("WeakerAccess")
    public WordD() {
    }

    // creat word wihout sample sentence
    public WordD(String langauge1, String langauge2, String wbID) {
        // Delegates with an empty sample sentence, so the field is never null for words built this
        // way.
        this(langauge1, langauge2, "", wbID);
    }

    // constuctor with the values
    public WordD(String langauge1, String langauge2, String sampleSentence, String workBookID) {
        // Setters are used rather than direct assignment so that the length limits apply from the
        // start.
        setMlanguage1(langauge1);
        setMlanguage2(langauge2);
        setMSampleSentence(sampleSentence);
        setWorkbookID(workBookID);
        // A random UUID string is the key that RealmHelper queries by "ID".
        this.ID = UUID.randomUUID().toString();
        // New words start in stack 1, unselected, unflipped and at score 2, which counts as not
        // done.
        this.stackID = 1;
        this.isSelected = false;
        this.isFlipped = false;
        this.practice_result = 2;
    }


    public String getMlanguage1() {
        return mlanguage1;
    }

    // texts longer than the limit are cut
    public void setMlanguage1(String language1) {
        // A 200-character text keeps characters 0 to 149. A null argument throws on length().
        if (language1.length() > 150)
            this.mlanguage1 = language1.substring(0, 150);
        else
            this.mlanguage1 = language1;
    }

    public String getMlanguage2() {
        return mlanguage2;
    }


    public void setMlanguage2(String langauge2) {
        if (langauge2.length() > 150)
            this.mlanguage2 = langauge2.substring(0, 150);
        else
            this.mlanguage2 = langauge2;
    }

    public String getMSampleSentence() {
        return mSampleSentence;
    }

    /**
     * Sample sentences allow up to 500 characters, more than the 150 allowed for the two texts.
     */
    public void setMSampleSentence(String sampleSentence) {
        if (sampleSentence.length() > 500)
            this.mSampleSentence = sampleSentence.substring(0, 500);

        else
            this.mSampleSentence = sampleSentence;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Boolean getIsSelected() {
        return this.isSelected;
    }

    public void setIsSelected(Boolean bool) {
        this.isSelected = bool;
    }

    public int getStackID() {
        return stackID;
    }

    public void setStackID(int stackID) {
        this.stackID = stackID;
    }


    public boolean getIsFlipped() {
        return this.isFlipped;
    }

    public void setIsFlipped(boolean bool) {
        this.isFlipped = bool;
    }

    public int getPracticeResult() {
        return this.practice_result;
    }

    public void setPracticeResult(int res) {
        this.practice_result = res;
    }

    public String getWorkbookID() {
        return this.workbookID;
    }

    public void setWorkbookID(String wbID) {
        this.workbookID = wbID;
    }
}
