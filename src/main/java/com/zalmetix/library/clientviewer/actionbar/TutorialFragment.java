/*
 * Inflates the tutorial overlay, fills its cursor-mode text with the product name, and wires a
 * close button that asks the hosting SurfaceViewActivity to remove the fragment. A checkbox
 * mirrors the "tutorialOnStartup" preference, which SurfaceViewActivity also reads when it is
 * created to decide whether to add this fragment, so unticking it stops the tutorial appearing on
 * later launches.
 */
package com.zalmetix.library.clientviewer.actionbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmetix.library.clientviewer.activity.SurfaceViewActivity;
import com.zalmetix.library.res.R;

public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, null);

        TextView cursorText = (TextView) view.findViewById(R.id.tutorialCursorText);
        // The tutorial string resource is a format string; the long product name is passed as its
        // argument and substituted into it.
        cursorText.setText(getResources().getString(R.string.sSupportsBothTheDefaultTouchModeAndTheOptionalCursorModeBelowIsASetOfGesturesForUseInTouchModeCursorModeMirrorsTheseGesturesButClickAndDragEventsOccurWhereTheCursorIsLocatedRatherThanWhereTheGestureOccurs, getResources().getString(R.string.longProductName)));

        view.findViewById(R.id.closeTutorial).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //close
                ((SurfaceViewActivity) getActivity()).hideTutorial();
            }
        });
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.startupCheckbox);

        SharedPreferences prefs = getActivity().getSharedPreferences("tutorialOnStartup", Context.MODE_PRIVATE);
        // A missing key counts as true, so on first launch the box starts ticked; when the stored
        // value is false the box keeps its layout default.
        if (prefs.getBoolean("tutorialOnStartup", true)) {
            checkBox.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getActivity().getSharedPreferences("tutorialOnStartup", Context.MODE_PRIVATE);
                // commit writes synchronously, so the new value is stored before the listener
                // returns.
                prefs.edit().putBoolean("tutorialOnStartup", isChecked).commit();
            }
        });
        return view;
    }
}
