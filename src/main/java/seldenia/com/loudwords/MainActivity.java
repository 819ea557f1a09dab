/*
 * Runs the main screen of a word-list app that keeps its data in Realm: it shows the active
 * workbook's words in a RecyclerView, offers search, A–Z sorting, printing, CSV import and export,
 * and workbook dialogs, and switches the toolbar between a normal menu and a multi-selection
 * action mode. Selection state is shared through the static selectionList and isInActionMode, and
 * is mirrored into Realm through RealmHelper.setSelected and clearSelected. prepareToolbar enters
 * action mode and clearActionMode leaves it. Every dialog opened through showDialog ends in
 * clearActionMode, which reloads the active workbook, title, menu, search and drawer. Dataset
 * changes rebuild wordDRealmResults and install a new WordDAdapter.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;
import seldenia.com.loudwords.model.Workbook;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Adapter over wordDRealmResults; it is replaced, not refilled, whenever changeDataset runs.
     */
    public WordDAdapter Dadapter;
    /**
     * Static, so the selection and the mode flag below keep their values across re-creation of
     * this activity while the process lives, and can be read without an instance. They hold the
     * IDs of the selected words.
     */
    public static ArrayList<String> selectionList = new ArrayList<>();
    public static boolean isInActionMode = false;
    /**
     * Row background colour resolved from the theme attribute rwBackground in getColorRefs, before
     * the layout is inflated.
     */
    public int rwBg;

    /**
     * Words of the active workbook, sorted by mlanguage2 when sorted is set. Scrolling, printing
     * and CSV export all use this list, so they follow the current sort order.
     */
    private RealmResults<WordD> wordDRealmResults;
    /**
     * Set just before a workbook dialog opens and exposed through getWorkbooks; which workbooks it
     * holds depends on the menu branch that filled it.
     */
    private RealmResults<Workbook> workbooks;
    private Realm realm;
    private Toolbar toolbar;

    private FilePickerDialog dialog;
    private File file;
    /**
     * Absolute paths picked in the file dialog; ReadCsv reads only its first entry.
     */
    private ArrayList<String> selectedFile;
    private int selectionCounter;
    private SearchView searchView;
    private MenuItem searchItem;
    Drawable customDivider;
    /**
     * Cached active workbook, refreshed from RealmHelper in setActivityTitle, clearActionMode and
     * changeDataset because dialogs can change which workbook is active.
     */
    private Workbook activeWorkbook;
    private boolean isNightModeSet;

    SharedPreferences spref;
    DrawerLayout drawer;
    private RecyclerView rvwords;
    private LinearLayoutManager mLinearLayoutManager;

    private LinearLayout fabLayout;
    private LinearLayout fabLayout1;
    private LinearLayout fabLayout2;
    private LinearLayout fabLayout3;
    private FloatingActionButton fab;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionButton fabup;
    private FloatingActionButton fabdown;
    private View fabBGLayout;
    boolean isFABOpen = false;
    private int mScrollY;

    /**
     * Request codes passed to requestPermissions; only the write code is handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_STORAGE_REQUEST_CODE = 115;
    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 114;


    /**
     * The read and write checks below are used together by requestAppPermissions, and the write
     * check alone gates requestShareCSV.
     */
    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onBackPressed() {

        // Back is consumed in priority order: leave action mode, then close the FAB menu (closing
        // the drawer too), then close the drawer, and only otherwise finish through the default
        // handler.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(isInActionMode){
            clearActionMode();
        } else if (isFABOpen) {
            closeFABMenu();
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isInActionMode){
            // Action mode is rebuilt here too, because isInActionMode is static or restored from
            // the saved state and can already be true when the menu is recreated. Items are
            // inflated straight into the toolbar's menu.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_action_mode);

            updateViewCounter();
            // A count of zero workbooks other than the active one means there is no target to copy
            // to, so the action-mode item at index 2 is greyed out. Example: with one workbook the
            // query returns 0 items and the item is disabled.
            if(realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll().size() == 0){
                setMenuItemDesabled(toolbar.getMenu().getItem(2));
            }

            fabLayout.setVisibility(View.GONE);

            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearActionMode();
                }
            });

        }else{
            // Normal mode: search must be attached again after every inflation, index 4 is
            // coloured by sort state, and index 0 is enabled only when at least one other workbook
            // exists.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            addSearch();
            setIconColor(toolbar.getMenu().getItem(4));
            MenuItem item = toolbar.getMenu().getItem(0);
            if(realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll().size()==0){
                if(item.isEnabled()) {
                    setMenuItemDesabled(item);
                }
            }else{
                if(!item.isEnabled()){
                    setMenuItemEnabled(item);
                }
            }
        }
        return true;
    }


    /**
     * Opening the overflow menu closes the FAB menu first, so the two never overlap.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (isFABOpen) {
            closeFABMenu();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch refreshes workbooks before opening its dialog. Rename and delete see every
        // workbook, while change and copy see all but the active one.
        if (item.getItemId()==R.id.rename_workbook) {
           workbooks = realm.where(Workbook.class).findAll();
            showDialog("RenameWorkbook",null);
        }

        if (item.getItemId()==R.id.delete_workbook) {
            workbooks = realm.where(Workbook.class).findAll();
            showDialog("DeleteWorkbook",null);
        }

        if (item.getItemId()==R.id.change_workbook) {
            workbooks = realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll();
            showDialog("ChangeWorkbook",null);
        }

        // The selected IDs go to the copy dialog; afterwards the dialog's close listener runs
        // clearActionMode.
        if (item.getItemId()==R.id.copy_move) {
            workbooks = realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll();
            showDialog("CopyToWorkbook",selectionList);
            Dadapter.notifyDataSetChanged();
        }

        if (item.getItemId()==R.id.print_workbook) {
            printWorkbook();
        }

        if (item.getItemId()==R.id.csv){
            requestShareCSV();
        }

        // Edit acts only when exactly one word is selected; updateViewCounter hides index 0 of the
        // action menu for any other count.
        if (item.getItemId()==R.id.item_edit){
            if(selectionList.size() == 1) {
                showDialog("Edit", selectionList);
            }
        }

        // The flag is cleared before deleting, then clearActionMode rebuilds the normal menu and
        // empties selectionList and the Realm selection marks.
        if (item.getItemId()==R.id.item_delete){
            isInActionMode = false;
            RealmHelper.deleteItemRealmDatabase(selectionList);
            Dadapter.notifyDataSetChanged();
            clearActionMode();
        }

        // Toggles the sort flag, saves it on the workbook in Realm, rebuilds the list and
        // recolours the icon. Example: false becomes true, the words are reloaded sorted by
        // mlanguage2, and the icon's grey filter is removed.
        if (item.getItemId()==R.id.az_order){
            sorted = !sorted;
            RealmHelper.setWorkbookSorted(activeWorkbook.getID(),sorted);
            changeDataset();
            setIconColor(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_REQUEST_CODE:
                // Only the first result is checked. On a grant the export goes ahead; otherwise a
                // message explains that the permission is needed to share.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareCSV();
                } else {
                    Toast.makeText(this, R.string.permission_required_share, Toast.LENGTH_SHORT).show();
                }
                break;
            // The file picker asks for read access with its own code and is shown once it is granted.
            case FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (dialog!=null)
                    {
                        //Show dialog if the read permission has been granted.
                        dialog.show();
                    }
                }
                else {
                    //Permission has not been granted. Notify the user.
                    Toast.makeText(this,R.string.filepicker_msg,Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Enters action mode only once: it swaps in the action menu, hides the FABs and makes the
     * toolbar's navigation button exit action mode instead of opening the drawer.
     */
    public void prepareToolbar() {

        if (!isInActionMode) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_action_mode);
            // Same no-other-workbook test as in onCreateOptionsMenu, disabling action item index
            // 2.
            if (realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll().size() == 0) {
                setMenuItemDesabled(toolbar.getMenu().getItem(2));
            }
            // Set after the menu is built, so later calls within the same action mode skip this
            // block.
            isInActionMode = true;
            fabLayout.setVisibility(View.GONE);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearActionMode();
                }
            });
        }
    }

    /**
     * Toggles one word in the selection by its ID, keeping selectionList and the Realm selected
     * flag in step, then updates the count title and scrolls to the word.
     */
    public void prepareSelection(String uid) {

        // The position is looked up before the toggle so the list can scroll back to the tapped
        // word afterwards.
        int index = wordDRealmResults.indexOf(realm.where(WordD.class).equalTo("ID",uid).findFirst());

        // Toggle the selection state of the word
        if (!selectionList.contains(uid)) {
            // Example: with selection ["a"], tapping "a" again removes it; the list becomes empty
            // and action mode ends.
            selectionList.add(uid);
            RealmHelper.setSelected(uid);
        } else {
            selectionList.remove(uid);
            RealmHelper.clearSelected(uid);
        }

        if(selectionList.isEmpty() && isInActionMode){
            clearActionMode();
        }

        updateViewCounter();
        // Runs after clearActionMode may have rebuilt the menu, keeping the tapped row in view.
        mLinearLayoutManager.scrollToPosition(index);
    }

    /**
     * Leaves action mode and rebuilds everything that may have changed meanwhile: the active
     * workbook, title, main menu, search view, drawer toggle, FAB visibility and selection state.
     */
    public void clearActionMode(){
        isInActionMode = false;
        // Index 2 is re-enabled before the menu is cleared, so its icon filter does not linger on
        // the shared drawable.
        MenuItem item = toolbar.getMenu().getItem(2);
        if(!item.isEnabled()) {
            setMenuItemEnabled(item);
        }
        toolbar.getMenu().clear();

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // A dialog that has just closed may have switched, renamed or deleted the workbook, so the
        // workbook and title are read again.
        activeWorkbook = RealmHelper.getActiveWorkbook();
        setActivityTitle();
        toolbar.inflateMenu(R.menu.menu_main);
        setIconColor(toolbar.getMenu().getItem(4));
        addSearch();

        // Index 0 of the fresh main menu is enabled only when another workbook exists, as in
        // onCreateOptionsMenu.
        item = toolbar.getMenu().getItem(0);
        if(realm.where(Workbook.class).notEqualTo("ID", activeWorkbook.getID()).findAll().size()==0){
            if(item.isEnabled()) {
                setMenuItemDesabled(item);
            }
        }else{
            if(!item.isEnabled()){
                setMenuItemEnabled(item);
            }
        }

        // Recreating the drawer toggle gives the toolbar's navigation button back to the drawer
        // after action mode redirected it.
        setDrawerMenu();

        fabLayout.setVisibility(View.VISIBLE);
        // Both the Realm selected marks and the in-memory ID list are cleared, so the two stay
        // consistent.
        RealmHelper.clearSelectedAll();
        selectionList.clear();

    }

    /**
     * Attached to every dialog from showDialog, so any dismissal resets action mode and refreshes
     * the screen.
     */
    private MyDialogCloseListener closeListener = new MyDialogCloseListener() {
        @Override
        public void handleDialogClose(DialogInterface dialog) {
            clearActionMode();
        }
    };

    /**
     * Opens MyDialogFragment for the named task with an optional list of word IDs, allowing only
     * one dialog tagged "dialog" at a time.
     */
    public void showDialog(String task, ArrayList<String> selectionList) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction dialog = fm.beginTransaction();

        // An earlier dialog still registered under the same tag is removed in the same
        // transaction.
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev!=null){
            dialog.remove(prev);
        }
        // Placing the transaction on the back stack lets Back pop the dialog like any other
        // fragment step.
        dialog.addToBackStack(null);

        DialogFragment wordDialogFragment = MyDialogFragment.newInstance(task,selectionList);
        // show commits the transaction; the close listener is attached right after.
        wordDialogFragment.show(dialog,"dialog");
        ((MyDialogFragment) wordDialogFragment).DismissListener(closeListener);
    }



    /**
     * Builds the screen in a fixed order: theme, layout, drawer, FABs, file picker, Realm and
     * title, list with adapter, bottom navigation, then any text shared in with the launching
     * intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getNightModeState may pass the dark theme to themeUtils first, and all theme work
        // happens before super.onCreate and setContentView so the layout inflates with it;
        // getColorRefs reads rwBackground from that theme.
        getNightModeState();
        themeUtils.onActivityCreateSetTheme(this);
        getColorRefs();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer needs the toolbar, so this follows setSupportActionBar.
        setDrawerMenu();

        selectedFile = new ArrayList<>();

        fabLayout=findViewById(R.id.fabLayout);
        fabLayout1=findViewById(R.id.fabLayout1);
        fabLayout2=findViewById(R.id.fabLayout2);
        fabLayout3=findViewById(R.id.fabLayout3);
        fab = findViewById(R.id.fab);
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab3 = findViewById(R.id.fab3);
        fabup = findViewById(R.id.fab_up);
        fabdown = findViewById(R.id.fab_down);
        fabBGLayout=findViewById(R.id.fabBGLayout);

        // The main FAB leaves action mode if needed, then toggles the sub-menu according to
        // isFABOpen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInActionMode){
                    clearActionMode();
                }
                if(!isFABOpen){
                    showFABMenu();
                }else{
                    closeFABMenu();
                }
            }
        });

        fab3.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFABMenu();
                showDialog("Add", null);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFABMenu();
                showDialog("AddWorkbook", null);
            }
        });

        // Opens the CSV file picker; the picker itself asks for read access, as handled in
        // onRequestPermissionsResult.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFABMenu();
                dialog.show();
                Toast.makeText(MainActivity.this,R.string.csv_info,Toast.LENGTH_LONG).show();
            }
        });

        // The jump buttons scroll to the last and first rows of the current list.
        fabdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutManager.scrollToPosition(wordDRealmResults.size() -1 );
            }
        });

        fabup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutManager.scrollToPosition( 0 );
            }
        });

        fabBGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFABMenu();
            }
        });

        //Create a new properties object
        DialogProperties properties = new DialogProperties();
        //Instantiate FilePickerDialog with Context and DialogProperties.
        dialog = new FilePickerDialog(MainActivity.this,properties);
        // The properties object is filled after construction, so setProperties below is needed for
        // the picker to see single selection, the csv filter and external storage as root.
        dialog.setTitle(R.string.select_file);
        dialog.setPositiveBtnName(getString(R.string.select));
        dialog.setNegativeBtnName(getString(R.string.cancel));

        //Allow selecting a single file only
        properties.selection_mode = DialogConfigs.SINGLE_MODE;

        //Set extensions for file inside selector
        properties.extensions = new String[]{"csv"};
        //Set start root for the selector
        properties.root = Environment.getExternalStorageDirectory();
        //Set start offset for the selector
        properties.offset = Environment.getExternalStorageDirectory();

        dialog.setProperties(properties);

        // Each picked path is stored as an absolute path and the import runs from the first entry
        // of selectedFile.
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                selectedFile.clear();

                for (String path : files) {
                    File file = new File(path);
                    selectedFile.add(file.getAbsolutePath());
                    ReadCsv(selectedFile);
                }
            }
        });

        // Realm is opened before setActivityTitle, which reads and may create the active workbook,
        // and is closed in onDestroy.
        realm =  Realm.getDefaultInstance();
        setActivityTitle();
        // setActivityTitle has already ensured a workbook exists, so the stored sort flag is read
        // here.
        if(activeWorkbook != null){
            sorted = activeWorkbook.isSorted();
        }


        rvwords = findViewById(R.id.rvWords);
        rvwords.setBackgroundColor(rwBg);
        mLinearLayoutManager = new LinearLayoutManager(this);
        rvwords.setLayoutManager(mLinearLayoutManager);
        // While scrolling down the down-jump button shows, and while scrolling up the up-jump
        // button shows, with the main FAB hidden either way.
        rvwords.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    fab.hide();
                    fabdown.show();
                }
                if (dy < 0) {
                    fab.hide();
                    fabup.show();
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // At rest the main FAB returns and both jump buttons hide; when a drag starts both
                // hide, and onScrolled then shows the one matching the direction.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                    fabdown.hide();
                    fabup.hide();
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fabdown.hide();
                    fabup.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The divider drawable comes from the theme attribute customDivider, so it follows the
        // light or dark theme.
        getDrawableRefs();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(customDivider);
        rvwords.addItemDecoration(dividerItemDecoration);
        // The initial list uses the same sorted or unsorted query as changeDataset.
        if(sorted){
            wordDRealmResults = RealmHelper.getActiveWorkbook().getWords().where().findAllSorted("mlanguage2");
        }else{
            wordDRealmResults = RealmHelper.getActiveWorkbook().getWords().where().findAll();
        }

        Dadapter = new WordDAdapter(this, wordDRealmResults);
        rvwords.setAdapter(Dadapter);

        // Prepare bottom navigation bar
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // Any bottom navigation tap ends action mode, then either asks for words when the workbook
        // is empty or opens Main2Activity with the current title as extra "ActivityLabel".
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                clearActionMode();
                if(activeWorkbook.getWords().isEmpty()){
                    Toast.makeText(MainActivity.this, getString(R.string.add_word_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent2 = new Intent(MainActivity.this, Main2Activity.class);
                    intent2.putExtra("ActivityLabel",getTitle());
                    startActivity(intent2);
                }
                return true;
            }
        });

        // Text shared in through the launching intent is checked last, after Realm and the list
        // are set up.
        RealmHelper rateHelper = new RealmHelper(this);
        rateHelper.startRateMonitor();
        processCopiedText();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes any open toolbar popup so it does not stay attached to the paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        toolbar.dismissPopupMenus();
    }

    /**
     * Closes the Realm instance opened in onCreate; the results held here cannot be used
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Only changes the toolbar in action mode. Example: with two words selected, index 0 is hidden
     * and the title becomes "2" followed by the word_selected string.
     */
    private void updateViewCounter(){

        selectionCounter = selectionList.size();

        if(isInActionMode){

            if (selectionCounter == 1){
                toolbar.getMenu().getItem(0).setVisible(true);
            }else{
                toolbar.getMenu().getItem(0).setVisible(false);
            }

            toolbar.setTitle(selectionCounter + getString(R.string.word_selected));
        }
    }

    /**
     * Shows the three sub-buttons and slides them up by increasing offsets so they stack above the
     * main FAB, which turns by 225 degrees.
     */
    private void showFABMenu(){
        isFABOpen=true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);
        // Rotations are relative, so the angle returns to its start only while show and close
        // alternate, which the isFABOpen checks keep.
        fab.animate().rotationBy(225);
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_145));
    }

    /**
     * Slides the sub-buttons back down and hides them only when the animation ends.
     */
    private void closeFABMenu(){
        isFABOpen=false;
        fabBGLayout.setVisibility(View.GONE);
        fab.animate().rotationBy(-225);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        // A ViewPropertyAnimator keeps its listener for later animations of that view, so this end
        // callback also fires after showFABMenu's animation of fabLayout3.
        fabLayout3.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Checking the flag stops a menu reopened during or after the close animation from
                // being hidden.
                if(!isFABOpen){
                    fabLayout1.setVisibility(View.GONE);
                    fabLayout2.setVisibility(View.GONE);
                    fabLayout3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Parses the first path in files as CSV and saves the rows to Realm through
     * RealmHelper.saveCsv.
     */
    private void ReadCsv(ArrayList<String> files) {
        try {
            InputStream inputStream = new FileInputStream(files.get(0));
            CSVReader csvReader = new CSVReader(inputStream);
            List<String[]> csv = csvReader.read();
            RealmHelper.saveCsv(this,csv);
        } catch (FileNotFoundException e) {
            // A missing file is rethrown unchecked, so it leaves the picker callback.
            throw new RuntimeException("Error while closing input stream: " + e);
        }
    }

    /**
     * Must run after every inflation of menu_main, because the SearchView belongs to the newly
     * inflated action_search item.
     */
    private void addSearch(){
        searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView  = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(true);

        // Expanding search hides index 4 and the FABs; collapsing restores them and filters with
        // an empty query.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                toolbar.getMenu().getItem(4).setVisible(true);
                fabLayout.setVisibility(View.VISIBLE);
                Dadapter.filterResults("", sorted);
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                toolbar.getMenu().getItem(4).setVisible(false);
                fabLayout.setVisibility(View.GONE);
                return true;
            }
        });


        // Filtering follows every keystroke as well as submission, using the current sort flag.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Dadapter.filterResults(query, sorted);
                // Returning false leaves SearchView's default handling of the query in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Dadapter.filterResults(newText, sorted);
                return false;
            }
        });
    }

    /**
     * Sets the title from the active workbook; with none, it saves a workbook named from
     * R.string.Wb_1 and calls itself again, which ends only once getActiveWorkbook then returns
     * non-null.
     */
    private void setActivityTitle(){
        activeWorkbook = RealmHelper.getActiveWorkbook();
        if(activeWorkbook != null) {
            setTitle(activeWorkbook.getName());
        }else{
            RealmHelper.saveWorkbook(getString(R.string.Wb_1));
            setActivityTitle();
        }
    }

    /**
     * Returns the list last prepared in onOptionsItemSelected, which is null until a workbook menu
     * item has been chosen.
     */
    public RealmResults<Workbook> getWorkbooks(){
        return workbooks;
    }


    /**
     * Reloads the active workbook and its stored sort flag, then rebuilds the query to match.
     */
    public void changeDataset(){
        activeWorkbook = RealmHelper.getActiveWorkbook();
        sorted = activeWorkbook.isSorted();

        if(sorted){
            wordDRealmResults = activeWorkbook.getWords().where().findAllSorted("mlanguage2");
        }else{
            wordDRealmResults = activeWorkbook.getWords().where().findAll();
        }

        // A new adapter is installed rather than refreshing the old one, so Dadapter always wraps
        // the current results.
        Dadapter = new WordDAdapter(this, wordDRealmResults);
        rvwords.setAdapter(Dadapter);
    }

    /**
     * Handles drawer items by opening external pages, the store listing or a share chooser, then
     * always closes the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String packageName = getPackageName();
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.tutorial:
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.video_url)));
                startActivity(web);
                break;
            // The market scheme opens a store app; if no activity handles it, the web listing for
            // the same package is used. Either way the app is marked as rated.
            case R.id.rate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                RealmHelper.setRated();
                break;
            case R.id.about:
                Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.seldenia)));
                startActivity(website);
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
                        + "\nhttps://play.google.com/store/apps/details?id=" + packageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        getResources().getText(R.string.send_to)));
                break;
        }
        // Runs for every item, including any not matched above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Connects the drawer to the toolbar and wires the header's night-mode button.
     */
    private void setDrawerMenu(){

        drawer = findViewById(R.id.drawer_layout);
        // Built with the toolbar, the toggle takes over the toolbar's navigation click, undoing
        // the exit handler that prepareToolbar set.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The night button flips and stores the flag before passing the matching theme to
        // themeUtils.changeToTheme.
        ImageView navNightButton = navigationView.getHeaderView(0).findViewById(R.id.nightMode);
        navNightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleNightMode();
                saveNightModeState();
                themeUtils.changeToTheme(MainActivity.this, isNightModeSet ? themeUtils.Dark : themeUtils.Light);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Sends the current word list, in its current order, to the system print service under the
     * app's name followed by " Document".
     */
    private void printWorkbook() {
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        String jobName = this.getString(R.string.app_name) + " Document";

        printManager.print(jobName, new MyPrintDocumentAdapter(this,wordDRealmResults), null);
    }

    /**
     * Exports directly when write access is held; otherwise asks for it, and
     * onRequestPermissionsResult continues the export on grant.
     */
    public void requestShareCSV() {
        if (!hasWritePermissions()) {
            requestAppPermissions(REQUEST_WRITE_STORAGE_REQUEST_CODE);
        } else {
            shareCSV();
        }
    }


    /**
     * Writes the current words as a three-column CSV named after the workbook in the external
     * storage root, then offers it through a FileProvider share chooser.
     */
    public void shareCSV() {
        File filelocation = new File(Environment.getExternalStorageDirectory() + File.separator + activeWorkbook.getName() + ".csv");
        String[] data = new String[wordDRealmResults.size()];
        for (int i=0; i<wordDRealmResults.size(); i++){
            // Every field is quoted and inner quotes are doubled. Example: He said "hi" becomes
            // "He said ""hi""".
            data[i] =  "\"" + wordDRealmResults.get(i).getMlanguage1().replace("\"", "\"\"") + "\"," + "\"" + wordDRealmResults.get(i).getMlanguage2().replace("\"", "\"\"") + "\"," + "\"" + wordDRealmResults.get(i).getMSampleSentence().replace("\"", "\"\"") +"\"";
        }
        try {
            FileOutputStream fos = new FileOutputStream(filelocation);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
            for (String element : data) {
                writer.write(element);
                writer.newLine();
            }
            writer.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.csv_share, Toast.LENGTH_SHORT).show();
            return;
        }
        // On a write failure the method has already returned with a message, so sharing starts
        // only after the file is complete.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that authority, and that case is caught below.
            Uri contentUri = FileProvider.getUriForFile(this,
                    getString(R.string.file_provider_authority), filelocation);

            share.putExtra(Intent.EXTRA_SUBJECT, "Loudwords_workbook.csv");
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(share, "Share workbook"));
        }catch(IllegalArgumentException e){
            Log.e("File Selector", "The selected file can't be shared");
            Toast.makeText(this, R.string.csv_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grey tint means unsorted, a plain icon means sorted; callers must update sorted first.
     */
    private void setIconColor(MenuItem item){
        if(!sorted){
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            item.getIcon().setColorFilter(filter);
        }else{
            item.getIcon().clearColorFilter();
        }
    }

    /**
     * Disables the item and greys its icon; items without an icon are only disabled.
     */
    private void setMenuItemDesabled (MenuItem item){
        item.setEnabled(false);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        if (item.getIcon()!= null) {
            item.getIcon().setColorFilter(filter);
        }
    }

    private void setMenuItemEnabled (MenuItem item){
        item.setEnabled(true);
        if (item.getIcon()!= null) {
            item.getIcon().clearColorFilter();
        }
    }

    /**
     * Saves the mode flag, sort flag and count; onRestoreInstanceState reads them back after
     * onCreate has already built the list.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("ActionMode", isInActionMode);
        savedInstanceState.putBoolean("sorted", sorted);
        savedInstanceState.putInt("Counter", selectionCounter);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        isInActionMode = savedInstanceState.getBoolean("ActionMode");
        selectionCounter = savedInstanceState.getInt("Counter");
        sorted = savedInstanceState.getBoolean("sorted");
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Asks for both storage permissions under the given code, with the answer arriving in
     * onRequestPermissionsResult.
     */
    private void requestAppPermissions( int requestCode) {
        // Below API 21 no request is made, and none is made when both permissions are already
        // held.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        } else if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }
        ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                requestCode);
    }

    /**
     * Used when the activity receives a new intent instead of being created again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets processCopiedText read the new text instead of that
        // from the launching intent.
        setIntent(intent);
        processCopiedText();
    }

    /**
     * Text arriving as EXTRA_PROCESS_TEXT opens the add dialog for copied text; other intents do
     * nothing.
     */
    private void processCopiedText (){
        if (getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT) != null) {
            showDialog("AddCopiedText", null);
        }
    }

    /**
     * Mirrors the active workbook's sort flag and is read by searching, icon tinting and the saved
     * state.
     */
    private boolean sorted = false;

    /**
     * Resolves the theme attribute to its raw colour value, so it depends on the theme already
     * being applied.
     */
    private void getColorRefs(){
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.rwBackground, typedValue, true);
        rwBg = typedValue.data;
    }

    /**
     * Looks up the drawable resource behind the customDivider attribute and recycles the
     * TypedArray as required once the value is read.
     */
    private void getDrawableRefs(){

        TypedArray a = getTheme().obtainStyledAttributes(new int[] {R.attr.customDivider});
        int attrResourceId = a.getResourceId(0,0);
        customDivider = getResources().getDrawable(attrResourceId);
        a.recycle();
    }

    /**
     * commit writes synchronously, so the flag is stored before the theme change that follows it.
     */
    private void saveNightModeState() {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isNightModeSet", isNightModeSet);
        editor.commit();
    }

    /**
     * Without a stored key the flag keeps its default of false and the light theme applies; true
     * passes the dark theme to themeUtils.
     */
    private void getNightModeState() {
        spref = PreferenceManager.getDefaultSharedPreferences(this);
        if (spref.contains("isNightModeSet")) {
            isNightModeSet = spref.getBoolean("isNightModeSet", false);
        }
        if(isNightModeSet){
            themeUtils.setTheme(themeUtils.Dark);
        }
    }

    /**
     * Flips only the in-memory flag; saveNightModeState persists it.
     */
    private void toggleNightMode(){
        isNightModeSet = !isNightModeSet;
    }

}
