/*
 * Builds one of several dialogs, chosen by the task string that newInstance stores in the
 * arguments: word entry (Add, Edit, AddCopiedText), workbook naming (AddWorkbook, RenameWorkbook),
 * a rating prompt (Rate), and a workbook picker for every other task, such as ChangeWorkbook,
 * DeleteWorkbook and CopyToWorkbook. Save and pick buttons write through RealmHelper, call
 * MainActivity.changeDataset where the shown list changes, and then dismiss. task and
 * selectionList are read back from the arguments in onCreateView, so they survive recreation. The
 * close listener lives only in a field, so a recreated fragment has none until DismissListener is
 * called again.
 */
package seldenia.com.loudwords;

import seldenia.com.loudwords.model.RealmHelper;
import seldenia.com.loudwords.model.Workbook;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The word, workbook and rate dialogs, one task each. The close listener is called whenever the
 * dialog is dismissed.
 */
public class MyDialogFragment extends DialogFragment {

    private String task;
    /**
     * Passed to RealmHelper by Edit, copy and move. It is null when the caller passed null or no
     * list.
     */
    private ArrayList<String> selectionList;
    private MyDialogCloseListener closeListener;

    /**
     * Values go into the argument Bundle rather than into fields, so the framework restores them
     * when it recreates the fragment.
     */
    static MyDialogFragment newInstance(String task, ArrayList<String> selectionList) {
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putString("task", task);
        args.putStringArrayList("selectionList", selectionList);
        dialog.setArguments(args);
        return dialog;
    }

