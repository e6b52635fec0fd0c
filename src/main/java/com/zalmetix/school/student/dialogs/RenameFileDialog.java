/*
 * Dialog that shows a file's current name and renames the file to what the student types. The file
 * is identified by a pair of ids taken from the arguments. The cancel and rename action bar
 * buttons both finish the activity.
 */
package com.zalmetix.school.student.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.util.BundleUtils;

public class RenameFileDialog extends com.zalmetix.library.common.fragment.OrderedBroadcastFragment
{
    private EditText newNameField;
    private FileExplorerFile fileToRename;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_rename_file, null);

        // The two elements of the id pair build the file handle, which is used both for reading
        // the name and for the rename.
        int[] fileID = BundleUtils.getFileId(getArguments());

        fileToRename = new FileExplorerFile(NativeService.getInstance(), fileID[0], fileID[1]);

        TextView currentNameView = (TextView)view.findViewById(R.id.filename);

        try
        {
            currentNameView.setText(fileToRename.getName());
        }
        catch (CoreMissingException e)
        {
            Log.e(e);
        }

        newNameField = (EditText)view.findViewById(R.id.newFileName);

        return view;
    }

    @Override
    protected void populateActionBar(ActionBar actionbar)
    {
        super.populateActionBar(actionbar);

        ActionBarButton closeButton = new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        ActionBarButton saveButton = new ActionBarButton(R.drawable.ic_menu_save, R.string.rename, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The typed text is passed on as it is, with no checks. A failure is only
                    // logged, and the dialog closes either way.
                    fileToRename.renameFile(newNameField.getText().toString());
                }
                catch (CoreMissingException e)
                {
                    Log.e(e);
                }
                getActivity().finish();
            }
        });

        // Cancel goes on the left, and rename goes among the main items.
        actionbar.addLeftItem(closeButton);
        actionbar.addItem(false, saveButton);
    }
}
