/*
 * Backs an intro ViewPager with one inflated page per ScreenItem and fills each page's image,
 * title and description from the item at that position. The inflated view itself is the key
 * returned to the pager, so isViewFromObject is an identity check and destroyItem removes that
 * same view from the container. getCount follows the list size.
 */
package seldenia.com.loudwords;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IntroViewPagerAdapter extends PagerAdapter {
    Context mContext;
    List<ScreenItem> mListScreen;

    public IntroViewPagerAdapter(Context mContext, List<ScreenItem> mListScreen) {
        this.mContext = mContext;
        this.mListScreen = mListScreen;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //inflate layout item
        // The view is inflated with no parent, so it is not attached yet. addView below is what
        // puts it into the pager, and destroyItem's removeView undoes that.
        View layoutScreen = layoutInflater.inflate(R.layout.layout_screen,null);

        ImageView imageView = layoutScreen.findViewById(R.id.intro_img);
        TextView title =  layoutScreen.findViewById(R.id.intro_title);
        TextView description = layoutScreen.findViewById(R.id.intro_description);

        title.setText(mListScreen.get(position).getTitle());
        description.setText(mListScreen.get(position).getDescription());
        imageView.setImageResource(mListScreen.get(position).getScreenImg());
        container.addView(layoutScreen);

        return layoutScreen;
    }

    @Override
    public int getCount() {
        return mListScreen.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
