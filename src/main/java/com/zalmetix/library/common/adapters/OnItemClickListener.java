/*
 * Callback interface for a double click on an adapter item, with the same parameters as
 * AdapterView's onItemClick.
 */
package com.zalmetix.library.common.adapters;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener
{
	void onItemDoubleClick(AdapterView<?> parent, View item, int position, long id);
}
