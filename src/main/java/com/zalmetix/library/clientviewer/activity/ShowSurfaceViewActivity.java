/*
 * A BasicSurfaceViewActivity whose only addition is switching its window to fullscreen once the
 * base initialisation has run.
 */
package com.zalmetix.library.clientviewer.activity;

import android.os.Bundle;
import android.view.WindowManager;

public class ShowSurfaceViewActivity extends BasicSurfaceViewActivity {

    @Override
    protected void initialise(Bundle savedInstanceState) {
        super.initialise(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
