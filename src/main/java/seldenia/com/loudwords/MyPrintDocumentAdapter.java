/*
 * Renders a list of WordD entries from Realm as a PDF for the Android print framework. It puts 15
 * entries on a page in portrait and 10 in landscape. onLayout stores the print attributes, page
 * size in points, page count and orientation, then reports a document named after the active
 * workbook. onWrite reads that stored state, draws each requested page through drawPage and
 * streams the PDF to the destination. Every entry shows getMlanguage2 on the left, getMlanguage1
 * at mid-page, the sample sentence below them, and a rule underneath.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.WordD;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import io.realm.RealmResults;

import java.io.FileOutputStream;
import java.io.IOException;

public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    Context context;
    private RealmResults<WordD> wordDRealmResults;
    private PrintAttributes myAttributes;
    /**
     * Entries per page; computePageCount and drawPage must use the same values so every entry
     * appears exactly once.
     */
    int itemsPerPageP = 15;
    int itemsPerPageL = 10;
    /**
     * Page size in points (1/72 inch), fixed by onLayout for every page written.
     */
    private int pageHeight;
    private int pageWidth;
    public PdfDocument myPdfDocument;
    /**
     * Set by onLayout, and onWrite never goes past it.
     */
    public int totalpages = 0;
    /**
     * Written by computePageCount and read by drawPage, so layout must run before writing.
     */
    private boolean isPortrait = true;

    public MyPrintDocumentAdapter(Context context, RealmResults<WordD> realmResults) {
        this.context = context;
        this.wordDRealmResults = realmResults;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newPrintAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle bundle) {


        myAttributes = newPrintAttributes;

        // Integer division truncates to whole inches first: 11000 mils gives 11, then 792 points.
        pageHeight = newPrintAttributes.getMediaSize().getHeightMils() / 1000*72;
        // 792 points is 11 inches; any other truncated height shows a warning but printing
        // continues.
        if (pageHeight != 792) {
            Toast.makeText(context, R.string.print_mediaSize,
                    Toast.LENGTH_LONG).show();
        }
        pageWidth = newPrintAttributes.getMediaSize().getWidthMils() / 1000*72;

        //---compute the page count---
        totalpages = computePageCount(newPrintAttributes);
        // Cancellation is checked only after the page count has been computed.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // An empty word list gives zero pages and is reported as a layout failure.
        if (totalpages > 0) {
            //---return print information to print framework---
            PrintDocumentInfo info = new PrintDocumentInfo.Builder( RealmHelper.getActiveWorkbook().getName() + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            // True marks the layout as changed, so the framework asks for the pages to be written
            // again.
            callback.onLayoutFinished(info, true);
        } else {
            //---inform print framework of the layout failure---
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // Uses the attributes stored by the latest onLayout.
        myPdfDocument = new PrintedPdfDocument(context, myAttributes);
        // Starts at the first range's start, and pageInRange then skips pages that are outside
        // every range.
        for (int i = pageRanges[0].getStart();
             i < totalpages; i++) {
            if (pageInRange(pageRanges, i))
            {

                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();
                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);
                // On cancellation the document is closed and dropped, and nothing is written.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
        }

        // The finally block closes the document on success and on failure; after a failure
        // onWriteFinished is not called.
        try {
            myPdfDocument.writeTo(
                    new FileOutputStream(
                            destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
//---return the result---
        callback.onWriteFinished(pageRanges);

    }

    /**
     * Both ends are inclusive: with ranges 0–1 and 4–4, page 4 passes and page 2 does not.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i<pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }



    private void drawPage(PdfDocument.Page page,
                          int pagenumber) {
        Canvas canvas = page.getCanvas();
        int start, end;
        pagenumber++; //Base 1
        int secondColumnX = pageWidth /2;

        if (isPortrait){
            // The end index is capped at the list size: 31 words on page index 2 in portrait give
            // pagenumber 3, start 30 and end 31.
            end = pagenumber*itemsPerPageP > wordDRealmResults.size() ? wordDRealmResults.size() : (pagenumber)*itemsPerPageP;
            start = (pagenumber-1)*itemsPerPageP ;
        }else{
            end = pagenumber*itemsPerPageL > wordDRealmResults.size() ? wordDRealmResults.size() : (pagenumber)*itemsPerPageL;
            start = (pagenumber-1)*itemsPerPageL ;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(8);


        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(8);
        textPaint.setAntiAlias(true);


        int x = 24;
        int y = 24;

        // Only the first page has the workbook title, so its entries start lower.
        if (pagenumber == 1) {
            // workbook name as page title
            paint.setTextSize(15);
            canvas.drawText(RealmHelper.getActiveWorkbook().getName(), x, y, paint);
            y = y + 15;
            paint.setTextSize(8);
        }

        for (int i = start; i < end; i++) {

            WordD currentWordD = wordDRealmResults.get(i);
            // Each entry advances y by 15, then 20, then 15.
            y = y + 15;

            paint.setColor(Color.BLUE);
                canvas.drawText(currentWordD.getMlanguage2(), x, y, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(currentWordD.getMlanguage1(), secondColumnX, y, paint);
            y = y + 15 + 5;

            // Wraps the sentence to the page width minus the left margin only.
            StaticLayout mTextLayout = new StaticLayout(currentWordD.getMSampleSentence(), textPaint, pageWidth -x,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            canvas.save();
            canvas.translate(x, y);
            mTextLayout.draw(canvas);

            y = y + 15;

            canvas.restore();
            // The rule is drawn in black because the colour was reset after the second column.
            canvas.drawLine(x,y, pageWidth-x,y, paint);


        }


    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = itemsPerPageP;
        isPortrait = true;
        if (! printAttributes.getMediaSize().isPortrait()){  //is landscape
            isPortrait = false;
            itemsPerPage = itemsPerPageL;
        }
        // Rounds up: 31 words in portrait give ceil(31/15) = 3 pages.
        return (int) Math.ceil((float) wordDRealmResults.size() / itemsPerPage);
    }
}
