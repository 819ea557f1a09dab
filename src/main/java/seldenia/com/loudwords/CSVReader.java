/*
 * Turns a comma-separated word list from an input stream into rows of trimmed strings, keeping
 * only lines whose first two fields are non-empty. read goes through the stream line by line,
 * splits each line on commas that lie outside double quotes, and passes each kept row through
 * trimRowValues for trimming and length caps. The stream is closed in the finally block, so it is
 * closed whether reading succeeds or fails.
 */
package seldenia.com.loudwords;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// Reading CSV File
public class CSVReader {
    InputStream inputStream;

    public CSVReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    // rows of 2 or 3 fields: word, definition and an optional hint
    public List<String[]> read() {
        List<String[]> resultList = new ArrayList<>();
        //create BufferedReader to read csv file
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String csvLine;
        try {
            while ((csvLine = reader.readLine()) != null) {
                // The lookahead lets a comma split only when an even number of quote characters
                // follows it up to the end of the line, and the quotes stay in the field. For
                // example, "big, red",color gives the fields "big, red" with its quotes, and
                // color. String.split drops trailing empty fields, so cat,animal, yields two
                // fields.
                String[] row = csvLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");// split on commas outside quotes
                if (row.length >= 2 && !row[0].equals("") && !row[1].equals("")) {//import row with 2-3 columns -> word, defition,(,hint)
                    row = trimRowValues(row);
                    resultList.add(row);
                }
            }
        } catch (IOException ex) {
            // Wrapping in RuntimeException means callers of read do not have to declare
            // IOException.
            throw new RuntimeException("Error in reading CSV file:" + ex);
        } finally {
            try { inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }
    /**
     * Changes the array in place and returns the same array. Word and definition are capped at 50
     * characters and the hint at 150, so a 60-character word keeps its first 50. Any fields after
     * the third are left as they are.
     */
    private String[] trimRowValues(String[] row) {
        row[0] = row[0].trim();
        row[1] = row[1].trim();
        // limit field lengths
        if (row[0].length() > 50) {
            row[0] = row[0].substring(0, 50);
        }
        if (row[1].length() > 50) {
            row[1] = row[1].substring(0, 50);
        }
        if (row.length > 2){
            row[2] = row[2].trim();
            if (row[2].length() > 150){
                row[2] = row[2].substring(0, 150);
            }
        }
        return row;
    }

}
