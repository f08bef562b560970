/*
 * Stores the folder name picked in the configuration activity's folder spinner as its
 * selectedFolder, which is checked when the choice is confirmed.
 */
package lv.inbox.mailapp.activity.widget;

import android.view.View;
import android.widget.AdapterView;

class FolderSelectedListener implements AdapterView.OnItemSelectedListener {
    final WidgetConfigurationActivity outer;

    public FolderSelectedListener(final WidgetConfigurationActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        outer.selectedFolder = outer.folderArrayAdapter.getItem(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
