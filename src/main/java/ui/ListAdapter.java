package ui;

import android.app.Activity;
import android.widget.ArrayAdapter;

import app.data.StringList;

/**
 * Shows each element of a StringList as one row of a ListView, in list order.
 */
public final class ListAdapter extends ArrayAdapter<String> {

    /**
     * The rows are copied once, here. Later changes to the StringList do not show in the list.
     */
    public ListAdapter(Activity activity, StringList values) {
        super(activity, android.R.layout.simple_list_item_1);
        for (int i = 0; i < values.size; i++) {
            add(values.getElement(i));
        }
    }
}
