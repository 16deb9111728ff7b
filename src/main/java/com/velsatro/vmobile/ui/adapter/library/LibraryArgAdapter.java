/*
 * Shows the search arguments as a grid of checkboxes that behave like a radio group, so only one
 * is checked at a time. getView binds each cell and tags its checkbox with the cell's adapter
 * position. A click in ArgsViewHolder stores that position in lastPosition and unchecks every
 * attached cell holding a different item id. It then forwards the click to the DynamicGridView as
 * an item click, so the grid's own item-click listener learns the choice.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.library.SearchArgs;
import com.velsatro.vmobile.util.dynamicgrid.BaseDynamicGridAdapter;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.List;

public class LibraryArgAdapter extends BaseDynamicGridAdapter {

    /**
     * Position whose checkbox is drawn checked; set at construction and updated on each click, so
     * rebinding shows the user's latest choice.
     */
    private int lastPosition;

    /**
     * lastPosition is the position that starts out checked; the caller passes it in so a reopened
     * grid shows the earlier choice.
     */
    public LibraryArgAdapter(Context context, List<SearchArgs> items, int columnCount, int lastPosition) {
        super(context, items, columnCount);

        this.lastPosition = lastPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArgsViewHolder viewHolder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.library_arg_item, null);
            viewHolder = new ArgsViewHolder(view);
            view.setTag(viewHolder);
            if (position == 0){
                viewHolder.checkBox.setChecked(true);
            }
        } else {
            view = convertView;
            viewHolder = (ArgsViewHolder) convertView.getTag();
        }

        SearchArgs arg = (SearchArgs) getItem(position);

        // The click listener is created once per inflated view, but recycled views move between
        // positions, so the current position travels in the tag instead.
        viewHolder.checkBox.setTag(position);
        // On every bind, including recycled views, this decides the checked state, so cells
        // scrolled back into view match lastPosition.
        viewHolder.checkBox.setChecked(lastPosition == position);
        viewHolder.build(arg.getName());

        return view;
    }

    private class ArgsViewHolder {

        private CheckBox checkBox;

        private ArgsViewHolder(View view) {

            checkBox = (CheckBox) view.findViewById(R.id.library_check_arg);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox box = (CheckBox) v;
                    lastPosition = (int) box.getTag();

                    SearchArgs searchArg = (SearchArgs) getItem((int) box.getTag());

                    // The cast relies on the item layout placing the checkbox one level below a
                    // cell that sits directly in the DynamicGridView.
                    DynamicGridView view = (DynamicGridView) v.getParent().getParent();

                    int count = view.getChildCount();

                    // Only attached children are walked; cells not attached right now get their
                    // state from lastPosition when they are next bound.
                    for ( int i=0; i<count; i++) {
                        CheckBox uncheck = (CheckBox) view.getChildAt(i).findViewById(R.id.library_check_arg);

                        // Cells are compared by item id rather than position, so any cell whose
                        // item has the same id as the clicked one keeps its state.
                        if(((SearchArgs)getItem((int) uncheck.getTag())).getId() != searchArg.getId()){
                            uncheck.setChecked(false);
                        }
                    }


                    // Lets the grid's OnItemClickListener receive the chosen position and its item
                    // id, as if the cell itself had been tapped.
                    view.performItemClick(
                            view.getChildAt((int) box.getTag()),
                            (int) box.getTag(),
                            view.getItemIdAtPosition((int) box.getTag()));
                }
            });
        }

        void build(String title){
            checkBox.setText(title);
        }
    }


}
