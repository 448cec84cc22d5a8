package com.jalvedex.minemap;

/**
 * One tab built from a Utils.TAB_CLASS_NAME row, with Type giving its order.
 */
public class TabItem{
    public int Type;
    public String Name;
    public TabItem(int Type,String Name) {
        this.Type=Type;
        this.Name=Name;
    }
}
