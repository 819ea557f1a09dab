/*
 * Callback for reacting to a dialog closing; the chart dialog passes null.
 */
package seldenia.com.loudwords;

import android.content.DialogInterface;

public interface MyDialogCloseListener {

    public void handleDialogClose(DialogInterface dialog);
}
