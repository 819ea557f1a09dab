/*
 * A Realm model for one workbook: a name, an ordered RealmList of WordD entries and three flags.
 * active marks the workbook whose words the main list shows; selected marks the row picked in a
 * workbook picker; sorted keeps the A-Z choice across starts. The empty constructor is what Realm
 * needs to build instances, while the named one gives a new workbook a random UUID, an empty word
 * list and the active flag.
 */
package seldenia.com.loudwords.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

/**
 * A named list of words. A new workbook is the active one; callers clear the old active one
 * first.
 */
public class Workbook extends RealmObject {

    private String ID; //unique id
    private String name;
    private boolean active;
    private boolean selected;
    private boolean sorted;
    private RealmList<WordD> words;

    // default constructor
    public Workbook() {
    }

    public Workbook(String name) {
        // A random UUID keeps two workbooks with the same name apart.
        this.ID = UUID.randomUUID().toString();
        this.name = name;
        this.active = true;
        this.words = new RealmList<>();
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public RealmList<WordD> getWords() {
        return words;
    }
}
