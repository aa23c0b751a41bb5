/*
 * Shows a popup list of ActionItem titles below an anchor view and reports the tapped item to a
 * listener. addAction only appends an item and marks the adapter dirty. show reads the anchor's
 * screen position, rebuilds the adapter if it is dirty, and places the popup. A tap dismisses the
 * popup first, then passes the item and its position to the listener. setState records a
 * highlighted index that each row compares against when it is built.
 */
package com.allaria.mpos.withdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybelor.welnovio.R;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {

    Context context;
    protected final int maxVisibleItems = 10;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Reused on every show; only its bottom edge feeds the popup's placement.
     */
    private Rect anchorRect = new Rect();
    /**
     * getLocationOnScreen fills this with the anchor's x at index 0 and y at index 1.
     */
    private final int[] location = new int[2];

    private int screenWidth;
    private int screenHeight;
    private int gravity = 0;

    ArrayList<ActionItem> items = new ArrayList<ActionItem>();
    /**
     * Set by addAction and cleared by refreshAdapter. It starts false, so a popup shown before any
     * addAction has no adapter at all.
     */
    private boolean adapterDirty;
    /**
     * -1 matches no row position, so no row is selected until setState is called.
     */
    int selectedIndex = -1;

    OnItemOnClickListener listener;

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public TitlePopup(Context context, int width, int height) {
        super();

        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // Screen size is read once here, so show places the popup using the size at construction
        // time.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(
                R.layout.title_popup, null));
        // Must run after setContentView, because it looks up title_list inside the inflated
        // content view.
        initListView();
    }

    private void initListView() {
        listView = (ListView) getContentView().findViewById(
                R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener runs, so the listener can open other
                // UI without this popup still on screen.
                dismiss();
                if (listener != null) {
                    // The position indexes items directly, which holds because the adapter maps
                    // row i to items.get(i).
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
    }

    public void show(View anchor) {

        anchor.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // The adapter is rebuilt only when items changed since the last show. Items added while
        // the popup is open appear on the next show.
        if (adapterDirty) {
            refreshAdapter();
        }
        // x is the screen width minus 10 minus half the popup width. For example, a 1080 px screen
        // and a 400 px popup give 1080 - 10 - 200 = 870. y is the anchor's bottom edge, so the
        // popup opens just below the anchor.
        showAtLocation(anchor, gravity, screenWidth - 10 - getWidth() / 2,
                anchorRect.bottom);
    }

    /**
     * Builds a new adapter over the live items list and attaches it. getView reuses convertView
     * when one is passed, and marks only the row at selectedIndex as selected.
     */
    private void refreshAdapter() {
        adapterDirty = false;
        adapter = new BaseAdapter() {
            public int getCount() { return items.size(); }
            public Object getItem(int position) { return items.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
                text.setPadding(30, 20, 30, 20);
                text.setText(items.get(position).mTitle);
                text.setSelected(position == selectedIndex);
                return text;
            }
        };
        listView.setAdapter(adapter);
    }

    public void addAction(ActionItem item) {
        if (item != null) {
            items.add(item);
            adapterDirty = true;
        }
    }

    /**
     * Negative or too-large positions return null instead of throwing.
     */
    public ActionItem getAction(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * -1 is the initial value. Before the first show there is no adapter, so only the field
     * changes.
     */
    public void setState(int index) {
        this.selectedIndex = index;
        if (adapter != null) {
            // Makes the list rebuild its rows, so the new selectedIndex is applied through
            // setSelected.
            adapter.notifyDataSetInvalidated();
        }
    }

}
