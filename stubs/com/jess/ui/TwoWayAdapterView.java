// Stand-in for TwoWayGridView's TwoWayAdapterView (not served by any registry): the view type its click listener names.
package com.jess.ui;

import android.view.View;

public interface TwoWayAdapterView {
    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView parent, View view, int position, long id);
    }
}
