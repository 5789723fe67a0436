/*
 * Shows a list of string maps in an adapter-backed list widget. Each row shows the map's "name"
 * value as text and loads its "pic_url" value into an image with Glide. Inflated rows are reused
 * through a holder kept in the view's tag.
 */
package com.zensavan.hotviralvideos.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensavan.hotviralvideos.R;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each map is read only by the keys "name" and "pic_url". The list is stored as passed, not
     * copied.
     */
    private List<Map<String, String>> categories;

    public CategoryAdapter(Context context, List<Map<String, String>> categories) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the list is not reordered.
        return i;
    }

    private class CategoryViewHolder {
        TextView nameText;
        ImageView logoImage;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.layout_category_item, viewGroup, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.logo);
        } else {
            // A recycled row already carries the holder stored in its tag by an earlier call, so
            // the view lookups are skipped.
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.nameText.setText(categories.get(i).get("name"));
        // Glide is bound to the adapter's context and loads into the reused image view, which
        // replaces any earlier request made for that view.
        Glide.with(context).load(categories.get(i).get("pic_url")).into(holder.logoImage);
        convertView.setTag(holder);
        return convertView;
    }
}
