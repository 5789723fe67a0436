/*
 * Drives a RecyclerView of video posts, with ad rows mixed in, and picks the row kind from each
 * model's feed type. Type 0 gets an inflated video card and type 1 gets an ad container built in
 * code. Binding a card fills its picture, page avatar, title, description, age and like count.
 * Tapping the card starts PlayerActivity with those values as extras, and tapping the description
 * box expands or collapses the text. An ad row that fails to load removes itself from the list,
 * and addFeeds and clearFeeds change the rows and notify the view.
 */
package com.zensavan.hotviralvideos.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.zensavan.hotviralvideos.AppUtils;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.activities.PlayerActivity;
import com.zensavan.hotviralvideos.model.FeedModel;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list, filled by copying the elements passed in. Ad removals and
     * clearFeeds edit only this copy.
     */
    private List<FeedModel> feeds = new ArrayList<>();
    /**
     * Held weakly, so the adapter does not keep the activity from being collected.
     */
    private WeakReference<Activity> activityRef;

    public FeedAdapter(List<FeedModel> feeds, Activity activity) {
        this.feeds.addAll(feeds);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's feed type is used directly as the view type: 0 for a video post, 1 for the
        // ad placeholder that FeedFragment inserts.
        return feeds.get(position).getFeedType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false);
                viewHolder = new FeedViewHolder(view, parent);
                break;
            case 1:
                // The ad row is a vertical container holding the ad view with a thin grey
                // separator beneath it.
                LinearLayout parentLinearLayout = new LinearLayout(parent.getContext());
                parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
                parentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                AdView adView = new AdView(parent.getContext());
                // Hidden until an ad actually loads, so an empty slot takes no space; bindAd shows
                // it from onAdLoaded.
                adView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The 16 dp top and bottom margins are converted to pixels with the screen
                // density, giving 32 px each at density 2.
                params.setMargins(0, (int) (16 * parent.getResources().getDisplayMetrics().density), 0,
                        (int) (16 * parent.getResources().getDisplayMetrics().density));
                adView.setLayoutParams(params);
                // This id is how AdViewHolder finds the ad view again with findViewById.
                adView.setId(R.id.feedAdView);
                // getDimension returns pixels, so dividing by density gives dp, the unit AdSize
                // takes. A 320 dp width read as 640 px at density 2 becomes 320 again.
                int adWidth = (int) (parent.getContext().getResources().getDimension(R.dimen.ad_width) / parent.getResources().getDisplayMetrics().density);
                int adHeight = (int) (parent.getContext().getResources().getDimension(R.dimen.ad_height) / parent.getResources().getDisplayMetrics().density);
                adView.setAdSize(new AdSize(adWidth, adHeight));
                adView.setAdUnitId(parent.getContext().getString(R.string.feed_ad_unit_id));

                View viewCut = new View(parent.getContext());
                viewCut.setBackgroundColor(Color.parseColor("#aaaaaa"));
                // The separator spans the full width and is as tall as the cut_line_thickness
                // dimension in pixels.
                viewCut.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (parent.getContext().getResources().getDimension(R.dimen.cut_line_thickness))));

                parentLinearLayout.addView(adView);
                parentLinearLayout.addView(viewCut);

                viewHolder = new AdViewHolder(parentLinearLayout);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The view type decides the cast: onCreateViewHolder makes every type 0 holder a
        // FeedViewHolder and every type 1 holder an AdViewHolder.
        if (holder.getItemViewType() == 0) {
            final ViewGroup parent = ((FeedViewHolder) holder).parent;
            final RelativeLayout itemLayout = ((FeedViewHolder) holder).itemLayout;
            final ImageView videoPicture = ((FeedViewHolder) holder).videoPicture;
            final ImageView pagePicture = ((FeedViewHolder) holder).pagePicture;
            final ImageView toggleIcon = ((FeedViewHolder) holder).toggleIcon;
            final TextView nameText = ((FeedViewHolder) holder).nameText;
            final TextView likesText = ((FeedViewHolder) holder).likesText;
            final TextView timeAgoText = ((FeedViewHolder) holder).timeAgoText;
            final ImageView liveIcon = ((FeedViewHolder) holder).liveIcon;
            final ImageView thumbUpIcon = ((FeedViewHolder) holder).thumbUpIcon;
            final LinearLayout likeLayout = ((FeedViewHolder) holder).likeLayout;
            final ExpandableTextView messageText = ((FeedViewHolder) holder).messageText;

            // The thumbnail comes from the full picture URL. The page avatar below goes through a
            // circle crop that draws from Glide's shared bitmap pool.
            Glide.with(parent.getContext()).load(feeds.get(position).getFull_picture()).into(videoPicture);

            // The chain getFrom().getPicture().getData() must be non-null for every video post
            // bound here.
            Glide.with(parent.getContext()).load(feeds.get(position).getFrom().getPicture().getData().getUrl())
                    .bitmapTransform(new CropCircleTransformation(Glide.get(parent.getContext()).getBitmapPool())).into(pagePicture);

            // The title falls back from the post name, to its message, to a fixed label. Either
            // text is trimmed and cut at 64 characters plus "...", so a 70-character name shows
            // its first 64 characters and the dots, 67 in all.
            if (feeds.get(position).getName() != null) {
                String name = feeds.get(position).getName().trim();
                if (name.length() > 64) {
                    name = name.substring(0, 64) + "...";
                }
                nameText.setText(name);
            } else if (feeds.get(position).getMessage() != null) {
                String title = feeds.get(position).getMessage().trim();
                if (title.length() > 64) {
                    title = title.substring(0, 64) + "...";
                }
                nameText.setText(title);
            } else {
                nameText.setText(parent.getContext().getString(R.string.label_no_title));
            }

            // The expand toggle appears only when the trimmed message has 100 or more characters.
            // A missing message shows the no-description label and hides the toggle.
            if (feeds.get(position).getMessage() != null) {
                String message = feeds.get(position).getMessage().trim();
                messageText.setText(message);
                if (message.trim().length() < 100) {
                    toggleIcon.setVisibility(View.GONE);
                } else {
                    toggleIcon.setVisibility(View.VISIBLE);
                }
            } else {
                messageText.setText(parent.getContext().getString(R.string.label_no_description));
                toggleIcon.setVisibility(View.GONE);
            }

            // The creation time is parsed and turned into relative text by AppUtils. Without it
            // the field is blanked, so a recycled card does not keep another post's age.
            if (feeds.get(position).getCreated_time() != null) {
                String createdTime = feeds.get(position).getCreated_time();
                timeAgoText.setText(AppUtils.timeAgo(AppUtils.parseTimestamp(createdTime), parent.getContext()));
            } else {
                timeAgoText.setText("");
            }

            // Posts must carry likes with a summary. Counts above 1000 go through
            // AppUtils.formatCount with a "k" suffix, while 1000 or less prints the plain number,
            // e.g. "1000 ".
            int likeCount = feeds.get(position).getLikes().getSummary().getTotal_count();

            if (likeCount > 1000) {
                likesText.setText(AppUtils.formatCount(likeCount) + "k ");
            } else {
                likesText.setText(String.valueOf(likeCount) + " ");
            }

            // A source containing ".m3u8" marks a live stream: the live icon replaces the like
            // count and thumb, and the like strip loses its dark background. Both branches set
            // every view, so recycled cards are reset.
            if (feeds.get(position).getSource().contains(".m3u8")) {
                liveIcon.setVisibility(View.VISIBLE);
                likesText.setVisibility(View.GONE);
                thumbUpIcon.setVisibility(View.GONE);
                likeLayout.setBackgroundColor(0);
            } else {
                liveIcon.setVisibility(View.GONE);
                likesText.setVisibility(View.VISIBLE);
                thumbUpIcon.setVisibility(View.VISIBLE);
                likeLayout.setBackgroundResource(R.drawable.black_transparent_bg);
            }

        } else if (holder.getItemViewType() == 1) {
            ((AdViewHolder) holder).bindAd();
        }

    }

    /**
     * Looks up the card's child views once and installs both click listeners. The listeners read
     * the row's adapter position at tap time, not a position captured at creation.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * The RecyclerView the holder was created for, used as the context for Glide, strings and
         * starting the player.
         */
        ViewGroup parent;
        RelativeLayout itemLayout;
        RelativeLayout descriptionBox;
        ImageView videoPicture;
        ImageView pagePicture;
        TextView nameText;
        TextView likesText;
        ExpandableTextView messageText;
        TextView timeAgoText;
        ImageView toggleIcon;
        ImageView liveIcon;
        ImageView thumbUpIcon;
        LinearLayout likeLayout;

        FeedViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);

            this.parent = parent;
            likeLayout = (LinearLayout) itemView.findViewById(R.id.LL_Like);
            thumbUpIcon = (ImageView) itemView.findViewById(R.id.imvThumbUp);
            liveIcon = (ImageView) itemView.findViewById(R.id.imvLive);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.RL_item);
            descriptionBox = (RelativeLayout) itemView.findViewById(R.id.RL_ExpandableDescriptionBox);
            videoPicture = (ImageView) itemView.findViewById(R.id.imvVideoPicture);
            pagePicture = (ImageView) itemView.findViewById(R.id.imvPagePicture);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            likesText = (TextView) itemView.findViewById(R.id.tvLikes);
            messageText = (ExpandableTextView) itemView.findViewById(R.id.tvMessage);
            timeAgoText = (TextView) itemView.findViewById(R.id.tvTimeAgo);
            toggleIcon = (ImageView) itemView.findViewById(R.id.imvToggle);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title and age are taken from the text views as bound, so they match what
                    // the card shows, while the URL and ids come from the model.
                    Intent intent = new Intent(parent.getContext(), PlayerActivity.class);
                    intent.putExtra("title", nameText.getText().toString());
                    if (feeds.get(getAdapterPosition()).getMessage() != null) {
                        intent.putExtra("description", feeds.get(getAdapterPosition()).getMessage());
                    } else {
                        // Without a message the card shows the no-description label, and that
                        // label is what is sent.
                        intent.putExtra("description", messageText.getText().toString());
                    }
                    intent.putExtra("timeAgo", timeAgoText.getText().toString());
                    intent.putExtra("normalUrl", feeds.get(getAdapterPosition()).getSource());
                    if (feeds.get(getAdapterPosition()).getSource().contains(".m3u8")) {
                        // The isLive extra is added only for ".m3u8" sources; for other posts it
                        // is absent rather than false.
                        intent.putExtra("isLive", true);
                    }
                    intent.putExtra("videoId", feeds.get(getAdapterPosition()).getId());
                    // parentId is added only when the model has one.
                    if (feeds.get(getAdapterPosition()).getParent_id() != null)
                        intent.putExtra("parentId", feeds.get(getAdapterPosition()).getParent_id());
                    parent.getContext().startActivity(intent);
                }
            });

            descriptionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the message between collapsed and expanded, then picks the
                    // arrow icon from isExpanded().
                    messageText.toggle();
                    toggleIcon.setImageResource(messageText.isExpanded() ?
                            R.drawable.ic_expand_more_black_24dp : R.drawable.ic_expand_less_black_24dp);
                }
            });
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found by the id given in onCreateViewHolder, so this holder works only with containers
         * built there.
         */
        AdView adView;
        AdRequest.Builder requestBuilder;
        AdRequest adRequest;


        AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.feedAdView);
        }


        void bindAd() {
            // Every bind hides the ad and sends a fresh request, so a recycled ad row stays hidden
            // until its new ad arrives.
            adView.setVisibility(View.GONE);
            requestBuilder = new AdRequest.Builder();
            // The device ID is registered as a test device on each request built here.
            requestBuilder.addTestDevice("CB291CC1C71DB8214B3656A503B73C74");
            adRequest = requestBuilder.build();
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Drop the ad row, where it stands now, when no ad could be loaded
                    int current = getAdapterPosition();
                    // The holder may already be detached when the failure arrives, in which case
                    // there is no row to remove.
                    if (current == RecyclerView.NO_POSITION) return;
                    // Removing the placeholder shifts later posts up by one, and the notify call
                    // keeps RecyclerView's positions in step with the list.
                    feeds.remove(current);
                    FeedAdapter.this.notifyItemRemoved(current);
                }
            });
            // Loading is asynchronous; the listener set above then either shows the ad or removes
            // the row.
            adView.loadAd(adRequest);
        }

    }

    public void addFeeds(List<FeedModel> feeds) {
        // New rows start where the old list ended, so with 10 rows and 5 new models, positions 10
        // to 14 are reported as inserted.
        int positionStart = this.feeds.size();
        this.feeds.addAll(feeds);
        // feeds.size() here is the parameter's size, since the parameter shadows the field.
        notifyItemRangeInserted(positionStart, feeds.size());
    }

    public void clearFeeds() {
        // A full change notification, because every position becomes invalid at once.
        feeds.clear();
        notifyDataSetChanged();
    }

}
