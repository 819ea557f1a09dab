/*
 * Shows a pie chart of every stored PracticeResult in a dialog that can only be closed with its
 * close button, with one slice per record sized by its wordDCounted value. The centre text comes
 * from newInstance. Theme colours are resolved in onCreate so onCreateView can use them to style
 * the chart. The toolbar menu either saves the chart to the gallery or shares it as a JPEG with a
 * caption drawn on it, and each first checks storage permissions. On dismissal it notifies the
 * close listener and scrolls the current word list to the top. It may then open a rating dialog,
 * advances the RealmHelper counter, and deletes the temporary share image.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.PracticeResult;
import seldenia.com.loudwords.model.RealmHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.realm.implementation.RealmPieDataSet;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class MyChartDialogFragment extends DialogFragment {
    private PieChart mChart;
    /**
     * Slice colours resolved from theme attributes in setData, slice i uses colors[i % 3].
     */
    int red, green, neutral;
    private Realm realm;
    /**
     * Digit count of the result total, set in setData and used to size the last centre-text span.
     */
    private int resultSizeLenght;
    FragmentManager fm;
    int inputText, chartCenterColor, hintTextColor;
    private int colorAccent;
    public int colorPrimaryLight;
    public int colorPrimary;
    WordsRecylceviewFragment mCurrentFragment;
    /**
     * Temporary JPEG written by shareChart, kept so the receiving app can read it, deleted on the
     * next share or on dismiss.
     */
    private File file;
    private String fileName;

    /**
     * Request codes passed to ActivityCompat.requestPermissions, so the result arrives in the host
     * activity's permission callback with one of these values.
     */
    static final int REQUEST_READ_STORAGE_REQUEST_CODE = 113;
    static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 112;

    /**
     * Shared scratch value for theme lookups; each resolveAttribute overwrites it, so its data is
     * copied out right after every call.
     */
    TypedValue outValue = new TypedValue();


    private MyDialogCloseListener closeListener;
    /**
     * Static, so the text read in onCreate is shared by all instances of this dialog.
     */
    private static String mChartCenterText;



    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getContext(),
                READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getContext(),
                WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED);
    }

    /**
     * Opens the default Realm as soon as the fragment object is built, before any lifecycle
     * callback.
     */
    public MyChartDialogFragment() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Stores the centre text in the arguments bundle so it survives the fragment being recreated,
     * and onCreate reads it back from there.
     */
    static MyChartDialogFragment newInstance(String chartCenterText) {

        MyChartDialogFragment chartDialog = new MyChartDialogFragment();

        Bundle args = new Bundle();
        args.putString("mChartCenterText", chartCenterText);
        chartDialog.setArguments(args);

        return chartDialog;
    }



    /**
     * Registers the callback told about dismissal; it is also handed on to the rating dialog in
     * askForRate.
     */
    public void DismissListener(MyDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since setData and the centre text read these colours.
        getColorRefs();

        mChartCenterText = getArguments().getString("mChartCenterText");
        // Assumes the host is Main2Activity; the captured fragment is scrolled in onDismiss.
        mCurrentFragment = ((Main2Activity)getActivity()).getmCurrentFragment();
        fm = getActivity().getSupportFragmentManager();
        // Keeps this instance, and its chart state and temp file, across configuration changes
        // instead of recreating it.
        this.setRetainInstance(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Back press and outside taps are ignored, so the close button is the only path to
        // onDismiss.
        this.setCancelable(false);

        View v = inflater.inflate(R.layout.chart, container, false);
        Toolbar chartToolbar = v.findViewById(R.id.my_toolbar);
        TextView actionBarTitle = v.findViewById(R.id.title);

        chartToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.save:
                        requestSaveChart();
                        break;
                    case R.id.share:
                        requestShareChart();
                        break;
                    default:
                        break;
                }
                // Returning false reports the item as unhandled even after acting on it.
                return false;
            }
        });

        chartToolbar.inflateMenu(R.menu.menu_chart);
        actionBarTitle.setText(getString(R.string.practice_result));




        TextView closeButton = v.findViewById(R.id.button_close);
        mChart = v.findViewById(R.id.chart);
        setup(mChart);
        Legend l = mChart.getLegend();
        l.setEnabled(false);


        mChart.setDrawEntryLabels(false);

        // Needs mChart from the layout and the colours from onCreate; builds the data and starts
        // the animation.
        setData();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i("chartdialogdismiss", "ondismisscalled");
        super.onDismiss(dialog);
        // The listener receives null rather than the DialogInterface.
        if (closeListener != null) {
            closeListener.handleDialogClose(null);
        }
        mCurrentFragment.mLinearLayoutManager.scrollToPosition(0);

        // The rating prompt appears only while not rated and once 20 or more results are counted,
        // before the counter is advanced.
        if(!RealmHelper.isRated() && RealmHelper.getResultsCounted() >=20 ){
            askForRate();
        }
        RealmHelper.setCounter();

        // Removes the shared image so it does not outlive the dialog.
        if (file != null){
            file.delete();
        }

    }
    private void setData() {
        // Uses its own default Realm instance, separate from the constructor's.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PracticeResult> resultsRealm = realm.where(PracticeResult.class).findAll();

        // Counts digits, not results: 137 results give "137", so 3; this must be set before
        // generateCenterSpannableText runs below.
        resultSizeLenght = Integer.toString(resultsRealm.size()).length();



        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(chartCenterColor);

        mChart.setCenterText(generateCenterSpannableText());


        // MPAndroidChart applies colours cyclically by entry index, so slice i gets colors[i % 3]
        // in the order red, green, neutral.
        int[] colors = new int[3];
        // Each attribute is resolved into outValue and copied immediately, before the next lookup
        // overwrites it.
        getActivity().getTheme().resolveAttribute(R.attr.red, outValue, true);
        red =outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.green, outValue, true);
        green =outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.neutral, outValue, true);
        neutral =outValue.data;
        colors[1] = green;
        colors[0] = red;
        colors[2] = neutral;


        // Builds one entry per PracticeResult, reading its value from the field wordDCounted and
        // its label from resultType.
        RealmPieDataSet dataSet = new RealmPieDataSet<PracticeResult>(resultsRealm, "wordDCounted", "resultType");
        dataSet.setColors(colors);

        dataSet.setSliceSpace(2f);

        PieData data = new PieData(dataSet);
        styleData(data);

        // Runs after styleData, so this colour and the 15f size replace its DKGRAY and 8f, while
        // its value formatter stays.
        data.setValueTextColor(colorPrimary);
        data.setValueTextSize(15f);

        mChart.setData(data);

        // Animates the slices in over 1400 ms.
        mChart.animateY(1400);

    }

    /**
     * Colours the text by offsets from the length L of R.string.stack. Spans set later over the
     * same range are layered on top of earlier ones.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString(mChartCenterText);

        // The first L+1 characters get inputText colour, and the first L+2 are enlarged 1.2 times.
        s.setSpan(new ForegroundColorSpan(inputText), 0, getString(R.string.stack).length()+1, 0);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, getString(R.string.stack).length() + 2, 0);

        s.setSpan(new ForegroundColorSpan(colorAccent),getString(R.string.stack).length() +1, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(inputText), getString(R.string.stack).length() +2, s.length(), 0);
        // Accents the digits after offset L+14. With L = 5 and 3 digits it spans characters 19 to
        // 22, so the centre text must reach L+15+digits characters or setSpan throws.
        s.setSpan(new ForegroundColorSpan(colorAccent), getString(R.string.stack).length() +14, getString(R.string.stack).length() +14 + resultSizeLenght + 1, 0);

        return s;
    }

    /**
     * Hides the description label and keeps touch interaction on.
     */
    protected void setup(Chart<?> mChart) {

        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
    }

    /**
     * Default value styling with the app's ChartValueFormatter.
     */
    protected void styleData(ChartData<?> chartData) {
        chartData.setValueTextSize(8f);
        chartData.setValueTextColor(Color.DKGRAY);
        chartData.setValueFormatter(new ChartValueFormatter());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requests no window title, because the layout has its own toolbar; this must happen
        // before the dialog content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Saves only when write permission is already held; otherwise only the permission request is
     * made.
     */
    public void requestSaveChart() {
        if (!hasWritePermissions()) {
            requestAppPermissions(REQUEST_WRITE_STORAGE_REQUEST_CODE);
        } else
        saveChart();
    }

    public void saveChart() {

        // The name includes a seconds-resolution timestamp and the JPEG quality is 85; the toast
        // reports the returned success flag.
        boolean success = mChart.saveToGallery("loudwords_" + getCurrentTimeStamp(), 85);
        if (success) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.image_saved,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.image_save_fail,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sharing needs both read and write permission, while saving needs only write.
     */
    public void requestShareChart() {
        if (!hasReadPermissions() || !hasWritePermissions()) {
            requestAppPermissions(REQUEST_READ_STORAGE_REQUEST_CODE);
        } else shareChart();
    }

    public void shareChart() {

        // Deletes any previous share image before writing a new one to the same path.
        if (file != null){
            file.delete();
        }

        String packageName = getActivity().getPackageName();
        String imageTitle = getString(R.string.share_chart_text);
        Bitmap image = drawMultilineTextToBitmap(getActivity().getApplicationContext(), imageTitle);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 100, held in memory until it is written to the file below.
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        // Fixed name in the root of external storage, so each share overwrites the last one.
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
        // On any write error it shows a toast and returns without starting the share chooser.
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.chart_share, Toast.LENGTH_SHORT).show();
            return;
        }

        share.putExtra(Intent.EXTRA_SUBJECT, imageTitle + " https://play.google.com/store/apps/details?id="+packageName);
        // Exposes the file through the FileProvider whose authority is in
        // R.string.file_provider_authority.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), file));

        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Returns a copy of the chart image with gText drawn as centred, wrapped lines.
     */
    public Bitmap drawMultilineTextToBitmap(Context mContext, String gText) {
        float scale = mContext.getResources().getDisplayMetrics().density;

        Bitmap bitmap = mChart.getChartBitmap();
        // copy the chart bitmap into a mutable one to draw on
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) bitmapConfig = Bitmap.Config.ARGB_8888;
        // Canvas needs a mutable bitmap, and a null config falls back to ARGB_8888.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // text color - #3D3D3D
        textPaint.setColor(Color.rgb(61, 61, 61));
        // text size in pixels
        textPaint.setTextSize((int) (14* scale));
        // text shadow
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // Center horizontally
        int textMargin = (int) (16 * scale);
        // The text is wrapped to the canvas width minus one margin, leaving half a margin on each
        // side.
        int availableTextWidth = (canvas.getWidth() - textMargin);
        StaticLayout staticLayout = new StaticLayout(gText, textPaint, availableTextWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0.0f, false);
        int textLineHeight = staticLayout.getHeight();

        // Integer division: at density 2 the margin is 32, so x = 16 px.
        float x = (bitmap.getWidth() - availableTextWidth) / 2;
        // The text block starts 15% down from the top of the image.
        float y = (bitmap.getHeight() * (0.15f));


        canvas.save();
        canvas.translate(x, y);

        staticLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * Uses the device's default locale and time zone.
     */
    public String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }


    /**
     * Shows the rating dialog under the tag "dialog" and registers the same close listener on it.
     */
    public void askForRate(){


        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = fm.beginTransaction();
        // Removes any dialog already shown under the same tag, so only one remains.
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back pop the rating dialog; show commits the transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = MyDialogFragment.newInstance("Rate", null);

        // Any exception from show or the listener setup is caught and dropped, so dismissal
        // continues.
        try {
            newFragment.show(ft, "dialog");
            ((MyDialogFragment) newFragment).DismissListener(closeListener);
        }catch (Exception e){

        }

    }
    /**
     * Requests both storage permissions whichever is missing; the code distinguishes save from
     * share in the result.
     */
    private void requestAppPermissions(int code) {
        // On API levels below Lollipop it returns without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(getActivity(),
                new String[] {READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE}, code);
    }

    /**
     * Resolves theme attributes through getActivity(), so it must run while the fragment is
     * attached.
     */
    private void getColorRefs(){
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, outValue, true);
        colorPrimary =outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, outValue, true);
        colorAccent = outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimaryLight, outValue, true);
        colorPrimaryLight = outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.textColorHint, outValue, true);
        hintTextColor = outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.inputText, outValue, true);
        inputText = outValue.data;
        getActivity().getTheme().resolveAttribute(R.attr.chartCenterColor, outValue, true);
        chartCenterColor = outValue.data;
    }
}
