/*
 * Shows a vertical RecyclerView of twenty generated labels and wires three kinds of touch handling
 * to it. One SwipeTouchListener instance serves as the view's plain touch listener and is also
 * handed to SwipeScrollListener. ItemTouchListener detects taps through a GestureDetector and
 * toasts the tapped label. The static getters give other classes access to the items, adapter and
 * recycler view.
 */
package com.dorderio.app.activity.main;

import com.dorderio.core.util.ToastKtKt;
import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;


import java.util.ArrayList;
import java.util.List;

public class SwipeActivity extends ToolbarActivity {

    public RecyclerView recyclerView;
    public List<String> items;

    public RecyclerView.Adapter<ItemHolder> adapter;
    public RecyclerView.LayoutManager layoutManager;

    @Override public int getLayoutId() {
        return R.layout.activity_swipe;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();
        // Labels are 1-based: i = 0 gives "Item 1" and i = 19 gives "Item 20".
        for (int i = 0; i < 20; ++i) {
            items.add("Item " + (i + 1));
        }

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SwipeAdapter(this);
        recyclerView.setAdapter(adapter);

        // define an on touch listener to recycler view
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(recyclerView, new SwipeCallback(this));

        recyclerView.setOnTouchListener(swipeTouchListener);
        // The scroll listener wraps the same instance used for touches, so both act on one
        // listener object.
        recyclerView.addOnScrollListener(new SwipeScrollListener(swipeTouchListener));
        recyclerView.addOnItemTouchListener(new ItemTouchListener(this, new SwipeItemClickCallback(this)));
    }

    /**
     * Gets the item list.
     *
     * @param swipeActivity the swipe activity
     */
    public static List getItems(SwipeActivity swipeActivity) {
        return swipeActivity.items;
    }

    /**
     * Gets the adapter.
     *
     * @param swipeActivity the swipe activity
     */
    public static RecyclerView.Adapter getAdapter(SwipeActivity swipeActivity) {
        return swipeActivity.adapter;
    }

    /**
     * Gets the recycler view.
     *
     * @param swipeActivity the swipe activity
     */
    public static RecyclerView getRecyclerView(SwipeActivity swipeActivity) {
        return swipeActivity.recyclerView;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public ItemHolder(View v) {
            super(v);
            // label is null when the item view has no view with id android.R.id.text1.
            label = v.findViewById(android.R.id.text1);
        }

        /**
         * Gets the label.
         *
         * @param itemHolder the item holder
         */
        public static TextView getLabel(ItemHolder itemHolder) {
            return itemHolder.label;
        }
    }

    public class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        public ItemClickCallback listener;
        public GestureDetector gestureDetector;

        public ItemTouchListener(Context context, ItemClickCallback listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, SwipeActivity.this));
        }

        /**
         * A toast is shown only when a child lies under the touch point, a listener is set and the
         * gesture detector reports the event. The adapter position indexes items, so tapping the
         * third row gives position 2 and the toast "Clicked Item 3". The cast requires the
         * listener to be a SwipeItemClickCallback, which is what onCreate passes.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
            View childView = view.findChildViewUnder(event.getX(), event.getY());

            if (childView != null && listener != null && gestureDetector.onTouchEvent(event)) {
                ItemClickCallback callback = listener;
                int position = view.getChildAdapterPosition(childView);
                SwipeItemClickCallback clickCallback = (SwipeItemClickCallback) callback;
                ToastKtKt.toast(clickCallback.activity,
                        "Clicked " + (String) SwipeActivity.getItems(clickCallback.activity).get(position));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps handling its own
            // scrolling and swiping.
            return false;
        }

        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        /**
         * Never called, because onInterceptTouchEvent always returns false.
         */
        @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }

    /**
     * Declares no methods; ItemTouchListener casts it to SwipeItemClickCallback to reach the
     * activity.
     */
    public interface ItemClickCallback {

    }
}
