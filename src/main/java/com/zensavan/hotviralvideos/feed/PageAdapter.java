/*
 * Lists pages in a RecyclerView, and each row shows a circle-cropped picture, the trimmed name and
 * up to 100 characters of the about text. Tapping a row posts, on the default EventBus, a
 * MessageEvent with that page's id and then a TabChangedEvent for tab 0. FeedFragment.onLoadPage
 * answers the first event by loading that page's feed.
 */
package com.zensavan.hotviralvideos.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.events.MessageEvent;
import com.zensavan.hotviralvideos.events.TabChangedEvent;
import com.zensavan.hotviralvideos.model.PageModel;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter {

    public static final String TAG = PageAdapter.class.getSimpleName();
    /**
     * A copy of the list passed in, so clearPages empties only this copy.
     */
    private List<PageModel> pages = new ArrayList<>();

    public PageAdapter(List<PageModel> pages) {
        this.pages.addAll(pages);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_page_item, parent, false);
        return new PageViewHolder(view, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the check passes. The holder reads its
        // own position rather than the one passed in.
        if (holder instanceof PageViewHolder) {
            ((PageViewHolder) holder).bind();
        }
    }

    private class PageViewHolder extends RecyclerView.ViewHolder {

        ViewGroup parent;
        ImageView pageImage;
        TextView pageName, pageDescription;
        RelativeLayout itemLayout;

        PageViewHolder(View view, final ViewGroup parent) {
            super(view);
            this.parent = parent;

            pageImage = (ImageView) view.findViewById(R.id.imvPagePicture);
            pageName = (TextView) view.findViewById(R.id.tvPageName);
            pageDescription = (TextView) view.findViewById(R.id.tvPageDescription);
            itemLayout = (RelativeLayout) view.findViewById(R.id.RL_item);

            // The listener reads getAdapterPosition() at tap time, so it follows the row through
            // inserts and removals.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Get the select page id and send it to feed fragment
                    EventBus.getDefault().post(new MessageEvent(pages.get(getAdapterPosition()).getPage_id()));
                    //Switch to the first tab
                    EventBus.getDefault().post(new TabChangedEvent(0));
                }
            });
        }

        public void bind() {
            // The model is looked up by the holder's current position. getPicture().getData() must
            // be non-null, while a null URL, name or about only leaves that view as it was.
            if (pages.get(getAdapterPosition()) != null) {
                //Assign the url of the page picture to the image view
                String picture = pages.get(getAdapterPosition()).getPicture().getData().getUrl();
                if (picture != null)
                    Glide.with(itemView.getContext()).load(picture)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(itemView.getContext()).getBitmapPool())).into(pageImage);

                //Assign the name of the page to the text view
                String name = pages.get(getAdapterPosition()).getPage_name();
                if (name != null) {
                    name = name.trim();
                    pageName.setText(name);
                }

                //Assign the about of the page (which is used as description) to the text view
                String about = pages.get(getAdapterPosition()).getAbout();
                if (about != null) {
                    about = about.trim();
                    // Cut to 100 characters with no ellipsis, so a 130-character about shows its
                    // first 100.
                    if (about.length() > 100) {
                        about = about.substring(0, 100);
                    }
                    pageDescription.setText(about);
                }
            }
        }
    }

    public void clearPages() {
        // A full change notification, since every position is gone.
        pages.clear();
        notifyDataSetChanged();
    }
}
