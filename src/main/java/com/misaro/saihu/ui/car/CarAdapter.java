/*
 * Adapts a list of SortModel rows, built from brand_item and reusing convertView. The list
 * reference is kept rather than copied. updateListView swaps it and redraws, so callers pass in
 * the whole new list.
 */
package com.misaro.saihu.ui.car;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.model.SortModel;

import java.util.List;

/**
 * Rows of names (brands, car models, volumes); a row whose sortLetters differ from the row above
 * shows them as a section header.
 */
public class CarAdapter extends BaseAdapter {
    private Context context;
    private List<? extends SortModel> list;

    public CarAdapter(Context context, List<? extends SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<? extends SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the adapter can be created before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old header state, which is why visibility is set on both
        // branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.brand_item_letter);
        TextView name = (TextView) convertView.findViewById(R.id.brand_item_name);
        SortModel model = getItem(position);
        String letters = model.getSortLetters();
        // With letters A, A, B the header shows on rows 0 and 2 only. Empty or null letters never
        // show a header.
        if (!TextUtils.isEmpty(letters)
                && (position == 0 || !letters.equals(getItem(position - 1).getSortLetters()))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(letters);
        } else {
            letter.setVisibility(View.GONE);
        }
        name.setText(model.getName());
        return convertView;
    }
}
