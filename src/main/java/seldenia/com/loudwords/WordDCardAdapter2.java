/*
 * Binds a live set of WordD records to expandable cards in a RecyclerView and turns taps on those
 * cards into stored changes and speech. The view holder wires every click once when it is created,
 * then reads the adapter position at click time to find the record. It sends flip state and
 * practice results through the activity's current fragment, and binding later redraws each card
 * from the record's stored flip flag and practice result. Three public flags, set by the owner
 * before the adapter is attached, choose which language is on the front, whether the answer and
 * flip buttons are hidden, and whether flipping is allowed. Theme colours are resolved into fields
 * on every bind.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.WordD;

import android.animation.ObjectAnimator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class WordDCardAdapter2 extends RealmRecyclerViewAdapter<WordD, WordDCardAdapter2.MyViewHolder> {


    private Main2Activity mActivity;
    private RealmResults<WordD> wordDRealmResults;
    /**
     * When true, the collapsed part shows language 2 with its sample sentence and speaker, and the
     * expanded part shows language 1. When false, the two sides are swapped.
     */
    public boolean showCardOneFront;
    /**
     * When true, binding hides the three answer buttons and the flip button.
     */
    public boolean expandAll;
    /**
     * When false, the flip button shows a toast instead of opening or closing the card.
     */
    public boolean isFlipEnabled;
    /**
     * These colour fields are filled by getColorRefs on each bind, just before binding reads them.
     */
    int red;
    int green;
    int neutral;
    int colorLightGrey;
    int colorCWLBright;


    public WordDCardAdapter2(Main2Activity activity, RealmResults<WordD> wordDRealmResults) {
        // Passing true turns on automatic updates, so the list redraws when the live results
        // change. The click handlers therefore only write data and never notify this adapter
        // directly.
        super(wordDRealmResults, true);
        // A second reference is kept because the click listeners and getItemCount index the
        // results directly.
        this.wordDRealmResults = wordDRealmResults;
        this.mActivity = activity;
    }

    /**
     * Holds both the collapsed views and the expanded views, whose names end in E. Listeners are
     * attached once here and look up the record only when clicked, because one holder is reused
     * for many positions.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView language1;
        TextView language2;
        TextView sampleSentence;
        ImageView hearing;
        RelativeLayout buttonLayout;
        CardView card;
        TextView language1E;
        TextView language2E;
        TextView sampleSentenceE;
        ImageView hearingE;
        ImageButton goodAnswer;
        ImageButton badAnswer;
        ImageButton neutralAnswer;
        LinearLayout expandableLayout;

        MyViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            hearing = view.findViewById(R.id.hearing);
            language2 = view.findViewById(R.id.language2);
            sampleSentence = view.findViewById(R.id.sample_sentence);
            language1 = view.findViewById(R.id.language1);
            buttonLayout = view.findViewById(R.id.button);
            expandableLayout = view.findViewById(R.id.expandableLayout);
            hearingE = view.findViewById(R.id.hearingE);
            language1E = view.findViewById(R.id.language1E);
            language2E = view.findViewById(R.id.language2E);
            sampleSentenceE = view.findViewById(R.id.sample_sentenceE);
            goodAnswer = view.findViewById(R.id.good_answer);
            badAnswer = view.findViewById(R.id.bad_answer);
            neutralAnswer = view.findViewById(R.id.neutral_answer);


            buttonLayout.setOnClickListener(new View.OnClickListener() {
                //Listener for show again and hide again button
                @Override
                public void onClick(View view) {
                    // The bound checks keep no position, or one past the end of the results after
                    // words are removed, from reaching get().
                    int position = getAdapterPosition();
                    // The button turns from 0 to 180 degrees when the card opens and back to 0
                    // when it closes. The flip flag is written so that a later bind restores the
                    // same state.
                    if (isFlipEnabled) {
                        if (position != RecyclerView.NO_POSITION && position <= wordDRealmResults.size() - 1) {
                            String wordID = wordDRealmResults.get(position).getID();
                            // Whether to open or close is decided from the layout's current
                            // visibility, not from the stored flag.
                            if (expandableLayout.getVisibility() == View.VISIBLE) {
                                createRotateAnimator(buttonLayout, 180f, 0f).start();
                                expandableLayout.setVisibility(View.GONE);
                                // The flag is written by ID through the fragment the activity
                                // reports as current.
                                mActivity.getCurrentFragment().clearFlipped(wordID);
                            } else {
                                createRotateAnimator(buttonLayout, 0f, 180f).start();
                                expandableLayout.setVisibility(View.VISIBLE);
                                mActivity.getCurrentFragment().setFlipped(wordID);
                            }
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.startPracticeToast, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Each answer button stores a score for the word: 1 for good, 0 for neutral and -1 for
            // bad. onBindViewHolder maps these same values to colours.
            goodAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 1);
                        // After the write, the activity's pager adapter is told that its data
                        // changed.
                        mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                    }
                }
            });

            neutralAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 0);
                        mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                    }
                }
            });

            badAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), -1);
                        mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                    }
                }
            });

            // Tapping the language 2 text or its speaker icon passes the shown language 2 text to
            // the activity's speak method. The E views do the same on the expanded side.
            language2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textToSpeak = language2.getText().toString();
                    mActivity.speak(textToSpeak);
                }
            });

            hearing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textToSpeak = language2.getText().toString();
                    mActivity.speak(textToSpeak);

                }
            });

            language2E.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textToSpeak = language2E.getText().toString();
                    mActivity.speak(textToSpeak);

                }
            });

            hearingE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textToSpeak = language2E.getText().toString();
                    mActivity.speak(textToSpeak);

                }
            });


        }
    }


    @Override
    public WordDCardAdapter2.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same expandable layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_expandable, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WordD wordD = getItem(position);
        Boolean isFlipped = wordD.getIsFlipped();

        // Both sides get the same texts, and the visibility rules below decide which of them show.
        holder.language2.setText(wordD.getMlanguage2());
        holder.sampleSentence.setText(wordD.getMSampleSentence());
        holder.language1.setText(wordD.getMlanguage1());

        holder.language2E.setText(wordD.getMlanguage2());
        holder.sampleSentenceE.setText(wordD.getMSampleSentence());
        holder.language1E.setText(wordD.getMlanguage1());

        // Colours are re-read from the activity theme on each bind, so the colour fields hold
        // current values only after this call.
        getColorRefs();

        // Only the chosen answer keeps its colour and the other two are greyed. For example, -1
        // makes the bad button red and the good and neutral buttons light grey. Any value other
        // than 1, 0 or -1 greys all three.
        switch (wordD.getPracticeResult()) {
            case 1:
                holder.goodAnswer.setColorFilter(green);
                holder.badAnswer.setColorFilter(colorLightGrey);
                holder.neutralAnswer.setColorFilter(colorLightGrey);
                break;
            case -1:
                holder.goodAnswer.setColorFilter(colorLightGrey);
                holder.badAnswer.setColorFilter(red);
                holder.neutralAnswer.setColorFilter(colorLightGrey);
                break;
            case 0:
                holder.goodAnswer.setColorFilter(colorLightGrey);
                holder.badAnswer.setColorFilter(colorLightGrey);
                holder.neutralAnswer.setColorFilter(neutral);
                break;
            default:

                holder.goodAnswer.setColorFilter(colorLightGrey);
                holder.badAnswer.setColorFilter(colorLightGrey);
                holder.neutralAnswer.setColorFilter(colorLightGrey);

        }

        // Visibility and rotation are set in both cases because a recycled holder may still carry
        // the state of the card it showed before.
        if (!isFlipped) {
            holder.expandableLayout.setVisibility(View.GONE);
            holder.buttonLayout.setRotation(0.0f);
        }

        if (isFlipped) {
            holder.expandableLayout.setVisibility(View.VISIBLE);
            holder.buttonLayout.setRotation(180.0f);
        }

        // The back shows only language 1 in the bright colour. hearingE is made INVISIBLE rather
        // than GONE, so it keeps its space.
        if (showCardOneFront) {
            holder.language1.setVisibility(View.GONE);
            holder.language2.setVisibility(View.VISIBLE);
            holder.sampleSentence.setVisibility(View.VISIBLE);
            holder.hearing.setVisibility(View.VISIBLE);

            holder.language1E.setVisibility(View.VISIBLE);
            holder.language1E.setTextColor(colorCWLBright);
            holder.language2E.setVisibility(View.GONE);
            holder.sampleSentenceE.setVisibility(View.GONE);
            holder.hearingE.setVisibility(View.INVISIBLE);
        }


        // This is the reverse layout: language 1 alone is on the front, and the back shows
        // language 2, its sample sentence and the speaker.
        if (!showCardOneFront) {
            holder.language1.setVisibility(View.VISIBLE);
            holder.language2.setVisibility(View.GONE);
            holder.sampleSentence.setVisibility(View.GONE);
            holder.hearing.setVisibility(View.INVISIBLE);

            holder.language1E.setVisibility(View.GONE);
            holder.language2E.setVisibility(View.VISIBLE);
            holder.language2E.setTextColor(colorCWLBright);
            holder.sampleSentenceE.setVisibility(View.VISIBLE);
            holder.hearingE.setVisibility(View.VISIBLE);
        }

        // These buttons are only ever hidden in this method. Nothing here makes them visible
        // again.
        if (expandAll) {
            holder.goodAnswer.setVisibility(View.GONE);
            holder.badAnswer.setVisibility(View.GONE);
            holder.neutralAnswer.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the results field directly, so the size follows the live results.
        return wordDRealmResults.size();
    }


    /**
     * Builds a 300 ms linear animation of the view's rotation property. The caller starts it, and
     * its 0 and 180 degree ends match the rotations set in binding.
     */
    private ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }


    /**
     * Resolves five theme attributes into colour fields and reuses one TypedValue for all of them.
     * With resolveRefs set to true, references are followed, so data holds the final value.
     */
    private void getColorRefs() {
        TypedValue typedvalueattr = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.red, typedvalueattr, true);
        red = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.green, typedvalueattr, true);
        green = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.neutral, typedvalueattr, true);
        neutral = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.colorLightGrey, typedvalueattr, true);
        colorLightGrey = typedvalueattr.data;
        mActivity.getTheme().resolveAttribute(R.attr.colorCWLBright, typedvalueattr, true);
        colorCWLBright = typedvalueattr.data;
    }

}
