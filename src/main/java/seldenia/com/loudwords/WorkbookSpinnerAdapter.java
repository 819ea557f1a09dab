/*
 * Supplies workbook names to a spinner. It puts the name of each item in both the closed view and
 * the drop-down rows and uses the theme's inputText colour for the text. That colour is resolved
 * once in the constructor from the given activity's theme, so it stays fixed for the adapter's
 * life. getActiveWorkbbokPosition finds the active workbook among the items so the spinner can
 * select it.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.Workbook;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.RealmResults;

public class WorkbookSpinnerAdapter extends ArrayAdapter {

    private RealmResults<Workbook> mWorkbooks;
    private int textViewResourceID;
    private Context context;
    MainActivity activity;
    int wbTextColor;


    //Constructor
    public WorkbookSpinnerAdapter(Context context, int textViewResourceId, RealmResults<Workbook> workbooks, MainActivity activity) {
        // The results are handed to ArrayAdapter as its item list, which is why getItem returns
        // objects that the view methods cast to Workbook.
        super(context, textViewResourceId, workbooks);
        this.mWorkbooks = workbooks;
        this.context = context;
        this.textViewResourceID = textViewResourceId;
        this.activity = activity;
        getColorRefs();

    }



    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        TextView tv = (TextView) super.getView(position, cnvtView, prnt);
        tv.setTextColor(wbTextColor);
        tv.setText(((Workbook)getItem(position)).getName());
        return tv;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The drop-down rows are built with the parent's getView, so they use the same layout as
        // the closed spinner.
        TextView tv = (TextView) super.getView(position, cnvtView, prnt);
        tv.setTextColor(wbTextColor);
        tv.setText(((Workbook)getItem(position)).getName());
        return tv;
    }

    public int getActiveWorkbbokPosition() {
        // ArrayAdapter.getPosition matches items with equals and returns -1 when the active
        // workbook is not among them.
        return this.getPosition(RealmHelper.getActiveWorkbook());

    }

    private void getColorRefs() {
        TypedValue typedvalueattr = new TypedValue();
        Resources.Theme mytheme = activity.getTheme();
        mytheme.resolveAttribute(R.attr.inputText, typedvalueattr, true);
        wbTextColor = typedvalueattr.data;
    }
}
