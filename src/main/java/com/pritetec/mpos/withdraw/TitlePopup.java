package com.pritetec.mpos.withdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pritetec.mpos.R;
import com.pritetec.mpos.utils.ScreenUtils;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

    Context context;
    protected final int maxVisibleItems = 10;
    private ListView listView;
    private BaseAdapter adapter;
    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];

    private int screenWidth;
    private int screenHeight;
    private int gravity = 0;

    ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    private boolean adapterDirty;
    int selectedIndex = -1;

    PopupItemSelectListener listener;

    public TitlePopup(Context context, int width, int height) {
        super();

        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        this.screenHeight = ScreenUtils.getScreenHeight(this.context);

        setWidth(width);
        setHeight(height);
        // A non-null background lets outside touches dismiss the popup on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(
                R.layout.title_popup_item, null));
        initListView();
    }

    private void initListView() {
        listView = (ListView) getContentView().findViewById(
                R.id.title_popup_list);
        listView.setOnItemClickListener(new PopupItemClickListener(this));
    }

    public void showAt(View anchor) {

        anchor.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // The adapter is rebuilt only when items changed since the last show. Items added while
        // the popup is open appear on the next showAt.
        if (adapterDirty) {
            refreshAdapter();
        }
        // The X position ignores the anchor's horizontal position and is screen width minus 10
        // minus half the popup width. Example: screen 1080 and width 400 give 870. Y is the
        // anchor's bottom edge.
        showAtLocation(anchor, gravity, screenWidth - 10 - getWidth() / 2,
                anchorRect.bottom);
    }

    private void refreshAdapter() {
        adapterDirty = false;
        adapter = new PopupAdapter(TitlePopup.this);
        listView.setAdapter(adapter);
    }

    public void addItem(PopupItem item) {
        if (item != null) {
            items.add(item);
            adapterDirty = true;
        }
    }

    public PopupItem getItem(int position) {
        // Out-of-range positions return null.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void setListener(PopupItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * -1 is the initial value. Before the first showAt there is no adapter, so only the field
     * changes.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

}
