// Stand-in for the SpaceNavigationView library (com.luseen.spacenavigation):
// a plain horizontal bottom bar built in code. Items (icon over name) sit half on
// the left and half on the right of a round centre button. Tapping an item makes it
// current and reports it; tapping the centre button reports that and, when the
// centre is selectable, makes the centre current (current item = -1).
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {

    private static final String KEY_CURRENT_ITEM = "com.luseen.spacenavigation.currentItem";
    private static final int CENTRE = -1;
    private static final int INACTIVE_ITEM_COLOR = Color.GRAY;

    private final List<SpaceItem> items = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentItem = 0;
    private int centreIcon = 0;
    private int centreColor = Color.rgb(63, 81, 181);
    private Integer activeCentreBackgroundColor;
    private int inactiveCentreIconColor = Color.WHITE;
    private boolean centreSelectable = false;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rebuild();
    }

    /** Restores the current item saved by onSaveInstanceState; a null bundle restores nothing. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM)) {
            currentItem = savedInstanceState.getInt(KEY_CURRENT_ITEM);
            rebuild();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_ITEM, currentItem);
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setCentreButtonIcon(int drawableRes) {
        centreIcon = drawableRes;
        rebuild();
    }

    public void setCentreButtonColor(int color) {
        centreColor = color;
        rebuild();
    }

    public void setCentreButtonSelectable(boolean selectable) {
        centreSelectable = selectable;
    }

    /** Selects the centre button: no item is current. */
    public void setCentreButtonSelected() {
        currentItem = CENTRE;
        rebuild();
    }

    public void setInActiveCentreButtonIconColor(int color) {
        inactiveCentreIconColor = color;
        rebuild();
    }

    public void setActiveCentreButtonBackgroundColor(int color) {
        activeCentreBackgroundColor = color;
        rebuild();
    }

    /** Makes the given item current without calling the listener; -1 selects the centre. */
    public void changeCurrentItem(int index) {
        currentItem = index;
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void onItemTapped(int index) {
        SpaceItem item = items.get(index);
        if (index == currentItem) {
            if (listener != null) {
                listener.onItemReselected(index, item.getItemName());
            }
            return;
        }
        currentItem = index;
        rebuild();
        if (listener != null) {
            listener.onItemClick(index, item.getItemName());
        }
    }

    private void onCentreTapped() {
        if (centreSelectable) {
            currentItem = CENTRE;
            rebuild();
        }
        if (listener != null) {
            listener.onCentreButtonClick();
        }
    }

    // Child order: left items, the centre button, right items.
    private void rebuild() {
        removeAllViews();
        int leftCount = (items.size() + 1) / 2;
        for (int i = 0; i < leftCount; i++) {
            addView(makeItemView(i));
        }
        addView(makeCentreButton());
        for (int i = leftCount; i < items.size(); i++) {
            addView(makeItemView(i));
        }
    }

    private View makeItemView(final int index) {
        SpaceItem item = items.get(index);
        // Active items take the centre button colour and the rest a fixed gray, while the library
        // has its own settable active and inactive item colours.
        int color = index == currentItem ? centreColor : INACTIVE_ITEM_COLOR;

        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setContentDescription(item.getItemName());
        box.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        ImageView icon = new ImageView(getContext());
        if (item.getItemIcon() != 0) {
            icon.setImageResource(item.getItemIcon());
        }
        icon.setColorFilter(color);
        int iconSize = dp(24);
        box.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView label = new TextView(getContext());
        label.setText(item.getItemName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(color);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        box.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(index);
            }
        };
        box.setOnClickListener(click);
        icon.setOnClickListener(click);
        label.setOnClickListener(click);
        return box;
    }

    private View makeCentreButton() {
        boolean selected = currentItem == CENTRE;
        int background = selected && activeCentreBackgroundColor != null
                ? activeCentreBackgroundColor : centreColor;

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(background);

        ImageView centre = new ImageView(getContext());
        centre.setBackground(circle);
        if (centreIcon != 0) {
            centre.setImageResource(centreIcon);
        }
        if (!selected) {
            centre.setColorFilter(inactiveCentreIconColor);
        }
        int padding = dp(12);
        centre.setPadding(padding, padding, padding, padding);
        centre.setContentDescription("centre button");
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCentreTapped();
            }
        });
        int size = dp(48);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = dp(8);
        params.rightMargin = dp(8);
        centre.setLayoutParams(params);
        return centre;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
