/*
 * Binds practice words either as flat list cards or as two-sided flashcards, chosen by
 * flashcardView, which decides both the inflated layout and which views each holder looks up. In
 * flashcard mode the holder wires flip buttons, answer buttons and speech to Main2Activity. Flips
 * animate between the two card sides and then record the flipped state through the current
 * fragment. Answers store a practice result of 1, 0 or -1 and then notify the activity's pager
 * adapter. onBindViewHolder rebuilds side visibility and answer tints from each word's flipped
 * flag, its practice result and showCardOneFront.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.WordD;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class WordDCardAdapter extends RealmRecyclerViewAdapter<WordD, WordDCardAdapter.MyViewHolder> {
    /**
     * Must keep the value it had when a holder was created for as long as that holder is bound.
     * The holder only looks up the views of the layout inflated under that value, and
     * onBindViewHolder reads the same flag to choose which views to fill.
     */
    public boolean flashcardView;
    /**
     * Gates both flip buttons; when false, a tap shows the start-practice toast instead of
     * flipping.
     */
    public boolean isFlipEnabled;
    int colorLightGrey;
    /**
     * Chooses which card side counts as the front. When true, cardOneSide is the unflipped side
     * and the answer2 buttons are shown. When false, cardTwoSide is the unflipped side, the
     * answer2 set is hidden and the plain answer buttons are shown.
     */
    public boolean showCardOneFront;
    int red;
    int green;
    int neutral;
    int colorAccent;
    private Main2Activity mActivity;
    /**
     * Results given to the constructor; the item count and every click handler index into this
     * list.
     */
    private RealmResults<WordD> wordDRealmResults;

    public WordDCardAdapter(Main2Activity activity, RealmResults<WordD> results) {
// 'true' turns on automatic updating of the data via an OrderedRealmCollection
        super(results, true);

        // Kept separately from the base class's data because getItemCount and the holders' click
        // handlers read this field directly.
        wordDRealmResults = results;
        mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (!flashcardView) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_flashcard_view, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_new, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WordD obj = getItem(position);
        // Tint colours are read again from the theme on each bind, before either mode uses them.
        getColorRefs();
        if (!flashcardView) {
            holder.language1_3.setText(obj.getMlanguage1());
            holder.language2_3.setText(obj.getMlanguage2());
            holder.sampleSentence_3.setText(obj.getMSampleSentence());
            // List mode flattens the card: no shadow, square corners, and margins of 5, 5, 5 and 1
            // pixels. The new LinearLayout params keep the card's width and height from its
            // current params.
            holder.card3Side.setCardElevation(0);
            holder.card3Side.setRadius(0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.card3Side.getLayoutParams());
            layoutParams.setMargins(5, 5, 5, 1);

            holder.card3Side.setLayoutParams(layoutParams);
        }
        if (flashcardView) {
            holder.language1.setText(obj.getMlanguage1());
            holder.language2.setText(obj.getMlanguage2());
            holder.sampleSentence.setText(obj.getMSampleSentence());
            holder.flipCardTwoFront.setVisibility(View.VISIBLE);
        }
        if (flashcardView) {
            if (showCardOneFront) {
                holder.goodAnswer2.setVisibility(View.VISIBLE);
                holder.neutralAnswer2.setVisibility(View.VISIBLE);
                holder.badAnswer2.setVisibility(View.VISIBLE);
                int practiceResult = obj.getPracticeResult();
                // Tints follow the stored result: -1 reddens only the bad button, 0 tints only the
                // neutral one, 1 greens only the good one, and any other value, such as 2, greys
                // all three.
                switch (practiceResult) {
                    case -1:
                        holder.goodAnswer2.setColorFilter(colorLightGrey);
                        holder.badAnswer2.setColorFilter(red);
                        holder.neutralAnswer2.setColorFilter(colorLightGrey);
                        break;
                    case 0:
                        holder.goodAnswer2.setColorFilter(colorLightGrey);
                        holder.badAnswer2.setColorFilter(colorLightGrey);
                        holder.neutralAnswer2.setColorFilter(neutral);
                        break;
                    case 1:
                        holder.goodAnswer2.setColorFilter(green);
                        holder.badAnswer2.setColorFilter(colorLightGrey);
                        holder.neutralAnswer2.setColorFilter(colorLightGrey);
                        break;
                    default:
                        holder.goodAnswer2.setColorFilter(colorLightGrey);
                        holder.badAnswer2.setColorFilter(colorLightGrey);
                        holder.neutralAnswer2.setColorFilter(colorLightGrey);
                        break;
                }
                // With card one as the front, an unflipped word shows cardOneSide and a flipped
                // one shows cardTwoSide. The two checks are exclusive, so exactly one side ends up
                // visible.
                if (!obj.getIsFlipped()) {
                    holder.cardOneSide.setVisibility(View.VISIBLE);
                    holder.cardTwoSide.setVisibility(View.GONE);
                }
                if (obj.getIsFlipped()) {
                    holder.cardOneSide.setVisibility(View.GONE);
                    holder.cardTwoSide.setVisibility(View.VISIBLE);
                }
            }
            // Back-side mode hides the answer2 buttons with INVISIBLE, which keeps their space in
            // the layout. It shows the plain answer buttons, tinted by the same mapping as above.
            if (!showCardOneFront) {
                holder.goodAnswer2.setVisibility(View.INVISIBLE);
                holder.neutralAnswer2.setVisibility(View.INVISIBLE);
                holder.badAnswer2.setVisibility(View.INVISIBLE);
                holder.goodAnswer.setVisibility(View.VISIBLE);
                holder.neutralAnswer.setVisibility(View.VISIBLE);
                holder.badAnswer.setVisibility(View.VISIBLE);
                int practiceResult = obj.getPracticeResult();
                switch (practiceResult) {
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
                    case 1:
                        holder.goodAnswer.setColorFilter(green);
                        holder.badAnswer.setColorFilter(colorLightGrey);
                        holder.neutralAnswer.setColorFilter(colorLightGrey);
                        break;
                    default:
                        holder.goodAnswer.setColorFilter(colorLightGrey);
                        holder.badAnswer.setColorFilter(colorLightGrey);
                        holder.neutralAnswer.setColorFilter(colorLightGrey);
                        break;
                }
                // Here the sides are reversed: unflipped shows cardTwoSide and flipped shows
                // cardOneSide, matching the setFlipped and clearFlipped calls in the flip
                // handlers.
                if (!obj.getIsFlipped()) {
                    holder.cardOneSide.setVisibility(View.GONE);
                    holder.cardTwoSide.setVisibility(View.VISIBLE);
                }
                if (obj.getIsFlipped()) {
                    holder.cardOneSide.setVisibility(View.VISIBLE);
                    holder.cardTwoSide.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the results given to the constructor, the same list the click handlers index with
        // getAdapterPosition.
        return wordDRealmResults.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView language1;
        TextView language2;
        TextView sampleSentence;
        ImageButton flipCardTwoFront;
        CardView cardOneSide;
        ImageButton goodAnswer;
        ImageButton badAnswer;
        ImageButton neutralAnswer;
        ImageButton flipCardOneFront;
        ImageView hearing;
        ImageButton goodAnswer2;
        ImageButton badAnswer2;
        ImageButton neutralAnswer2;
        CardView cardTwoSide;
        CardView card3Side;
        TextView language1_3;
        TextView language2_3;
        TextView sampleSentence_3;
        ImageView hearing_3;

        /**
         * Reads the outer flashcardView at construction, just after onCreateViewHolder used it to
         * inflate the layout, so the lookups match the inflated views. In list mode only the card3
         * views are found and no listeners are set, so every flashcard field stays null.
         */
        MyViewHolder(View view) {
            super(view);
            if (flashcardView) {
                cardOneSide = view.findViewById(R.id.cardOne);
                language1 = view.findViewById(R.id.language1);
                language2 = view.findViewById(R.id.language2);
                sampleSentence = view.findViewById(R.id.sample_sentence);
                flipCardTwoFront = view.findViewById(R.id.flip_card_two_front);
                goodAnswer = view.findViewById(R.id.good_answer);
                badAnswer = view.findViewById(R.id.bad_answer);
                neutralAnswer = view.findViewById(R.id.neutral_answer);
                hearing = view.findViewById(R.id.hearing);
                flipCardOneFront = view.findViewById(R.id.flip_card_one_front);
                cardTwoSide = view.findViewById(R.id.cardTwo);
                goodAnswer2 = view.findViewById(R.id.good_answer_2);
                badAnswer2 = view.findViewById(R.id.bad_answer_2);
                neutralAnswer2 = view.findViewById(R.id.neutral_answer_2);
                flipCardTwoFront.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken at tap time and reused when the second animation
                        // ends, about 600 ms later.
                        final int adapterPositoin = getAdapterPosition();
                        if (isFlipEnabled) {
                            // Taps with no position, or one past the last result, do nothing.
                            if (adapterPositoin != RecyclerView.NO_POSITION && adapterPositoin <= wordDRealmResults.size() - 1) {
                                // The button stays disabled until the second animation ends, so
                                // repeated taps cannot start overlapping flips.
                                flipCardTwoFront.setEnabled(false);
                                // The flip runs in two 300 ms steps. First cardOneSide rotates to
                                // 0.25 degrees; then it is hidden while cardTwoSide starts edge-on
                                // at -90 degrees and turns to 0. Each animate() call sets its own
                                // listener because a view's ViewPropertyAnimator keeps its last
                                // listener for later animations.
                                cardOneSide.animate().rotationX(0.25f).setDuration(300)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                cardOneSide.setVisibility(View.GONE);
                                                cardTwoSide.setRotationX(-90);
                                                cardTwoSide.setVisibility(View.VISIBLE);
                                                cardTwoSide.animate().rotationX(0).setDuration(300)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                String wordDID = wordDRealmResults.get(adapterPositoin).getID();
                                                                // Showing card two counts as flipped only when card
                                                                // one is the front. In back-side mode it is the
                                                                // unflipped state, so the flag is cleared instead,
                                                                // which matches onBindViewHolder.
                                                                if (showCardOneFront) {
                                                                    mActivity.getCurrentFragment().setFlipped(wordDID);
                                                                } else {
                                                                    mActivity.getCurrentFragment().clearFlipped(wordDID);
                                                                }
                                                                flipCardTwoFront.setEnabled(true);
                                                            }
                                                        });
                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.startPracticeToast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                flipCardOneFront.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFlipEnabled) {
                            final int adapterPositoin = getAdapterPosition();
                            if (adapterPositoin != RecyclerView.NO_POSITION && adapterPositoin <= wordDRealmResults.size() - 1) {
                                flipCardOneFront.setEnabled(false);
                                // Mirror of the other flip with the sides swapped: cardTwoSide
                                // turns to -0.25 degrees, then cardOneSide starts at 90 degrees
                                // and turns to 0. The answer2 buttons are greyed before card one
                                // reappears.
                                cardTwoSide.animate().rotationX(-0.25f).setDuration(300)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                cardTwoSide.setVisibility(View.GONE);
                                                goodAnswer2.setColorFilter(colorLightGrey);
                                                badAnswer2.setColorFilter(colorLightGrey);
                                                neutralAnswer2.setColorFilter(colorLightGrey);
                                                cardOneSide.setRotationX(90);
                                                cardOneSide.setVisibility(View.VISIBLE);
                                                cardOneSide.animate().rotationX(0).setDuration(300)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                String wordDID = wordDRealmResults.get(adapterPositoin).getID();
                                                                // Returning to card one clears the flag when card
                                                                // one is the front, and sets it otherwise.
                                                                if (showCardOneFront) {
                                                                    mActivity.getCurrentFragment().clearFlipped(wordDID);
                                                                } else {
                                                                    mActivity.getCurrentFragment().setFlipped(wordDID);
                                                                }
                                                                flipCardOneFront.setEnabled(true);
                                                            }
                                                        });
                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.startPracticeToast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Answer buttons store 1 for good, 0 for neutral and -1 for bad, the values the
                // bind tints decode, then notify the activity's pager adapter. The answer2 set and
                // the plain set behave the same; they differ only in which side mode shows them.
                goodAnswer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 1);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
                neutralAnswer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 0);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
                badAnswer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), -1);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
                language2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Speaks the text currently shown in language2, so it matches the word
                        // this holder was last bound to.
                        String text = language2.getText().toString();
                        mActivity.speak(text);
                    }
                });
                // The hearing icon is a second tap target for the same speech.
                hearing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = language2.getText().toString();
                        mActivity.speak(text);
                    }
                });
                goodAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 1);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
                neutralAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), 0);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
                badAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mActivity.getCurrentFragment().setPracticeResult(wordDRealmResults.get(getAdapterPosition()).getID(), -1);
                            mActivity.getFragmentStatePagerAdapter().notifyDataSetChanged();
                        }
                    }
                });
            } else {
                card3Side = view.findViewById(R.id.card3);
                language1_3 = view.findViewById(R.id.language1_3);
                language2_3 = view.findViewById(R.id.language2_3);
                sampleSentence_3 = view.findViewById(R.id.sample_sentence_3);
                hearing_3 = view.findViewById(R.id.hearing_3);
            }
        }
    }

    /**
     * One TypedValue is reused, so each field is copied right after its own lookup. The flip
     * handler reads colorLightGrey, but it can only run on a holder that has been bound, so this
     * method has already filled it by then.
     */
    private void getColorRefs() {
        TypedValue typedValue = new TypedValue();

        mActivity.getTheme().resolveAttribute(R.attr.red, typedValue, true);
        red = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.green, typedValue, true);
        green = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.neutral, typedValue, true);
        neutral = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.colorLightGrey, typedValue, true);
        colorLightGrey = typedValue.data;

        mActivity.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        colorAccent = typedValue.data;
    }
}
