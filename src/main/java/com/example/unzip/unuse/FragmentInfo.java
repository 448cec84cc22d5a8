/*
 * Holds what one tab page needs: the fragment class name to instantiate, its title and the list of
 * MyParseObject items for it.
 */
package com.example.unzip.unuse;

import com.jalvedex.minemap.MyParseObject;

import java.util.ArrayList;

public class FragmentInfo {
    public String fragmentName;
    public String title;
    public ArrayList<MyParseObject> MyParseObjectFilterList;

    public FragmentInfo(String fragmentName, String title, ArrayList<MyParseObject> items) {
        this.fragmentName = fragmentName;
        this.title = title;
        this.MyParseObjectFilterList = items;
    }
}
