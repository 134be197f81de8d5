// Stand-in for TwoWayGridView (not served by any registry): a GridView that reports item clicks to a TwoWayAdapterView listener.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A plain GridView here, so it scrolls only vertically; TwoWayGridView can also scroll
 * horizontally.
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView {
    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}
