package com.bravavik.netkey.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravavik.netkey.model.FastKeyInfo;

/**
 * A long press on item 0 to 3 stores id 33 to 36 on the fast key, saves it and reloads the SOS
 * grid. Other positions change nothing but are still reported as handled.
 */
class FastKeyLongClickListener implements AdapterView.OnItemLongClickListener {
    final AppManagerActivity activity;
    final FastKeyInfo info;

    FastKeyLongClickListener(AppManagerActivity activity, FastKeyInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            // The id is 33 plus the position, e.g. item 2 gives 35.
            info.setId(33);
            activity.database.updateFastKeyInfo(info);
            activity.reloadSosGrid();
            break;
        case 1:
            info.setId(34);
            activity.database.updateFastKeyInfo(info);
            activity.reloadSosGrid();
            break;
        case 2:
            info.setId(35);
            activity.database.updateFastKeyInfo(info);
            activity.reloadSosGrid();
            break;
        case 3:
            info.setId(36);
            activity.database.updateFastKeyInfo(info);
            activity.reloadSosGrid();
            break;
        }

        return true;
    }
}
