/*
 * Shows stored words as RecyclerView rows, tinting each from theme attributes and handing
 * selection to MainActivity. RealmRecyclerViewAdapter keeps the rows in step with live Realm
 * results, and filterResults swaps in a new result set: either the active workbook's words or the
 * results of a text search. getFilter routes Filter calls into filterResults. The row holder
 * passes long presses, and taps made in action mode, to MainActivity, and first switches the
 * active workbook when the pressed word belongs to another one.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class WordDAdapter extends RealmRecyclerViewAdapter<WordD, WordDAdapter.MyViewHolder> implements Filterable {

    /**
     * Obtained when the adapter is built. The text search in filterResults queries it directly, so
     * that search spans every stored WordD rather than one workbook.
     */
    Realm realm = Realm.getDefaultInstance();
    private Activity mActivity;
    /**
     * Last sort flag given to filterResults. WordDFilter passes it back, so filtering through
     * getFilter keeps the ordering choice already in effect.
     */
    private boolean sorted;
    private float topOffset;
    private int firstItem;
    private int colorWhite;
    private int selected;
    private int secondary_text;
    public int colorAccent;
    public int colorPrimaryDark;
    private int listViewBg1;
    private int listViewBg2;
    private int listViewTextColorL1;
    private int listViewTextColorL2;

    public WordDAdapter(Activity activity, RealmResults<WordD> realmResults) {
// 'true' turns on automatic updating of the dataset
        super(realmResults, true);
        mActivity = activity;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewnew, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WordD obj = getItem(position);
        holder.language1.setText(obj.getMlanguage1());
        holder.language2.setText(obj.getMlanguage2());
        holder.sampleSentence.setText(obj.getMSampleSentence());
        // Colours are resolved again from the theme on every bind. The colour fields are zero
        // until this has run at least once.
        getColorRefs();
        // Selection takes precedence over the striping: a selected row gets the selected
        // background and white text whatever its position.
        if (obj.getIsSelected()) {
            holder.listItem.setBackgroundColor(selected);
            holder.language1.setTextColor(colorWhite);
            holder.language2.setTextColor(colorWhite);
            holder.sampleSentence.setTextColor(colorWhite);
        } else {
            // Unselected rows alternate by position: position 0 gets listViewBg2, position 1 gets
            // listViewBg1, and position 2 gets listViewBg2 again.
            if (position % 2 == 0) {
                holder.listItem.setBackgroundColor(listViewBg2);
            } else {
                holder.listItem.setBackgroundColor(listViewBg1);
            }
            holder.language1.setTextColor(listViewTextColorL1);
            holder.language2.setTextColor(listViewTextColorL2);
            holder.sampleSentence.setTextColor(secondary_text);
        }
    }

    /**
     * Null or blank text, after lowercasing and trimming, shows the active workbook's words,
     * ordered by mlanguage2 when sort is true. Any other text shows every WordD whose mlanguage1
     * or mlanguage2 contains it, ignoring case, and sort does not affect that order.
     */
    public void filterResults(String text, boolean sort) {
        sorted = sort;
        text = text == null ? null : text.toLowerCase().trim();
        if (text == null || "".equals(text)) {
            if (sort) {
                updateData(RealmHelper.getActiveWorkbook().getWords().where().findAllSorted("mlanguage2"));
            } else {
                updateData(RealmHelper.getActiveWorkbook().getWords().where().findAll());
            }
        } else {
            updateData(realm.where(WordD.class).contains("mlanguage1", text, Case.INSENSITIVE)
                    .or().contains("mlanguage2", text, Case.INSENSITIVE).findAll());
        }
    }

    @Override
    public Filter getFilter() {
        return new WordDFilter(this);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Filter runs performFiltering on a worker thread, and here it computes nothing. The query
     * happens in publishResults, which Filter calls on the UI thread, so the Realm results are
     * built on the thread that uses the adapter.
     */
    private class WordDFilter extends Filter {

        private final WordDAdapter adapter;

        private WordDFilter(WordDAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.filterResults(constraint.toString(), sorted);
        }
    }

    /**
     * Taps and long clicks are both registered on the row view in this constructor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView language1;
        TextView language2;
        TextView sampleSentence;
        private LinearLayout listItem;

        MyViewHolder(View view) {
            super(view);
            language1 = view.findViewById(R.id.language1);
            language2 = view.findViewById(R.id.language2);
            sampleSentence = view.findViewById(R.id.sample_sentence);
            listItem = view.findViewById(R.id.list_item);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not yet laid out; returning false
            // leaves the press unconsumed.
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            String wordID = getData().get(position).getID();
            final WordD word = getData().get(position);

            // A word from another workbook first makes that workbook active and reloads the
            // activity's data, before selection starts.
            if (!word.getWorkbookID().equals(RealmHelper.getActiveWorkbook().getID())) {
                RealmHelper.setWorkbookSelected(word.getWorkbookID());
                RealmHelper.setSelectedWorkbookActive();
                ((MainActivity) mActivity).changeDataset();
            }
            ((MainActivity) mActivity).prepareToolbar();
            ((MainActivity) mActivity).prepareSelection(wordID);
            // Consuming the long press stops the view from also delivering a click for the same
            // gesture.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Taps select only in action mode, through the same prepareSelection call that a long
            // press ends with.
            if (MainActivity.isInActionMode) {
                String id = getData().get(getAdapterPosition())
                        .getID();
                ((MainActivity) mActivity).prepareSelection(id);
            }
        }
    }

    private void getColorRefs() {
        // One TypedValue is reused, so each field is copied from data right after its own lookup.
        // Passing true resolves references down to the final colour.
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.secondary_text, typedValue, true);
        secondary_text = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.colorWhite, typedValue, true);
        colorWhite = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.selected, typedValue, true);
        selected = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        colorAccent = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        colorPrimaryDark = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.listViewBg1, typedValue, true);
        listViewBg1 = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.listViewBg2, typedValue, true);
        listViewBg2 = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.listViewTextColorL2, typedValue, true);
        listViewTextColorL2 = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.listViewTextColorL1, typedValue, true);
        listViewTextColorL1 = typedValue.data;

    }
}
