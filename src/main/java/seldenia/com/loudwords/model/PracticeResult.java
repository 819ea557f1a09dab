/*
 * Realm-stored pair of a practice result category label and a count. getPracticeResult deletes and
 * rewrites all of these rows each time it runs.
 */
package seldenia.com.loudwords.model;

import io.realm.RealmObject;

public class PracticeResult extends RealmObject {

    /**
     * The category's word count, plus 0.1 when it is nonzero, as written by getPracticeResult.
     */
    private float wordDCounted;
    private String resultType;

    public PracticeResult() {
    }

    public PracticeResult(float numberOfD, String resultType) {
        this.wordDCounted = numberOfD;
        this.resultType = resultType;
    }

    public float getWordDCounted() {
        return wordDCounted;
    }

    public void setWordDCounted(float wordDCounted) {
        this.wordDCounted = wordDCounted;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }
}
