/*
 * Asks MainActivity to select the tab at this index; an index with no tab is ignored there.
 */
package com.zensavan.hotviralvideos.events;

public class TabChangedEvent {

    private int tabIndex;

    public TabChangedEvent(int tabIndex){
        this.tabIndex = tabIndex;
    }

    public int getTabIndex(){
        return tabIndex;
    }
}
