/*
 * Hosts a three-page pager of word stacks, one WordsRecylceviewFragment each for sections 1 to 3,
 * and switches between browsing and a practice session from the bottom navigation. Start locks the
 * pager and the other tabs and swaps in a Finish item. Finish reports the result through
 * RealmHelper, shows a chart dialog, shuffles the stack and brings Start back. The flags
 * rwExpandAll, showSideOneFront and isFlipEnabled are handed to each new page, and every
 * notifyDataSetChanged rebuilds all pages, so changing a flag and then notifying is how the change
 * reaches the pages.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Main2Activity extends AppCompatActivity implements TextToSpeech.OnInitListener{
    private static final String TAG = "TTS Demo";
    private int MY_DATA_CHECK_CODE = 0;
    private TextToSpeech myTTS;
    private BottomNavigationView bottomNavigationView;
    private Menu bottomMenu;
    /**
     * Captured in onCreate from the first bottom item, so the Start and Finish items that are
     * later re-added join the same menu group.
     */
    private int groupId;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private LockableViewPager mViewPager;
    /**
     * newFragment is only assigned in showDialog. onRequestPermissionsResult uses it to continue
     * saving or sharing the chart.
     */
    private MyChartDialogFragment newFragment, prevFreagment;
    private FragmentTransaction ft;
    /**
     * mCurrentFragment is kept current by SectionsPagerAdapter.setPrimaryItem, and the other two
     * fields are filled by its instantiateItem for positions 0 and 1.
     */
    private WordsRecylceviewFragment mCurrentFragment ,m1stFragment, m2ndFragment ;
    /**
     * These flags are passed into every fragment that getItem builds, so pages only see a change
     * after the next rebuild.
     */
    private boolean rwExpandAll,isFlipEnabled, showSideOneFront;
    /**
     * toolbarHeight stays 0 until the posted runnable in onCreate runs after the first layout.
     */
    private int mCurrentFragmentPosition,bottomnavigationVisibility,toolbarHeight;
    public int coloNavBarBottom,colorAccent,coloNavBarBottomFinish,checkMarkColor;
    private FloatingActionButton fabup,fabdown;
    private Toolbar toolbar;
    private MenuItem expandAll;
    private boolean recycleviewFlashcardView;
    /**
     * Re-reads the word counts into the tab titles when the chart dialog closes, after practice
     * has moved words between stacks.
     */
    private MyDialogCloseListener closeListener = new MyDialogCloseListener() {
        @Override
        public void handleDialogClose(DialogInterface dialog) {
            updateTabTitles();
        }
    };
    public FloatingActionButton getFabUp() {
        return fabup;
    }
    public FloatingActionButton getFabdown() {
        return fabdown;
    }
    public int getToolbarHeight() {
        return toolbarHeight;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it. getColorRefs then resolves its attributes against that theme.
        themeUtils.onActivityCreateSetTheme(this);
        getColorRefs();// resolve theme colors
        super.onCreate(savedInstanceState);
        rwExpandAll = false;
        setContentView(R.layout.activity_main2);
        setTitle(getIntent().getStringExtra("ActivityLabel"));
        toolbar = findViewById(R.id.toolbar);
        // The height is known only after the first layout.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbarHeight =toolbar.getHeight();
            }
        });
        setSupportActionBar(toolbar);getSupportActionBar().setDisplayShowHomeEnabled(true); getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showSideOneFront = true;
        /// setting pager
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        // When another page is selected, the fragment held in mCurrentFragment is scrolled back to
        // its first row.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.mLinearLayoutManager.scrollToPosition(0);
                }
            }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // set up the tablayout
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        fabup = findViewById(R.id.fab_up);fabdown = findViewById(R.id.fab_down);
        fabdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { mCurrentFragment.scrollToPosition(mCurrentFragment.getwordDRealmResults()-1);}
        });
        fabup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { mCurrentFragment.scrollToPosition(0);
            }
        });
        bottomNavigationView = findViewById(R.id.bottom_navigation2);
        bottomMenu = bottomNavigationView.getMenu();
        // The group id is read before Finish is removed, so only Start shows at launch.
        groupId = bottomMenu.getItem(0).getGroupId(); bottomMenu.removeItem(R.id.finish);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Start enters practice mode. Finish clears flipped cards, asks for the
                        // section's result, shows the chart, which builds its message from
                        // getPracticeResult before prepareBoxes and shuffleWordD run, and then
                        // returns to the Start state.
                        switch (item.getItemId()) {
                            case R.id.start:
                                restoreFinishMenu();
                                break;
                            case R.id.finish:
                                RealmHelper.clearFlippeddAll();
                                RealmHelper.getPracticeResult(getCurrentFragment().getArguments().getInt("section_number"));
                                showDialog();
                                RealmHelper.prepareBoxes();
                                getCurrentFragment().shuffleWordD(); restoreStartMenu();
                                break;
                        }
                        // Returning true marks the tapped item as selected.
                        return true;
                    }
                });
    }
    @Override
    public void onPause() {
        // The speech engine is shut down on every pause and a new one is created in onResume, so
        // it only lives while the activity is in the foreground.
        if (myTTS != null) { myTTS.shutdown();}
        toolbar.dismissPopupMenus();
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        //restoring toggled expandAll item
        expandAll = menu.findItem(R.id.expand_all);expandAll.setChecked(rwExpandAll);
        // restoreFinishMenu reaches toolbar items by index. It runs here, once the menu exists, to
        // bring back an active practice session after recreation.
        if (isFlipEnabled){ restoreFinishMenu();}
        return true;
    }
    @Override
    public void onBackPressed() {
        // clear flipped states and practice results
        RealmHelper.clearFlippeddAll();RealmHelper.clearPracticeResultsAll();
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {/**handle action bar item clicks*/
        int id = item.getItemId();
        // Home only clears state here and then falls through to super.onOptionsItemSelected.
        if(id == android.R.id.home){
            RealmHelper.clearFlippeddAll();RealmHelper.clearPracticeResultsAll();
        }
        if (id == R.id.tts) { /*open tts settings*/
            Intent intent = new Intent();
            // This opens the system text-to-speech settings screen through its intent action
            // string.
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Clears practice results and rebuilds every page so each new fragment gets the toggled
        // side.
        if (id == R.id.swap_side) {// swap front and back sides
            showSideOneFront = !showSideOneFront;//toggle
            RealmHelper.clearPracticeResultsAll();
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
        // The checkable item is toggled by hand. Collapsing brings the bottom navigation back.
        // Expanding hides it, makes the pager swipeable, and then adjusts the list's bottom margin
        // for the space that frees up.
        if (id == R.id.expand_all) {
            if (item.isChecked()) {
                item.setChecked(false);
                rwExpandAll = false;
                mCurrentFragment.closeAll();RealmHelper.prepareBoxes();
                bottomNavigationView.setVisibility(View.VISIBLE);
                bottomnavigationVisibility = View.VISIBLE;
                mSectionsPagerAdapter.notifyDataSetChanged();
            } else {
                item.setChecked(true);
                rwExpandAll = true;
                mCurrentFragment.expandAll();
                mViewPager.setSwipeable(true);
                bottomNavigationView.setVisibility(View.GONE);
                bottomnavigationVisibility = View.GONE;
                mSectionsPagerAdapter.notifyDataSetChanged();
                mCurrentFragment.setBottomMarginRecyclerView();}
        }
        // Every item, handled or not, is passed on to super.
        return super.onOptionsItemSelected(item);
    }
    @Override protected void onDestroy() {
        if (myTTS != null) { myTTS.stop();myTTS.shutdown();}
        super.onDestroy();
    }
    @Override
    protected void onResume() {/**reopen the app after app is paused*/
        super.onResume();
        // The activity is its own OnInitListener, so onInit receives the engine's start-up status.
        myTTS = new TextToSpeech(this, this);
    }
    void displayToast(String chartDataAndTotal){
        Toast toast = Toast.makeText(this, chartDataAndTotal, Toast.LENGTH_SHORT); toast.show();
    }
    public WordsRecylceviewFragment getCurrentFragment() {
        return mCurrentFragment;
    }
    public FragmentStatePagerAdapter getFragmentStatePagerAdapter(){
        return mSectionsPagerAdapter;
    }
    //Finishing practice active session
    public void showDialog() {
        // The tag lookup finds a dialog the fragment manager restored after rotation, and in that
        // case no second dialog is created.
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        prevFreagment = (MyChartDialogFragment) fm.findFragmentByTag("chartDialog");
        if (prevFreagment == null) {
            int sectionNumber = getCurrentFragment().getArguments().getInt("section_number");
            // The message is the stack label and section number, a newline, then chart_message,
            // the result count and the words label.
            newFragment = MyChartDialogFragment.newInstance(getString(R.string.stack) + " " + sectionNumber +"\n" +getString(R.string.chart_message) + RealmHelper.getPracticeResult(sectionNumber)+getString(R.string.words));
            newFragment.DismissListener(closeListener);
            newFragment.show(ft, "chartDialog");
        }//if statement above solve the duplicate fragment after screen orientation
    }
    public void speak(String text) {
        // QUEUE_FLUSH drops whatever is still being spoken and starts the new text right away.
        if (myTTS != null) { myTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } else {Toast.makeText(this, getText(R.string.tts_error_msg), Toast.LENGTH_LONG).show();}
    }
    @Override
    public void onInit(int status) {
        // On success nothing more is needed, and only ERROR shows a message.
        if (status == TextToSpeech.SUCCESS) {
        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(this,getText(R.string.tts_error_msg),Toast.LENGTH_LONG).show(); }
    }
    public WordsRecylceviewFragment getmCurrentFragment() {
        return mCurrentFragment;
    }
    /*refresh the word counts in the tab titles*/
    public void updateTabTitles() {

        // Uses the same label format as getPageTitle: the stack label, the tab number i + 1 and
        // the count, so tab 0 with 12 words shows the stack label, 1, and ( 12 ) on a second line.
        TabLayout tabLayout = findViewById(R.id.tabs);
        int tabsCount = tabLayout.getTabCount();
        for (int i = 0; i < tabsCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(getString(R.string.stack) + " " + (i + 1) + "\n( " + RealmHelper.countWords(i + 1) + " )");
            }
        }
    }
    public void setTabsDisabled() {
        TabLayout tabStrip = findViewById(R.id.tabs);
        // Takes the TabLayout's first child as a LinearLayout holding one view per tab. It then
        // disables each tab except the current page, so the user cannot leave the page during
        // practice.
        LinearLayout tabsStripLL = (LinearLayout) tabStrip.getChildAt(0);
        for(int i = 0; i < tabsStripLL.getChildCount(); i++) {
            if (i != mCurrentFragmentPosition) {
                View v = tabsStripLL.getChildAt(i);
                v.setEnabled(false);
            }
        }
    }
    public void setTabsEnabled() {
        TabLayout tabStrip = findViewById(R.id.tabs);
        LinearLayout tabsStripLL = (LinearLayout) tabStrip.getChildAt(0);
        for(int i = 0; i < tabsStripLL.getChildCount(); i++) {
            View v = tabsStripLL.getChildAt(i);
            v.setEnabled(true);
        }
    }
    /**
     * Reverses restoreFinishMenu. Toolbar items 0 and 2 are addressed by their position in
     * menu_main2. Start is added with order 0 so it becomes item 0 before its icon is set, and the
     * final notify rebuilds the pages with isFlipEnabled false.
     */
    private void restoreStartMenu(){
        setTabsEnabled();
        //make viewpager swipeable
        mViewPager.setSwipeable(true);
        //Toolbar
        toolbar.getMenu().getItem(0).setEnabled(true);
        toolbar.getMenu().getItem(2).setVisible(true);
        toolbar.getMenu().getItem(2).setEnabled(true);
        //setting start in bottomNavigationView
        bottomMenu.removeItem(R.id.finish);
        bottomMenu.add(groupId, R.id.start,0,R.string.start_practice);
        bottomMenu.getItem(0).setIcon(android.R.drawable.ic_media_play);
        isFlipEnabled = false;
        //bottom navigation color
        bottomNavigationView.setBackgroundColor(coloNavBarBottom);
        mSectionsPagerAdapter.notifyDataSetChanged();
    }
    private void restoreFinishMenu(){
        setTabsDisabled();
        //make viewpager non swipeable
        mViewPager.setSwipeable(false);
        //Toolbar menu
        toolbar.getMenu().getItem(0).setEnabled(false);
        toolbar.getMenu().getItem(2).setEnabled(false);
        toolbar.getMenu().getItem(2).setVisible(false);
        //changing icon on bottomNavigationView
        bottomMenu.removeItem(R.id.start);
        bottomMenu.add(groupId, R.id.finish,0,R.string.finish);
        bottomMenu.getItem(0).setIcon(R.drawable.ic_done_white_24dp);
        // MULTIPLY tints the check icon with the theme's checkMarkColor.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(checkMarkColor, PorterDuff.Mode.MULTIPLY);
        bottomMenu.getItem(0).getIcon().setColorFilter(colorFilter);
        //bottom navigation color
        bottomNavigationView.setBackgroundColor(coloNavBarBottomFinish);
        isFlipEnabled = true;
        mSectionsPagerAdapter.notifyDataSetChanged();

    }
    // this is for SectionsPagerAdapter override settings
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {super(fm);}
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return WordsRecylceviewFragment.newInstance(position + 1,rwExpandAll,showSideOneFront,isFlipEnabled);
        }
        // keep references to the first two instantiated fragments
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state instead of calling
            // getItem. Only positions 0 and 1 are kept in fields.
            Fragment returnedFragment = (Fragment) super.instantiateItem(container, position);
            switch (position){
                case 0: m1stFragment = (WordsRecylceviewFragment) returnedFragment;
                    break;
                case 1: m2ndFragment = (WordsRecylceviewFragment) returnedFragment;
                    break;
            }
            return returnedFragment;
        }
        @Override// track current fragment instance and position
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls setPrimaryItem often, and the fields only change when a different
            // fragment becomes primary.
            if (mCurrentFragment != object) {
                mCurrentFragment = (WordsRecylceviewFragment) object;
                mCurrentFragmentPosition = position;
            }
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                // Positions 0 to 2 cover every page that getCount allows, so the null return is
                // only reached outside that range.
                case 0: return getString(R.string.stack) + " 1\n( " + RealmHelper.countWords(position + 1) + " )";
                case 1: return getString(R.string.stack) + " 2\n( " + RealmHelper.countWords(position + 1) + " )";
                case 2: return getString(R.string.stack) + " 3\n( " + RealmHelper.countWords(position + 1) + " )";
            }
            return null;
        }
        @Override public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
        // recreate all pages on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which
            // is how flag changes reach them.
            return POSITION_NONE;
        }
    }
    /** saving state of views: selected tab, expand mode, bottom navigation visibility, flip mode, shown side */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is killed and restarted.
        outState.putInt("mCurrentFragmentPosition", mCurrentFragmentPosition);
        outState.putBoolean("rwExpandAll", rwExpandAll);
        // Stores the view's actual visibility rather than the bottomnavigationVisibility field.
        outState.putInt("bottomnavigationVisibility",bottomNavigationView.getVisibility());
        outState.putBoolean("isFlipEnabled",isFlipEnabled);
        outState.putBoolean("showSideOneFront",showSideOneFront);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentFragmentPosition = savedInstanceState.getInt("mCurrentFragmentPosition");
        // getItem builds a new fragment that is not attached to the pager. setPrimaryItem replaces
        // it once the pager picks its primary page.
        mCurrentFragment = (WordsRecylceviewFragment) mSectionsPagerAdapter.getItem(mCurrentFragmentPosition);
        rwExpandAll = savedInstanceState.getBoolean("rwExpandAll");
        bottomnavigationVisibility = savedInstanceState.getInt("bottomnavigationVisibility");
        bottomNavigationView.setVisibility(bottomnavigationVisibility);
        // isFlipEnabled and rwExpandAll restored here are read by onCreateOptionsMenu and getItem
        // when the menu and pages are built.
        isFlipEnabled = savedInstanceState.getBoolean("isFlipEnabled");
        showSideOneFront = savedInstanceState.getBoolean("showSideOneFront");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The write code continues a chart save and the read code a chart share. newFragment is
            // only set by showDialog, so nothing runs if no dialog was shown in this instance.
            case MyChartDialogFragment.REQUEST_WRITE_STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (newFragment != null) {
                        newFragment.saveChart();
                    }
                    // permission granted and now can proceed
                } else {
                    // The toast tells the user that saving the chart needs the storage permission.
                    Toast.makeText(getBaseContext().getApplicationContext(), R.string.permission_required_save, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MyChartDialogFragment.REQUEST_READ_STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (newFragment != null) {
                        newFragment.shareChart();
                    }
                    // permission granted and now can proceed
                } else {
                    Toast.makeText(getBaseContext().getApplicationContext(), R.string.permission_required_share, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    private void getColorRefs(){
        // One TypedValue is reused, so each result is copied into its field right after its own
        // resolveAttribute call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();getTheme().resolveAttribute(R.attr.coloNavBarBottom, typedValue, true);coloNavBarBottom = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorAccentLight, typedValue, true);colorAccent = typedValue.data;
        getTheme().resolveAttribute(R.attr.coloNavBarBottomFinish, typedValue, true);coloNavBarBottomFinish = typedValue.data;
        getTheme().resolveAttribute(R.attr.checkMarkColor, typedValue, true);checkMarkColor = typedValue.data;
    }
}
