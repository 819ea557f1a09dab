/*
 * Realm-stored rating record: whether rating was done, and a counter that RealmHelper increments,
 * resets and reads.
 */
package seldenia.com.loudwords.model;

import io.realm.RealmObject;

public class Rate extends RealmObject {

    private boolean rated;
    private int resultsCounter;


    /**
     * A new record starts unrated, with the counter at zero.
     */
    public Rate() {
        rated = false;
    }


    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getResultCounter() {
        return resultsCounter;
    }

    public void setResultCounter(int resultCounter) {
        this.resultsCounter = resultCounter;
    }
}
