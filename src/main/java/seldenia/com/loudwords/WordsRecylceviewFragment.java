/*
 * Shows one stack of words from the active workbook as a scrolling list of cards, and passes card
 * clicks on to storage. The factory packs a section number and three display flags into the
 * arguments. onCreate opens a Realm and queries the active workbook's words whose stackID equals
 * the section number. onCreateView builds the card adapter on those live results, copies the flags
 * onto it and attaches it. Scrolling shows or hides the activity's up and down buttons, and the
 * small public methods pass flip, practice-result and shuffle requests to RealmHelper. The Realm
 * opened in onCreate is closed in onDestroy.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class WordsRecylceviewFragment extends Fragment {

    private RecyclerView cardrvwords;
    private WordDCardAdapter2 adapter;
    private Realm realm;
    private RealmList<WordD> realmList;
    private RealmResults<WordD> wordDRealmResults;
    private Context context;
    Drawable customDivider;
    int rwBackground;

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_EXPAND_ALL = "expand_all";
    private static final String ARG_SHOW_CARD_ONE_FRONT = "show_card_one_front";
    private static final String ARG_IS_FLIP_ENABLED = "is_flip_enabled";


    /**
     * Public so the activity can scroll the list. It stays null until onCreateView runs.
     */
    public LinearLayoutManager mLinearLayoutManager;

    /**
     * Stays 0 when the fragment has no arguments, which then selects stack 0.
     */
    public int sectionNumber;

    public WordsRecylceviewFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static WordsRecylceviewFragment newInstance(int sectionNumber, boolean expand_all, boolean show_card_one_front, boolean is_flip_enabled) {
        WordsRecylceviewFragment fragment = new WordsRecylceviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_EXPAND_ALL, expand_all);
        args.putBoolean(ARG_SHOW_CARD_ONE_FRONT, show_card_one_front);
        args.putBoolean(ARG_IS_FLIP_ENABLED, is_flip_enabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        // The Realm is opened before initDataset runs the query, and it stays open until
        // onDestroy.
        realm = Realm.getDefaultInstance();
        initDataset(sectionNumber);
        // Retaining the instance keeps the queried results and the open Realm across configuration
        // changes instead of running onCreate again.
        setRetainInstance(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
        // This context is used later to build the divider decoration.
        context = rootView.getContext();

        //Get color references
        getColorRefs();
        //Get drawable refences
        getDrawableRefs();




        cardrvwords = rootView.findViewById(R.id.crvWords);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        cardrvwords.setLayoutManager(mLinearLayoutManager);
        // The background colour is set on the root of the whole view hierarchy, not only on the
        // list.
        cardrvwords.getRootView().setBackgroundColor(rwBackground);
        // The cast means this fragment must be hosted by Main2Activity.
        adapter = new WordDCardAdapter2((Main2Activity) getActivity(), wordDRealmResults);

        //We use the booleans passed in the fragment arguments
        //We must refactor to take out all the logic and use member variables of *this* class

        if (getArguments() != null) {
            // The flags are set before setAdapter because binding reads them.
            adapter.expandAll = getArguments().getBoolean(ARG_EXPAND_ALL);
            adapter.showCardOneFront = getArguments().getBoolean(ARG_SHOW_CARD_ONE_FRONT);
            adapter.isFlipEnabled = getArguments().getBoolean(ARG_IS_FLIP_ENABLED);
        }

        cardrvwords.setAdapter(adapter);

        // When every card is expanded, the list's margins are reset.
        if (adapter.expandAll) {
            // Set bottomMarginRecyclerView
            setBottomMarginRecyclerView();
        }

        cardrvwords.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down shows the down button and hides the up button, and scrolling up
                // does the reverse. A dy of zero leaves both buttons as they are.
                if (dy > 0) {
                    ((Main2Activity) getActivity()).getFabUp().hide();
                    ((Main2Activity) getActivity()).getFabdown().show();
                }
                if (dy < 0) {
                    ((Main2Activity) getActivity()).getFabdown().hide();
                    ((Main2Activity) getActivity()).getFabUp().show();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both buttons hide when scrolling stops and when a drag begins. onScrolled can
                // show one of them again while the list is still moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    ((Main2Activity) getActivity()).getFabUp().hide();
                    ((Main2Activity) getActivity()).getFabdown().hide();
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    ((Main2Activity) getActivity()).getFabUp().hide();
                    ((Main2Activity) getActivity()).getFabdown().hide();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);

        // The divider drawable was read from the theme by getDrawableRefs.
        dividerItemDecoration.setDrawable(customDivider);

        cardrvwords.addItemDecoration(dividerItemDecoration);


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    public void scrollToPosition(int position) {
        mLinearLayoutManager.scrollToPosition(position);
    }

    /**
     * Returns the number of words in this stack's results.
     */
    public int getwordDRealmResults() {
        return wordDRealmResults.size();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate, after which the live results can no longer be read.
        realm.close();
    }

////////////////////////////// methods


    private void initDataset(int stackID) {
        //The simple way to access data that is stored in one of the Realm Lists in the Model
        realmList = RealmHelper.getActiveWorkbook().getWords();
        //Return only the cards in a stack
        wordDRealmResults = realmList.where().equalTo("stackID", stackID).findAll();

    }


    /**
     * The card adapter reaches these methods through the activity's current fragment. Each one is
     * a direct call to RealmHelper.
     */
    public void setFlipped(String id) {
        RealmHelper.setFlipped(id);
    }

    public void clearFlipped(String id) {
        RealmHelper.clearFlipped(id);
    }

    /**
     * Makes the same RealmHelper call as closeAll.
     */
    public void flipFrontAll() {
        RealmHelper.clearFlippeddAll();
    }

    public void expandAll() {
        RealmHelper.setFlippeddAll();
    }

    public void closeAll() {
        RealmHelper.clearFlippeddAll();
    }

    public void setPracticeResult(String ID, int result) {
        RealmHelper.setPracticeResult(ID, result);
    }


    public void setBottomMarginRecyclerView() {
        // Margins are set programmatically on the RecyclerView's layout params
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardrvwords.getLayoutParams();
        // All four margins, including the bottom one, are set to zero.
        mlp.setMargins(0, 0, 0, 0);
        // Setting the params back is what makes the view apply the new margins.
        cardrvwords.setLayoutParams(mlp);
    }

    public void shuffleWordD() {
        // No stack or ID is passed, so what gets shuffled is decided inside RealmHelper.
        RealmHelper.shuffleRealmlist();
    }

    private void getColorRefs() {
        TypedValue typedvalueattr = new TypedValue();
        // getActivity is used for the theme, so this must run while the fragment is attached.
        Resources.Theme theme = this.getActivity().getTheme();
        theme.resolveAttribute(R.attr.rwBackground, typedvalueattr, true);
        rwBackground = typedvalueattr.data;

    }


    private void getDrawableRefs() {
        // The attribute holds a drawable resource ID. getResourceId returns its default of 0 when
        // the attribute is not set.
        int[] attrs = new int[]{R.attr.customDivider};
        TypedArray ta = this.getActivity().getTheme().obtainStyledAttributes(attrs);
        int divider = ta.getResourceId(0, 0);
        customDivider = this.getResources().getDrawable(divider);
        // The TypedArray is recycled only after the ID has been read and the drawable loaded.
        ta.recycle();
    }


}
