/*
 * Formats chart value labels as whole numbers with grouping separators and gives an empty label to
 * any value below 1. For example, 0.5 shows nothing, and 1234.6 shows 1,235 in a locale whose
 * grouping separator is a comma.
 */
package seldenia.com.loudwords;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class ChartValueFormatter implements IValueFormatter {/**custom value formatter*/
    protected DecimalFormat mFormat;

    public ChartValueFormatter() { mFormat = new DecimalFormat("###,###,##0");}
    public ChartValueFormatter(DecimalFormat format) { this.mFormat = format;}
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if(value < 1){
            return "";
        }else{
            return mFormat.format(value);
    }}
}
