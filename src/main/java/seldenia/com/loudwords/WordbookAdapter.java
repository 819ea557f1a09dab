/*
 * Shows the workbooks from a live result set as a list where tapping a row makes that workbook the
 * selected one. A click clears the stored selection and then marks the tapped workbook by ID.
 * Binding colours each row by the record's selected flag, and because the adapter is created with
 * automatic updates, the highlight follows the stored flags.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.Workbook;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class WordbookAdapter extends RealmRecyclerViewAdapter<Workbook, WordbookAdapter.MyViewHolder> {


    private Activity mActivity;
    private RealmResults<Workbook> mWorkbooks;
    Realm realm = Realm.getDefaultInstance();
    private String selectedWorkbookID ="";
    int selectedWbBg;
    int selectedWbTextColor;
    int wbBg;
    int wbTextColor;

    //Constructor
    public WordbookAdapter(Activity activity, RealmResults<Workbook> workbooks) {
        super(workbooks, true);
        this.mWorkbooks = workbooks;
        this.mActivity = activity;

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout listItem;
        TextView workbookName;


        MyViewHolder(View view) {
            super(view);
            workbookName = view.findViewById(R.id.workbook_name);
            listItem = view.findViewById(R.id.workbook_listitem);
            // The whole row takes the click, not only the name.
            view.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            selectedWorkbookID = mWorkbooks.get(position).getID();
            // The old selection is cleared before the new workbook is marked, so the previous
            // highlight is removed.
            RealmHelper.clearWorkbookSelected();
            RealmHelper.setWorkbookSelected(selectedWorkbookID);
        }

    }


    @Override
    public WordbookAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workbook_listitem, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Workbook workbook = getItem(position);
        holder.workbookName.setText(workbook.getName());

        // Theme colours are resolved again on each bind before they are read below.
        getColorRefs();

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // highlight of the workbook it showed before.
        if (workbook.isSelected()) {
            holder.workbookName.setBackgroundColor(selectedWbBg);
            holder.workbookName.setTextColor(selectedWbTextColor);
        } else {
            holder.workbookName.setBackgroundColor(wbBg);
            holder.workbookName.setTextColor(wbTextColor);
        }


    }

    /**
     * Resolves the selected and normal row colours from the activity theme. The normal text and
     * background reuse the inputText and MyDialogBg attributes.
     */
    private void getColorRefs() {
        TypedValue typedvalueattr = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.selectedWbBg, typedvalueattr, true);
        selectedWbBg = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.selectedWbTextColor, typedvalueattr, true);
        selectedWbTextColor = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.inputText, typedvalueattr, true);
        wbTextColor = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.MyDialogBg, typedvalueattr, true);
        wbBg = typedvalueattr.data;
    }

}