    public void DismissListener(MyDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Save, cancel and outside taps all end here, so the listener hears about every close,
        // including one without a save.
        super.onDismiss(dialog);
        if (closeListener != null) {
            closeListener.handleDialogClose(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = getArguments().getString("task");
        selectionList = getArguments().getStringArrayList("selectionList");
        // A switch on a String throws NullPointerException if the task argument is missing.
        switch (task) {
            case "Add":
            case "Edit":
            case "AddCopiedText":
                return wordView(inflater.inflate(R.layout.dialog_word, container, false));
            case "AddWorkbook":
            case "RenameWorkbook":
                return workbookNameView(inflater.inflate(R.layout.dialog_workbook_name, container, false));
            case "Rate":
                return rateView(inflater.inflate(R.layout.dialog_rate, container, false));
            // Also catches any unknown task string, which then shows the picker with its default
            // title and button text.
            default:
                return workbookListView(inflater.inflate(R.layout.dialog_workbook_list, container, false));
        }
    }

    // Add, Edit and AddCopiedText: word, definition and sample sentence
    private View wordView(View v) {
        final EditText word = v.findViewById(R.id.edit_word);
        final EditText definition = v.findViewById(R.id.edit_definition);
        final EditText sample = v.findViewById(R.id.edit_sample);
        final Spinner spinner = v.findViewById(R.id.workbook_spinner);
        TextView title = v.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_add_word);

        if (task.equals("Edit")) {
            title.setText(R.string.dialog_edit_word);
            // The returned list is read by position: 0 is the word, 1 the definition and 2 the
            // sample sentence.
            ArrayList<String> texts = RealmHelper.getSelectedWords(selectionList);
            word.setText(texts.get(0));
            definition.setText(texts.get(1));
            sample.setText(texts.get(2));
        }
        if (task.equals("AddCopiedText")) {
            title.setText(R.string.dialog_add_copied_text);
            // Reads EXTRA_PROCESS_TEXT from whatever intent the host activity holds at this point.
            word.setText(getActivity().getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT));
            WorkbookSpinnerAdapter adapter = new WorkbookSpinnerAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, RealmHelper.getWorkbooks(), (MainActivity) getActivity());
            spinner.setAdapter(adapter);
            spinner.setSelection(adapter.getActiveWorkbbokPosition());
            spinner.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is trimmed before the check, so input of only spaces counts as empty:
                // "  " becomes "", the toast is shown, and the dialog stays open.
                String language1 = word.getText().toString().trim();
                String language2 = definition.getText().toString().trim();
                String sampleSentence = sample.getText().toString().trim();
                // The same rule as CSVReader: no word without a word and a definition.
                if (language1.isEmpty() || language2.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_word_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (task.equals("Edit")) {
                    RealmHelper.editItemRealmDatabase(selectionList, language1, language2, sampleSentence);
                } else if (task.equals("AddCopiedText")) {
                    // Copied text goes to the workbook picked in the spinner, which can differ
                    // from the active one; plain Add goes to the active workbook.
                    RealmHelper.saveCopiedText(language1, language2, sampleSentence, (Workbook) spinner.getSelectedItem());
                } else {
                    RealmHelper.saveItemRealmDatabase(language1, language2, sampleSentence);
                }
                // Reached only after a save, so a failed check keeps the dialog and the typed
                // text.
                dismiss();
            }
        });
        setCancelButton(v);
        return v;
    }

    // AddWorkbook and RenameWorkbook: a name
    private View workbookNameView(View v) {
        final EditText name = v.findViewById(R.id.edit_workbook_name);
        TextView title = v.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_add_workbook);
        if (task.equals("RenameWorkbook")) {
            title.setText(R.string.dialog_rename_workbook);
            name.setText(RealmHelper.getActiveWorkbook().getName());
        }

        v.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String workbookName = name.getText().toString().trim();
                // A name made only of spaces is rejected, like an empty one.
                if (workbookName.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_name_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (task.equals("RenameWorkbook")) {
                    RealmHelper.renameActiveWorkbook(workbookName);
                } else {
                    // The new workbook becomes the only active one.
                    RealmHelper.clearActiveWorkbook();
                    RealmHelper.saveWorkbook(workbookName);
                    ((MainActivity) getActivity()).changeDataset();
                }
                dismiss();
            }
        });
        setCancelButton(v);
        return v;
    }

    // ChangeWorkbook, DeleteWorkbook and CopyToWorkbook: pick one of the activity's workbooks
    private View workbookListView(View v) {
        TextView title = v.findViewById(R.id.dialog_title);
        Button ok = v.findViewById(R.id.button_ok);
        Button move = v.findViewById(R.id.button_move);
        RecyclerView rvWorkbooks = v.findViewById(R.id.rv_workbooks);
        rvWorkbooks.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps mark a workbook as selected. The buttons below act on that mark and refuse to
        // act without one.
        rvWorkbooks.setAdapter(new WordbookAdapter(getActivity(), ((MainActivity) getActivity()).getWorkbooks()));

        switch (task) {
            case "ChangeWorkbook":
                title.setText(R.string.dialog_change_workbook);
                ok.setText(R.string.change);
                break;
            case "DeleteWorkbook":
                title.setText(R.string.dialog_delete_workbook);
                ok.setText(R.string.delete);
                break;
            case "CopyToWorkbook":
                title.setText(R.string.dialog_copy_workbook);
                ok.setText(R.string.copy);
                // Only the copy task shows the move button. Both buttons share one listener, which
                // tells them apart by view id.
                move.setVisibility(View.VISIBLE);
                break;
        }

        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!RealmHelper.isSelectedWorkbook()) {
                    Toast.makeText(getActivity(), R.string.select_workbook_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The move button is checked first; otherwise its task, CopyToWorkbook, would fall
                // through to a copy.
                if (view.getId() == R.id.button_move) {
                    RealmHelper.moveItem(selectionList);
                } else if (task.equals("CopyToWorkbook")) {
                    RealmHelper.copyItem(selectionList);
                } else if (task.equals("DeleteWorkbook")) {
                    RealmHelper.deleteWorkbook();
                } else {
                    RealmHelper.setSelectedWorkbookActive();
                }
                // Refreshes unless it was a plain copy, which leaves the active workbook's words
                // unchanged. A move, a change or a delete does alter them; for example, moving
                // Katze out of the active workbook must drop its row.
                if (!task.equals("CopyToWorkbook") || view.getId() == R.id.button_move) {
                    ((MainActivity) getActivity()).changeDataset();
                }
                dismiss();
            }
        };
        ok.setOnClickListener(pick);
        move.setOnClickListener(pick);

        v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the mark, so a later picker starts with no workbook selected.
                RealmHelper.clearWorkbookSelected();
                dismiss();
            }
        });
        return v;
    }

    // Rate: now opens the store page, later starts the count again
    private View rateView(View v) {
        v.findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = getActivity().getPackageName();
                try {
                    // The market: scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException sends the user to the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Marked as rated as soon as either page is launched, whether or not the user goes
                // on to rate.
                RealmHelper.setRated();
                dismiss();
            }
        });
        v.findViewById(R.id.button_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealmHelper.setbackCounter();
                dismiss();
            }
        });
        return v;
    }

    /**
     * The cancel button shared by the word and name dialogs closes them without saving. onDismiss
     * still notifies the listener.
     */
    private void setCancelButton(View v) {
        v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
