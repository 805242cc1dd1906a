// Stand-in for the SpaceNavigationView library (com.luseen.spacenavigation):
// callbacks for taps on the bottom bar's items and its centre button.
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
