/*
 * Plays one video in a player view and lists, below it in a RecyclerView, a title card, an
 * optional banner ad and pages of comments, each comment holding its own nested list of replies.
 * onCreate reads the intent extras, decodes the access token, builds the views in code through
 * buildLayout and seeds the adapter with the title and ad rows. The endless scroll listener and
 * each comment's "view more" row then call loadComments, which reads the target adapter's paging
 * cursor and appends the next page on the main thread. The player is created and released in
 * onStart/onStop or in onResume/onPause, depending on Util.SDK_INT. Each creation looks up an HD
 * source in the app's Firebase database, falls back to scanning the video page HTML, and stores
 * what it finds back in the database.
 */
package com.zensavan.hotviralvideos.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.transition.TransitionManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import okhttp3.ResponseBody;

import com.zensavan.hotviralvideos.App;
import com.zensavan.hotviralvideos.AppUtils;
import com.zensavan.hotviralvideos.EndlessScrollListener;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.model.AttachmentModel;
import com.zensavan.hotviralvideos.model.CommentsModel;
import com.zensavan.hotviralvideos.model.FromModel;
import com.zensavan.hotviralvideos.model.LikesModel;
import com.zensavan.hotviralvideos.model.PagingModel;
import com.zensavan.hotviralvideos.model.ReplyModel;
import com.zensavan.hotviralvideos.model.reactions.ReactionsModel;
import com.zensavan.hotviralvideos.network.ApiClient;
import com.zensavan.hotviralvideos.network.ApiService;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.VideoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.annotations.SerializedName;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import rx.Subscriber;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video with its title, reactions and a paged comment list below it. It is the player
 * view's share listener.
 */
public class PlayerActivity extends AppCompatActivity implements VideoPlayerView.OnShareButtonClickedListener {

    /**
     * Set in onCreate from a string resource and passed as the fields parameter of every
     * comment-page request. Being static, it is shared by all instances of the activity.
     */
    public static String commentFields;
    /**
     * Set in onCreate and passed only by the "view more" click when it requests a page of replies.
     */
    public static String replyFields;
    /**
     * One meter for the whole process. It goes to the cache data source factory and to every
     * player that is built, so bandwidth estimates carry over from one player to the next.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Built in buildLayout. centerLoadingBar and alignLoadingBottom swap its layout params, and
     * the title card scrolls it after toggling.
     */
    private RecyclerView commentsList;
    /**
     * Created once in onCreate from ApiClient.getGraphService. Its comment and reply methods
     * return Rx observables that loadComments subscribes to.
     */
    private ApiService commentApi;
    /**
     * Decoded in onCreate from the app's Base64 config value as UTF-8, and set to null if the
     * UTF-8 conversion throws. It is sent with every comment and reply request.
     */
    private String accessToken;
    /**
     * Page size sent as the limit parameter. It is kept as a string because the API methods take
     * strings.
     */
    private String commentLimit = "10";
    private String replyLimit = "10";
    /**
     * Adapter of the main list. Its first rows are the title and, when showAds is set, the ad
     * slot; comment pages are appended after them.
     */
    private PostAdapter commentAdapter;
    /**
     * Inflated in buildLayout and null before that. showLoading and hideLoading check for null;
     * centerLoadingBar and showLoadingCentered do not.
     */
    private RelativeLayout loadingLayout;
    /**
     * Created and loaded in buildLayout only when showAds is true, then handed to the player view
     * in initializePlayer. It stays null otherwise.
     */
    private InterstitialAd interstitialAd;
    /**
     * One switch for two ads: the interstitial in buildLayout and the banner row added to the list
     * in onCreate.
     */
    private boolean showAds = true;

    //exo player variables
    private VideoPlayerView playerView;
    /**
     * Null between releasePlayer and the next initializePlayer. onResume reads that null to decide
     * whether to build a new player.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Cache-backed factory from the App, built once in onCreate and reused by every player and
     * media source this activity creates.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Comes from the intent's isLive extra. It selects the HLS media source, the live icon over
     * the video and reverse-chronological comment order.
     */
    private boolean isLive = false;
    /**
     * Shared, reused params objects. A rule added by one of the two align methods stays on the
     * object until the other method removes it.
     */
    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Layout params for commentsList that the align methods reuse; the ABOVE rule ties the list's
     * bottom edge to the loading bar's id.
     */
    RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    //activity variables
    public String videoUrl;
    public String title;
    public String description;
    public String timeAgo;
    /**
     * Used for the comments and reactions requests, the database path and the share link.
     * onShareButtonClicked and fetchHdSourceFromServer split it on "_" and read index 1, so they
     * need an id containing an underscore.
     */
    public String videoId;
    /**
     * When non-null, fetchHdSourceFromServer splits this id instead of videoId to build the page
     * request. The database entry is still keyed by videoId.
     */
    public String parentId;

    //variables for save the previous player state
    private long playbackPosition = 0;

    //show loading view in given position
    private void showLoading(String cursor) {
        // Does nothing when buildLayout has not yet inflated the bar.
        if (loadingLayout != null) {
            // An empty cursor marks the first page, so the bar is centred over the still-empty
            // list. Any other cursor marks a later page, and the bar is docked under the loaded
            // items; for example "" leads to centerLoadingBar and "QVFI" leads to
            // alignLoadingBottom.
            if (cursor.equalsIgnoreCase("")) {
                centerLoadingBar();
            } else {
                alignLoadingBottom();
            }
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the next page for either adapter type, using its paging model to pick the cursor. A
     * null paging model means no page has loaded yet, so the request starts from "". A paging
     * model with no cursors or no next link means the last page was reached, and the method
     * returns without sending a request. For example, after a page with next set and after "X",
     * the next call sends after=X. Results are appended to the adapter, and moreView, when given,
     * is hidden once the new page has no next link.
     */
    private void loadComments(final String id, final RecyclerView.Adapter adapter,
                              String fields, String token, String limit, final View moreView) {
        String after;
        PagingModel paging = null;

        // Any other adapter, or a null one, leaves paging null. It then matches neither request
        // branch below, so no request is sent.
        if (adapter instanceof PostAdapter) {
            paging = ((PostAdapter) adapter).getPaging();
        } else if (adapter instanceof PostAdapter.CommentViewHolder.ReplyAdapter) {
            paging = ((PostAdapter.CommentViewHolder.ReplyAdapter) adapter).getPaging();
        }

        if (paging != null) {
            // A model with no cursors or no next link means there is nothing more to load.
            // Returning here also keeps the loading bar hidden.
            if (paging.getCursors() == null || paging.getNext() == null) {
                return;
            }
            // The after cursor of the last loaded page becomes the starting point of the next
            // request.
            after = paging.getCursors().getAfter();
        } else {
            after = "";
        }

        // Main comment list: the bar placement depends on whether this is the first page.
        if (adapter instanceof PostAdapter) {
            showLoading(after);

            Observable<CommentsModel> request;

            // Live videos ask for reverse_chronological order, so the request carries one extra
            // parameter.
            if (isLive) {
                request = commentApi.getOrderedComments(id, fields, token, limit, after, "reverse_chronological");
            } else {
                request = commentApi.getComments(id, fields, token, limit, after);
            }

            // The request runs on the io scheduler and is delivered on the main thread, so the
            // adapter and views are touched only there. The subscription is not kept.
            request.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CommentsModel>(){
                        @Override
                        public void onNext(CommentsModel commentsModel) {
                            // The bar is hidden on both success and error, so it never stays on
                            // screen after a response.
                            hideLoading();

                            List<FeedItem> comments = commentsModel.getData();
                            PagingModel paging = commentsModel.getPaging();

                            //set view type for comment adapter
                            for (int i = 0; i < comments.size(); i++) {
                                // Loaded comments must use view type 2 so onCreateViewHolder
                                // builds a CommentViewHolder for them. A value left at 0 would
                                // make them title rows.
                                comments.get(i).setViewType(2);
                            }

                            ((PostAdapter) adapter).setPaging(paging);
                            ((PostAdapter) adapter).addItems(comments);

                            if (moreView != null) {
                                // moreView is null on the endless-scroll path, so only the reply
                                // path changes a view's visibility here.
                                moreView.setVisibility(paging.getNext() == null ? View.GONE : View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            // Errors are only logged. The stored paging is left unchanged, so the
                            // next scroll asks for the same page again.
                            Log.e("PlayerActivity", "error on getting comments: " + e.getMessage());
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });

        } else if (adapter instanceof PostAdapter.CommentViewHolder.ReplyAdapter) {
            // Reply pages always use the centred bar over the whole comments area, whatever the
            // cursor is.
            showLoadingCentered();
            // Replies are requested without an ordering parameter, for live videos too.
            commentApi.getReplies(id, fields, token, limit, after).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ReplyModel>() {
                        @Override
                        public void onNext(ReplyModel replyModel) {
                            hideLoading();

                            List<ReplyItem> replies = replyModel.getData();
                            PagingModel paging = replyModel.getPaging();


                            ((PostAdapter.CommentViewHolder.ReplyAdapter) adapter).setPaging(paging);
                            ((PostAdapter.CommentViewHolder.ReplyAdapter) adapter).addItems(replies);

                            if (moreView != null) {
                                // A page with no next link hides the "view more" row, so the user
                                // cannot ask for more replies.
                                moreView.setVisibility(paging.getNext() != null ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            Log.e("PlayerActivity", "error on getting replies: " + e.getMessage());

                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }

    }

    /**
     * With true, the App's cache factory receives the shared meter and reports transfers to it;
     * with false it receives null. Only onCreate calls this, and it passes true.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((App) getApplication())
                .buildCacheDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    //align loading bar to center of recyclerview
    private void centerLoadingBar() {
        // Rules pile up on the shared params, so the bottom-docking rules from alignLoadingBottom
        // are removed here to keep them from clashing with the centre rule.
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // removeRule is only called above API 16, so on older devices rules set by
        // alignLoadingBottom stay on both params.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            loadingParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Dropping ABOVE lets the list fill the whole area, so the centred bar draws over the
            // middle of the list.
            recyclerParams.removeRule(RelativeLayout.ABOVE);
        }

        // Brings the bar in front of the list so it stays visible while overlapping it.
        loadingLayout.bringToFront();
        commentsList.setLayoutParams(recyclerParams);
        loadingLayout.setLayoutParams(loadingParams);
    }

    //align loading bar to bottom of post adapter
    private void alignLoadingBottom() {
        // The list is placed above the bar, so the bar gets its own row under the last item
        // instead of covering it.
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recyclerParams.addRule(RelativeLayout.ABOVE, R.id.loading_bar);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //removeRule is only available above api 16
            loadingParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // The params are set again even though they are the same objects; setLayoutParams is what
        // makes the views apply the changed rules.
        loadingLayout.setLayoutParams(loadingParams);
        commentsList.setLayoutParams(recyclerParams);
    }

    /**
     * Used for reply pages: the bar shows centred over the comments area even when the list
     * already has items.
     */
    private void showLoadingCentered() {
        loadingLayout.setVisibility(View.VISIBLE);
        centerLoadingBar();
    }

    /**
     * Checks for null the same way showLoading does.
     */
    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the view tree in code inside R.id.root from activity_player: a black frame holding
     * the 16:9 player, then a comments area below it with the loading bar and the list. It must
     * run after setContentView. It must also run before initializePlayer, which uses playerView,
     * and before any loadComments call, which uses loadingLayout and commentsList.
     */
    private void buildLayout() {
        //init root layout
        RelativeLayout  parent = (RelativeLayout) findViewById(R.id.root);

        //define video width and height
        int width = getResources().getDisplayMetrics().widthPixels;
        // Height follows a 16:9 ratio using integer math. For example, a width of 1080 gives 1080
        // * 9 = 9720, and 9720 / 16 = 607.5, which is truncated to 607.
        int height = width * 9 / 16;

        //init video frame
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout videoFrameLayout = new RelativeLayout(this);
        videoFrameLayout.setLayoutParams(parentParams);
        videoFrameLayout.setBackgroundColor(Color.parseColor("#000000"));
        // The id lets the comments area below be placed with the BELOW rule against this frame.
        videoFrameLayout.setId(R.id.myexoplayer);

        //init player with player parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        playerView = new VideoPlayerView(this);
        playerView.setLayoutParams(params);
        // The player takes the full width and the computed height. The frame wraps its content, so
        // it takes the same height.
        videoFrameLayout.addView(playerView);

        //add live icon at top left corner if video is a live
        if (isLive) {
            ImageView liveIcon = new ImageView(this);
            liveIcon.setImageResource(R.drawable.live);
            liveIcon.bringToFront();
            liveIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams liveIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            liveIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // ALIGN_PARENT_START is used above API 16 so the icon follows layout direction; older
            // devices use ALIGN_PARENT_LEFT.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                liveIconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                //if device is api 16 or below
                liveIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // getDimension returns pixels, divided by the density before the cast. So 8dp gives
            // 24 / 3.0 = 8 px at density 3.0, and 6 / 0.75 = 8 px at density 0.75.
            int padding = (int) (getResources().getDimension(R.dimen.size_8dp) / getResources().getDisplayMetrics().density);
            liveIcon.setPadding(padding, padding, padding, padding);
            liveIcon.setLayoutParams(liveIconParams);

            videoFrameLayout.addView(liveIcon);
        }

        //init ad if available
        if (showAds) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            // The request is built with addTestDevice and the placeholder id shown.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            interstitialAd.loadAd(adRequest);
        }

        // The video frame is added first, so the comments area added later can be placed below it
        // by id.
        parent.addView(videoFrameLayout);

        //add comment section below the video frame
        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rvParams.addRule(RelativeLayout.BELOW, R.id.myexoplayer);
        RelativeLayout commentsRoot = new RelativeLayout(this);
        commentsRoot.setLayoutParams(rvParams);
        commentsRoot.setFocusableInTouchMode(true);

        //load loading bar from xml file
        LayoutInflater inflater = LayoutInflater.from(this);
        loadingLayout = (RelativeLayout) inflater.inflate(R.layout.layout_loading_bar,
                parent, false);
        // The id is needed because the list's ABOVE rule and alignLoadingBottom both refer to
        // R.id.loading_bar.
        loadingLayout.setId(R.id.loading_bar);
        loadingLayout.setVisibility(View.GONE);
        // The bar's background is fully transparent, so the list stays visible behind the bar when
        // it is centred over the list.
        loadingLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        RelativeLayout.LayoutParams loadingBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar starts out centred because the first comment page is loaded with an empty
        // cursor.
        loadingBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        commentsRoot.addView(loadingLayout, loadingBarParams);

        commentsList = new RecyclerView(this);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list starts above the bar. While the bar is GONE, RelativeLayout ignores a gone
        // anchor's space.
        listParams.addRule(RelativeLayout.ABOVE, R.id.loading_bar);
        commentsList.setLayoutParams(listParams);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(manager);

        //add overall layout to root layout
        commentsRoot.addView(commentsList);
        parent.addView(commentsRoot);

        // When the listener decides more items are needed, it asks for the next comment page.
        // loadComments itself stops when the paging has no next link, so extra triggers after the
        // last page send no request.
        commentsList.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("PlayerActivity", "loading more comment...");
                // moreView is null here because the main list has no "view more" row.
                loadComments(videoId, commentAdapter, commentFields, accessToken, commentLimit, null);
            }

        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order: the data source factory, API client and token come first, then
        // the intent extras, which buildLayout needs (isLive), and last the adapter, which needs
        // the list that buildLayout creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Built before initializePlayer first runs in onStart or onResume, which reads this field.
        mediaDataSourceFactory = createDataSourceFactory(true);

        commentApi = ApiClient.getGraphService(this);

        // The token is stored in the App as Base64 and turned into a UTF-8 string here.
        // TitleViewHolder.loadReactions decodes it again the same way.
        byte[] sa = Base64.decode(((App) getApplication()).getConfigValue(), Base64.DEFAULT);
        try {
            accessToken = new String(sa, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("PlayerActivity", "error: " + e.getMessage());
            accessToken = null;
        }

        // Both field lists come from resources, so they are read here where a context is available
        // and then kept in the static fields.
        commentFields = getString(R.string.comment_fields);
        replyFields = getString(R.string.reply_fields);

        //get intent extra
        videoUrl = getIntent().getStringExtra("normalUrl");
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        timeAgo = getIntent().getStringExtra("timeAgo");
        videoId = getIntent().getStringExtra("videoId");
        parentId = getIntent().getStringExtra("parentId");
        // isLive defaults to false when the extra is missing, so the video is then treated as a
        // regular video.
        isLive = getIntent().getBooleanExtra("isLive", false);

        //build main layout of the activity
        buildLayout();

        //items shown by the post adapter
        List<FeedItem> items = new ArrayList<>();

        //add title first
        items.add(new FeedItem(new FeedItem.TitleInfo(title, description, timeAgo), null, 0,null,null,
                null, null, null, null, null));

        // The ad row sits at position 1, so comments start at position 2 when ads are on and at
        // position 1 otherwise.
        if (showAds) {
            items.add(new FeedItem(null, new FeedItem.AdTag("native_ad"), 1,null,null,
                    null, null, null, null, null));
        }

        // Paging starts as null, so the first loadComments call on this adapter requests from an
        // empty cursor with the bar centred.
        commentAdapter = new PostAdapter(items, null);
        commentsList.setAdapter(commentAdapter);

    }

    /**
     * Base of both adapters. The default getPaging returns null, which loadComments reads as "no
     * page loaded yet".
     */
    abstract class PagingAdapter extends RecyclerView.Adapter {
        public void setPaging(PagingModel paging) {}

        public PagingModel getPaging() {
            return null;
        }
    }

    /**
     * One list that mixes three row types taken from FeedItem.getViewType: 0 for the title card, 1
     * for the banner ad and 2 for a comment.
     */
    class PostAdapter extends PagingAdapter {
        private List<FeedItem> items;
        private PagingModel paging;

        /**
         * Keeps the given list without copying it, so addItems grows the same list that onCreate
         * built.
         */
        PostAdapter(List<FeedItem> items, PagingModel paging) {
            this.items = items;
            this.paging = paging;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // The view type number decides the holder: 0 builds TitleViewHolder, 1 builds an ad
            // row in code, and 2 builds CommentViewHolder.
            switch (viewType) {
                case 0:
                    return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_title, parent, false));

                case 1:
                    //create LinearLayout as parent of ad
                    LinearLayout mainLayout = new LinearLayout(parent.getContext());
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mainLayoutParams.addRule(RelativeLayout.BELOW, R.id.mycommentsection);
                    mainLayout.setLayoutParams(mainLayoutParams);

                    //create layout to hold banner ad
                    final AdView adView = new AdView(parent.getContext());

                    RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    adView.setBackgroundColor(Color.WHITE);

                    adView.setLayoutParams(adViewParams);
                    adView.setId(R.id.feedAdView);

                    // Same conversion as the live icon padding: pixels divided by density give the
                    // dp number that AdSize expects. For example, a 50dp dimension at density 2.0
                    // is 100 px, and 100 / 2.0 = 50.
                    int adHeightDp = (int) (getResources().getDimension(R.dimen.small_ad_height) / getResources().getDisplayMetrics().density);

                    // FULL_WIDTH makes the banner match the screen width, and the height comes
                    // from the dimension above.
                    adView.setAdSize(new AdSize(
                            AdSize.FULL_WIDTH, adHeightDp));
                    adView.setAdUnitId(getString(R.string.video_detail_ad_unit_id));

                    View view = new View(parent.getContext());
                    view.setBackgroundColor(Color.parseColor("#aaaaaa"));

                    // The divider is 2 pixels tall, not 2 dp, so it gets thinner on denser
                    // screens.
                    RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);

                    view.setLayoutParams(viewLp);

                    mainLayout.addView(adView);
                    mainLayout.addView(view);

                    AdRequest.Builder builder = new AdRequest.Builder();

                    builder.addTestDevice("YOUR_TEST_DEVICE_ID");

                    final AdRequest adRequest = builder.build();

                    // When the ad fails to load, only the banner is hidden; the divider below it
                    // stays.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            Log.e("PlayerActivity", "error ad load failed: " + i);
                            adView.setVisibility(View.GONE);
                        }

                    });

                    //request for ad
                    adView.loadAd(adRequest);

                    return new AdViewHolder(mainLayout);
                case 2:
                    return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_comments, parent, false));
                // Unknown view types return null. Only 0, 1 and 2 are ever set on items here.
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad rows need no binding because their ad was requested when the holder was created.
            if (holder instanceof CommentViewHolder) {
                ((CommentViewHolder) holder).bind(position);
            } else if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(position);
            }
        }

        @Override
        public void setPaging(PagingModel paging) {
            this.paging = paging;
        }

        /**
         * Appends the new items and announces only the added range. For example, with 2 existing
         * rows and 10 new ones, it calls notifyItemRangeInserted(2, 10).
         */
        public void addItems(List<FeedItem> newItems) {
            int i = items.size();
            items.addAll(newItems);
            notifyItemRangeInserted(i, newItems.size());
        }

        @Override
        public PagingModel getPaging() {
            return paging;
        }

        /**
         * Holds the ad row built in onCreateViewHolder; it has no state of its own.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            AdViewHolder(View itemView) {
                super(itemView);

            }
        }

        /**
         * Shows the title, the expandable description and six reaction counts. A click on the
         * title area or the description expands or collapses it, rotates the arrow, shows or hides
         * the reaction row and scrolls the card into view.
         */
        class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout titleLayout;
            TextView titleView, timeAgoView;
            ExpandableTextView descriptionView;
            HorizontalScrollView reactionScroll;
            ImageView toggleIcon;
            /**
             * Both arrays are indexed like, love, wow, haha, sad, angry, which matches the order
             * of the counts array in loadReactions.
             */
            TextView[] countViews = new TextView[6];
            ImageView[] iconViews = new ImageView[6];

            TitleViewHolder(View itemV) {
                super(itemV);
                titleLayout = (RelativeLayout) itemV.findViewById(R.id.LL_Title);
                titleView = (TextView) itemV.findViewById(R.id.tvTitle);
                descriptionView = (ExpandableTextView) itemV.findViewById(R.id.tvDescription);
                timeAgoView = (TextView) itemV.findViewById(R.id.tvTimeAgo);
                reactionScroll = (HorizontalScrollView) itemV.findViewById(R.id.reactionView);
                toggleIcon = (ImageView) itemV.findViewById(R.id.imvToggle);
                countViews[0] = (TextView) itemV.findViewById(R.id.tvLikeCount);
                countViews[1] = (TextView) itemV.findViewById(R.id.tvLoveCount);
                countViews[2] = (TextView) itemV.findViewById(R.id.tvWowCount);
                countViews[3] = (TextView) itemV.findViewById(R.id.tvHaHaCount);
                countViews[4] = (TextView) itemV.findViewById(R.id.tvSadCount);
                countViews[5] = (TextView) itemV.findViewById(R.id.tvAngryCount);
                iconViews[0] = (ImageView) itemV.findViewById(R.id.imvLike);
                iconViews[1] = (ImageView) itemV.findViewById(R.id.imvLove);
                iconViews[2] = (ImageView) itemV.findViewById(R.id.imvWow);
                iconViews[3] = (ImageView) itemV.findViewById(R.id.imvHaHa);
                iconViews[4] = (ImageView) itemV.findViewById(R.id.imvSad);
                iconViews[5] = (ImageView) itemV.findViewById(R.id.imvAngry);

                titleLayout.setOnClickListener(this);
                descriptionView.setOnClickListener(this);
            }

            /**
             * Divides by 1000 and keeps one decimal using the default locale. For example, 1530
             * gives "1.5" and 1999 rounds to "2.0". The caller appends the "k".
             */
            public String formatCount(float c) {
                return String.format("%.1f", c/1000);
            }

            /**
             * true loads rotate_back and false loads rotate_up. setFillAfter keeps the arrow at
             * its final angle after the animation ends.
             */
            void rotateArrow(View view, boolean isUp) {
                Animation rotate = AnimationUtils.loadAnimation(toggleIcon.getContext(),
                        isUp ? R.anim.rotate_back : R.anim.rotate_up);
                rotate.setFillAfter(true);
                view.startAnimation(rotate);
            }

            /**
             * Every bind of the title row starts a new reactions request.
             */
            void bind(int position) {
                titleView.setText(items.get(position).getTitle().getTitle());
                timeAgoView.setText(items.get(position).getTitle().getTimeAgo());
                descriptionView.setText(items.get(position).getTitle().getDescription());

                loadReactions();
            }

            @Override
            public void onClick(View v) {
                descriptionView.toggle();

                //rotate the arrow based on whether description in expanded or collapsed
                rotateArrow(toggleIcon, descriptionView.isExpanded());
                // The transition only runs when the row is about to appear. Hiding it happens at
                // once.
                if (reactionScroll.getVisibility() != View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(reactionScroll);
                }
                reactionScroll.setVisibility(reactionScroll.getVisibility()
                        == View.GONE ? View.VISIBLE : View.GONE);

                // Posting to the list runs the scroll after the next layout pass, so the scroll
                // target accounts for the row's new visibility.
                commentsList.post(new Runnable() {
                    @Override
                    public void run() {
                        commentsList.smoothScrollToPosition(getAdapterPosition());
                    }
                });
            }

            /**
             * Decodes the token on its own and asks for all six totals in one request. It uses
             * field aliases named like through angry, and limit(0) asks for no individual
             * reactions, only the total_count summary.
             */
            void loadReactions() {
                String accessToken;
                byte[] sa = Base64.decode(((App) getApplication()).getConfigValue(), Base64.DEFAULT);
                try {
                    accessToken = new String(sa, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("PlayerActivity", "error: " + e.getMessage());
                    accessToken = null;
                }

                // Uses its own Graph service instance built from the application context rather
                // than commentApi.
                Observable<ReactionsModel> request = ApiClient.getGraphService(getApplicationContext())
                        .getReactions(videoId,
                                "reactions.type(LIKE).summary(total_count).limit(0).as(like),reactions.type(LOVE).summary(total_count).limit(0).as(love),reactions.type(WOW).summary(total_count).limit(0).as(wow),reactions.type(HAHA).summary(total_count).limit(0).as(haha),reactions.type(SAD).summary(total_count).limit(0).as(sad),reactions.type(ANGRY).summary(total_count).limit(0).as(angry)",
                                accessToken);

                request.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ReactionsModel>() {
                            @Override
                            public void onNext(ReactionsModel reactions) {
                                // Each getter chain reads one aliased field, and the array order
                                // matches the order of countViews and iconViews.
                                int[] counts = new int[]{
                                        reactions.getLike().getSummaryModel().getTotal_count(),
                                        reactions.getLove().getSummaryModel().getTotal_count(),
                                        reactions.getWow().getSummaryModel().getTotal_count(),
                                        reactions.getHaha().getSummaryModel().getTotal_count(),
                                        reactions.getSad().getSummaryModel().getTotal_count(),
                                        reactions.getAngry().getSummaryModel().getTotal_count()
                                };

                                // A count of zero hides both the icon and the number. Counts below
                                // 1000 are shown exactly, and larger ones in thousands; for
                                // example, 12 shows "12" and 45210 shows "45.2k".
                                for (int i = 0; i < 6; i++) {
                                    if (counts[i] != 0) {
                                        countViews[i].setVisibility(View.VISIBLE);
                                        iconViews[i].setVisibility(View.VISIBLE);

                                        if (counts[i] < 1000){
                                            countViews[i].setText(String.valueOf(counts[i]));
                                        } else {
                                            String count = formatCount(counts[i]) + "k";
                                            countViews[i].setText(count);
                                        }
                                    } else {
                                        countViews[i].setVisibility(View.GONE);
                                        iconViews[i].setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the count views keep whatever they last showed.
                                Log.e("PlayerActivity", "error on getting reactions: " + e.getMessage());
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
            }

        }

        /**
         * Binds one comment: author, time, text, like and reply counts, attachment and a nested
         * reply list. Its "view more" row loads the next page of replies into this holder's
         * replyAdapter, and tapping the text expands or collapses it.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView profilePic, attachmentPhoto, likeIcon, commentIcon;
            TextView nameView, timeView, likesCountView, commentsCountView, moreRepliesText;
            ReplyAdapter replyAdapter;
            View dotView;
            RecyclerView repliesList;
            LinearLayout viewMore;
            ExpandableTextView commentView;

            CommentViewHolder(View itemView) {
                super(itemView);

                profilePic = (ImageView) itemView.findViewById(R.id.imvProfilePic);
                attachmentPhoto = (ImageView) itemView.findViewById(R.id.imvAttachmentPhoto);
                nameView = (TextView) itemView.findViewById(R.id.tvProfileName);
                timeView = (TextView) itemView.findViewById(R.id.tvCommentedTime);
                commentView = (ExpandableTextView) itemView.findViewById(R.id.tvComment);
                likeIcon = (ImageView) itemView.findViewById(R.id.imvLike2);
                commentIcon = (ImageView) itemView.findViewById(R.id.imvComment2);
                likesCountView = (TextView) itemView.findViewById(R.id.tvLikesCount2);
                commentsCountView = (TextView) itemView.findViewById(R.id.tvCommentsCount2);
                repliesList = (RecyclerView) itemView.findViewById(R.id.rvReply);
                dotView = itemView.findViewById(R.id.dotView);
                viewMore = (LinearLayout) itemView.findViewById(R.id.LL_ViewMoreReplies);
                moreRepliesText = (TextView) itemView.findViewById(R.id.tvMoreReplies);

                commentView.setOnClickListener(this);
                viewMore.setOnClickListener(this);
            }

            private void bind(int position) {
                // Any exception in this block is logged, the rest of the block is skipped, and
                // views not yet set keep what they showed before.
                try {
                    //set profile pic
                    if (items.get(position).getFrom() != null && items.get(position).getFrom().getPicture() != null) {
                        Glide.with(itemView.getContext()).load(items.get(position)
                                .getFrom().getPicture().getData().getUrl())
                                .bitmapTransform(new CropCircleTransformation(Glide.get(itemView.getContext()).getBitmapPool()))
                                .into(profilePic);
                    }

                    //set name
                    if (items.get(position).getFrom() != null) {
                        // The author's name is trimmed before it is shown.
                        nameView.setText(items.get(position).getFrom().getName().trim());
                    }

                    //set time
                    timeView.setText(AppUtils.timeAgo(AppUtils
                                    .parseTimestamp(
                                            items.get(position).getCreatedTime()),
                            itemView.getContext()));

                    //set message if has
                    if (items.get(position).getMessage() != null) {
                        commentView.setText(items.get(position).getMessage());
                        // An empty message hides the text view, the same as a null message.
                        commentView.setVisibility(items.get(position).getMessage().equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
                    } else {
                        commentView.setVisibility(View.GONE);
                    }

                    // A like count of zero hides both the count and the icon; a missing summary
                    // hides them too.
                    if (items.get(position).getLikes().getSummary() != null) {
                        likesCountView.setText(String.valueOf(items.get(position)
                                .getLikes().getSummary().getTotal_count()));
                        likesCountView.setVisibility(items.get(position).getLikes().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                        likeIcon.setVisibility(items.get(position).getLikes().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                    } else {
                        likeIcon.setVisibility(View.GONE);
                        likesCountView.setVisibility(View.GONE);
                    }

                    if (items.get(position).getReplies().getSummary() != null) {
                        // "View more" shows only when there are at least two replies: a
                        // total_count of 3 shows it, while 1 hides it.
                        viewMore.setVisibility(items.get(position).getReplies().getSummary().getTotal_count() > 1 ? View.VISIBLE : View.GONE);
                        commentsCountView.setText(String.valueOf(items.get(position)
                                .getReplies().getSummary().getTotal_count()));
                        commentsCountView.setVisibility(items.get(position).getReplies().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                        commentIcon.setVisibility(items.get(position).getReplies().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                    } else {
                        viewMore.setVisibility(View.GONE);
                        commentsCountView.setVisibility(View.GONE);
                        commentIcon.setVisibility(View.GONE);
                    }

                    // The separating dot shows only when at least one of the two counts is
                    // visible, so it is set after both.
                    if (likesCountView.getVisibility() == View.GONE && commentsCountView.getVisibility() == View.GONE) {
                        dotView.setVisibility(View.GONE);
                    } else {
                        dotView.setVisibility(View.VISIBLE);
                    }

                    // The attachment image URL is read through media and image. A null link in
                    // that chain throws and is caught by the block above.
                    if (items.get(position).getAttachment() != null) {
                        attachmentPhoto.setVisibility(View.VISIBLE);
                        Glide.with(itemView.getContext()).load(items.get(position).getAttachment().getMedia().getImage().getSrc()).into(attachmentPhoto);
                    } else {
                        attachmentPhoto.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("PlayerActivity", "error on bind views: " + e.getMessage());
                    e.printStackTrace();
                }

                // A separate try block, so the reply list is still set up when the first block
                // threw.
                try {
                    if (items.get(position).getReplies() != null) {
                        // Null or empty reply data clears the existing adapter, so this holder
                        // stops showing another comment's replies. When there is no adapter yet,
                        // nothing happens.
                        if (items.get(position).getReplies().getData() == null) {
                            if (replyAdapter != null)
                                replyAdapter.clearReplies();
                        } else if (items.get(position).getReplies().getData().size() == 0) {
                            if (replyAdapter != null)
                                replyAdapter.clearReplies();
                        } else {
                            // A new adapter and layout manager are made on every bind. The adapter
                            // takes the list that getData returns without copying it, so later
                            // pages are added to that same list.
                            replyAdapter = new ReplyAdapter(items.get(position).getReplies().getData(), items.get(position).getReplies().getPaging());

                            LinearLayoutManager manager = new LinearLayoutManager(PlayerActivity.this, LinearLayoutManager.VERTICAL, false);
                            repliesList.setLayoutManager(manager);
                            repliesList.setAdapter(replyAdapter);
                        }
                    }
                } catch (Exception e) {
                    Log.e("PlayerActivity", "error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(View v) {
                // The two ids registered in the constructor select the action.
                switch (v.getId()) {
                    case R.id.LL_ViewMoreReplies:
                        // A short fade from 0.7 to full alpha over 100 ms gives click feedback.
                        AlphaAnimation fade = new AlphaAnimation(0.7f, 1.0f);
                        fade.setDuration(100);
                        viewMore.startAnimation(fade);
                        // The comment's id is the parent for the replies request. If bind never
                        // built a replyAdapter it is null, and loadComments matches no adapter
                        // type and sends nothing.
                        loadComments(items.get(getAdapterPosition())
                                .getId(), replyAdapter, replyFields, accessToken, replyLimit, viewMore);
                        break;

                    case R.id.tvComment:
                        // Tapping the comment text expands or collapses it.
                        commentView.toggle();
                        break;

                }
            }

            /**
             * One adapter per comment holder. It keeps the same paging contract as PostAdapter, so
             * loadComments can page through replies.
             */
            class ReplyAdapter extends PagingAdapter {
                private List<ReplyItem> replyItems;
                private PagingModel paging;

                public ReplyAdapter(List<ReplyItem> replyItems, PagingModel paging) {
                    this.replyItems = replyItems;
                    this.paging = paging;
                }

                @Override
                public int getItemCount() {
                    // Counts only the replies held so far; each appended page adds to this number.
                    return replyItems.size();
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Every row uses the same reply layout, so the view type is ignored.
                    return createReplyViewHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    if (holder instanceof ReplyViewHolder) {
                        ((ReplyViewHolder) holder).bind(position);
                    }
                }

                /**
                 * Replaced by loadComments before each page is appended.
                 */
                @Override
                public void setPaging(PagingModel paging) {
                    this.paging = paging;
                }

                @Override
                public PagingModel getPaging() {
                    return paging;
                }

                /**
                 * Appends and announces only the new range, the same way PostAdapter.addItems
                 * does.
                 */
                public void addItems(List<ReplyItem> items) {
                    int i = replyItems.size();
                    replyItems.addAll(items);
                    notifyItemRangeInserted(i, items.size());
                }

                public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
                    // Inflates with the activity as context, attached later by the RecyclerView.
                    View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.layout_reply,
                            parent, false);
                    return new ReplyViewHolder(view);
                }

                /**
                 * Swaps in a new empty list instead of clearing the old one, which may be shared
                 * with a FeedItem. Setting paging to null makes the next loadComments start from
                 * an empty cursor.
                 */
                public void clearReplies() {
                    replyItems = new ArrayList<>();
                    setPaging(null);
                    notifyDataSetChanged();
                }

                /**
                 * Binds one reply row the same way a comment row is bound, but without reply
                 * counts or a nested list.
                 */
                class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                    ImageView profilePic, attachmentPhoto, likeIcon;
                    TextView nameView, timeView, likesCount;
                    View dotView, rootView;
                    ExpandableTextView commentView;

                    public ReplyViewHolder(View itemView) {
                        super(itemView);

                        rootView = itemView;
                        profilePic = (ImageView) itemView.findViewById(R.id.imvProfilePic_Reply);
                        attachmentPhoto = (ImageView) itemView.findViewById(R.id.imvAttachmentPhoto_Reply);
                        nameView = (TextView) itemView.findViewById(R.id.tvProfileName_Reply);
                        timeView = (TextView) itemView.findViewById(R.id.tvCommentedTime_Reply);
                        commentView = (ExpandableTextView) itemView.findViewById(R.id.tvComment_Reply);
                        likeIcon = (ImageView) itemView.findViewById(R.id.imvLike2_Reply);
                        likesCount = (TextView) itemView.findViewById(R.id.tvLikesCount2_Reply);
                        dotView = itemView.findViewById(R.id.dotView_Reply);

                        commentView.setOnClickListener(this);
                    }

                    /**
                     * The whole bind runs in one try block. An exception only prints the stack
                     * trace, and views not yet set keep their earlier content.
                     */
                    private void bind(int position) {
                        try {
                            //set profile pic
                            if (replyItems.get(position).getFrom() != null && replyItems.get(position).getFrom().getPicture() != null) {
                                Glide.with(rootView.getContext()).load(replyItems.get(position)
                                        .getFrom().getPicture().getData().getUrl())
                                        .bitmapTransform(new CropCircleTransformation(Glide.get(rootView.getContext()).getBitmapPool()))
                                        .into(profilePic);
                            }

                            //set name
                            if (replyItems.get(position).getFrom() != null && replyItems.get(position).getFrom().getName() != null) {
                                nameView.setText(replyItems.get(position).getFrom().getName().trim());
                            }

                            //set time
                            timeView.setText(AppUtils.timeAgo(AppUtils
                                            .parseTimestamp(
                                                    replyItems.get(position).getCreatedTime()),
                                    itemView.getContext()));

                            //set message if has
                            if (replyItems.get(position).getMessage() != null) {
                                commentView.setText(replyItems.get(position).getMessage());
                                commentView.setVisibility(replyItems.get(position).getMessage()
                                        .equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
                            } else {
                                commentView.setVisibility(View.GONE);
                            }

                            // A non-null likes model is taken to have a summary. The dot follows
                            // only the like count, since replies show no reply count.
                            if (replyItems.get(position).getLikes() != null) {
                                likeIcon.setVisibility(replyItems.get(position)
                                        .getLikes().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);

                                dotView.setVisibility(replyItems.get(position).getLikes().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                                likesCount.setText(String.valueOf(replyItems.get(position)
                                        .getLikes().getSummary().getTotal_count()));
                                likesCount.setVisibility(replyItems.get(position).getLikes().getSummary().getTotal_count() == 0 ? View.GONE : View.VISIBLE);
                            } else {
                                dotView.setVisibility(View.GONE);
                                likesCount.setVisibility(View.GONE);
                                likeIcon.setVisibility(View.GONE);
                            }

                            if (replyItems.get(position).getAttachment() != null) {
                                attachmentPhoto.setVisibility(View.VISIBLE);
                                // The attachment view is shown even when the image source is null;
                                // in that case no image is loaded into it.
                                if (replyItems.get(position).getAttachment().getMedia().getImage().getSrc() != null) {
                                    Glide.with(rootView.getContext())
                                            .load(replyItems.get(position).getAttachment().getMedia().getImage().getSrc())
                                            .into(attachmentPhoto);
                                }
                            } else {
                                attachmentPhoto.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        // Tapping a reply expands or collapses its text.
                        commentView.toggle();
                    }

                }
            }
        }
    }

    @Override
    public void onShareButtonClicked() {
        String[] txt = videoId.split("_");
        String videoUrl = "https://www.facebook.com/" + txt[0] + "/videos/" + txt[1];

        // Sends a plain-text share with a fixed subject through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "hot videos");
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.label_share)));
    }

    /**
     * Creates the player and wires it to playerView. It is called from onStart or onResume
     * depending on Util.SDK_INT, so it may run many times per activity, and it needs buildLayout to have
     * run.
     */
    private void initializePlayer() {
        // A new adaptive track selector is built on every call and stored so releasePlayer can
        // drop it.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        //initialize the player
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

        //set the player to playerView
        playerView.setPlayer(player);
        // The view receives the cached data source factory, the SD URL, both ids and the
        // interstitial (null when ads are off), with this activity as its share listener.
        playerView.setMediaDataSourceFactory(mediaDataSourceFactory);
        playerView.setSDSource(videoUrl);
        playerView.setVideoId(videoId);
        playerView.setParentId(parentId);
        playerView.setAdReference(interstitialAd);
        playerView.setOnShareButtonClickedListener(this);

        //play when view is ready
        player.setPlayWhenReady(true);

        MediaSource mediaSource;

        // Live videos switch the player view to live and use an HLS media source; other videos
        // get an extractor-based source.
        if (isLive) {
            // setLive is called before the source is built.
            playerView.setLive();
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(Uri.parse(videoUrl));
        } else {
            // extractor based source for regular videos
            mediaSource = new ProgressiveMediaSource.Factory(
                    mediaDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(videoUrl));
        }

        // prepare starts loading. playWhenReady is already true, so playback starts once enough is
        // buffered unless onResume pauses it.
        player.prepare(mediaSource);

        // Every player creation runs a database lookup, so the HD button can appear again after a
        // release.
        checkHdSourceInDatabase();
    }

    /**
     * Reads the value once: the listener removes itself in its first callback. A missing value
     * leads to the page fetch, and a present value is cast to String and passed to the player
     * view.
     */
    private void checkHdSourceInDatabase() {
        final App app = (App) getApplication();
        //add event listener
        app.getDatabase().getReference("/data/" + videoId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //remove the event handler
                app.getDatabase().getReference("/data/" + videoId).removeEventListener(this);
                // The value is missing when fetchHdSourceFromServer has never stored an entry for
                // this videoId.
                if (dataSnapshot.getValue() == null) {
                    //fetch hd source from server
                    fetchHdSourceFromServer();
                } else {
                    Log.e("PlayerActivity", "found hd source in database, showing HD button...");
                    Log.e("PlayerActivity", "src: " + dataSnapshot.getValue());
                    playerView.setHDSource((String) dataSnapshot.getValue());
                }
            }

            // On cancellation the listener is only removed; no page fetch is tried.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                //remove the event handler
                app.getDatabase().getReference("/data/" + videoId).removeEventListener(this);
            }
        });
    }

    /**
     * The null check makes repeated calls harmless. Setting the field to null lets onResume's
     * check build a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }


    /**
     * Builds the page request from parentId when set, otherwise from videoId, using both halves
     * split on "_". It reads the whole response body into one string and looks for the HD URL
     * between two markers. When found, the URL is passed to the player view and stored in the
     * database under /data/<videoId>, so checkHdSourceInDatabase finds it the next time the player
     * is created.
     */
    public void fetchHdSourceFromServer() {
        String[] txt;

        if (parentId != null) {
            txt = parentId.split("_");
        } else {
            txt = videoId.split("_");
        }

        ApiClient.getFacebookService(this)
                .getVideoPage(txt[0], txt[1])
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String hdSrc;
                        // With no body, for example on an error status, the stream is null and
                        // nothing is read.
                        InputStream is = response.body() != null ? response.body().byteStream() : null;
                        StringBuilder response_builder = new StringBuilder();
                        BufferedReader reader = null;
                        // With no body (an error status) or no body stream the html is empty,
                        // neither marker is found, and hdSrc ends as "null".
                        if (is != null) {
                            try {
                                reader = new BufferedReader(new InputStreamReader(is));

                                String line = "";
                                // Lines are joined without newlines, so a marker that spans lines
                                // in the source still matches.
                                while ((line = reader.readLine()) != null) {
                                    response_builder.append(line);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The reader is closed in finally whether reading succeeded or
                                // threw.
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        String html = response_builder.toString();
                        // check whether hd_src tag is available
                        int hdSrcTagStartIndex = html.indexOf("\"hd_src\":");
                        int hdSrcTagEndIndex = html.indexOf(",\"sd_src\"");
                        if (hdSrcTagStartIndex != -1 && hdSrcTagEndIndex != -1) {
                            String hd_src_txt = html.substring(hdSrcTagStartIndex, hdSrcTagEndIndex);
                            hdSrc = hd_src_txt.substring(9, hd_src_txt.length())
                                    .replaceAll("\\\\", "").replaceAll("\"", "");
                        } else {
                            //Resource not found, try with other tags
                            hdSrcTagStartIndex = html.indexOf("hd_src:");
                            hdSrcTagEndIndex = html.indexOf(",sd_src:");
                            if (hdSrcTagStartIndex != -1 && hdSrcTagEndIndex != -1) {
                                String hd_src_txt = html.substring(hdSrcTagStartIndex, hdSrcTagEndIndex);
                                hdSrc = hd_src_txt.substring(7, hd_src_txt.length())
                                        .replaceAll("\\\\", "").replaceAll("\"", "");
                            } else {
                                //Could not find hd url
                                hdSrc = "null";
                            }
                        }

                        Log.e("PlayerActivity", "hd source of video id: " + videoId + " is " + hdSrc);
                        // "null" is the not-found marker. It also covers a page whose HD value is
                        // literally null: the text "hd_src":null,"sd_src" strips down to "null"
                        // and is skipped, so nothing is stored.
                        if (!hdSrc.equalsIgnoreCase("null")) {
                            //add hd source to the view
                            playerView.setHDSource(hdSrc);

                            //add database entry
                            ((App) getApplication()).getDatabase().getReference("/data/" + videoId).setValue(hdSrc);
                        }

                    }

                    // Failures are ignored, so no HD source is set for this player.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onPause() {
        // The position is saved before any release so onResume can seek back to it.
        super.onPause();

        //get player current position for resuming later
        playbackPosition = playerView.getPlayer().getCurrentPosition();

        // Clears the keep-screen-on flag set in onResume and any fullscreen flag the player view
        // may have set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When Util.SDK_INT is 23 or less, the player lives between onResume and onPause; above 23, it
        // lives between onStart and onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            // Player release at pause only happens on devices where Util.SDK_INT is 23 or less.
            releasePlayer();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the activity is in the foreground; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Above SDK 23 the player already built in onStart is non-null, so it is not built twice.
        // At 23 or below, onPause released it, so it is always rebuilt here.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }

        // A saved position resumes the video paused at that point. For example, 42000 seeks to 42
        // s and waits for the user to press play, while 0 on the first start leaves autoplay on.
        if (playbackPosition != 0) {
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Devices above SDK 23 build the player here and release it in onStop.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart on the same devices, so a stopped activity holds no player.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    //supporting models
    public static final class FeedItem {
        /**
         * One row of the main list. Gson fills the annotated fields from a comment, while the
         * title and ad rows are built in code with title or tag set and the matching viewType.
         */
        @SerializedName("message")
        private String message;
        @SerializedName("created_time")
        private String createdTime;
        /**
         * The comment id, used as the parent id when the "view more" row requests replies.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("from")
        private FromModel author;
        @SerializedName("likes")
        private LikesModel likes;
        /**
         * The first page of replies with its own paging, which seeds the comment's ReplyAdapter.
         */
        @SerializedName("replies")
        private ReplyModel replies;
        @SerializedName("attachment")
        private AttachmentModel attachment;

        //local variables
        private TitleInfo title;
        /**
         * Only marks the ad row; its value is never read here.
         */
        private AdTag tag;
        /**
         * 0 for title, 1 for ad, 2 for comment. loadComments sets 2 on fetched comments.
         */
        private int viewType;

        /**
         * Used only for the title and ad rows, so every comment field is passed as null.
         */
        public FeedItem(TitleInfo title, AdTag tag, int viewType, String message, String createdTime,
                        String id, FromModel author, LikesModel likes, ReplyModel replies, AttachmentModel attachment) {
            this.title = title;
            this.tag = tag;
            this.viewType = viewType;
            this.message = message;
            this.createdTime = createdTime;
            this.id = id;
            this.author = author;
            this.likes = likes;
            this.replies = replies;
            this.attachment = attachment;
        }

        public ReplyModel getReplies() {
            return replies;
        }

        /**
         * Called by loadComments for each fetched comment so it renders as a comment row.
         */
        public void setViewType(int type) {
            this.viewType = type;
        }

        public TitleInfo getTitle() {
            return title;
        }

        public int getViewType() {
            return viewType;
        }

        public String getMessage() {
            return message;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getId() {
            return id;
        }

        public FromModel getFrom() {
            return author;
        }

        public LikesModel getLikes() {
            return likes;
        }

        public AttachmentModel getAttachment() {
            return attachment;
        }

        /**
         * Payload of the ad row; holds a label string that nothing reads.
         */
        static final class AdTag {
            private String value;

            public AdTag(String value) {
                this.value = value;
            }
        }

        /**
         * Title, description and relative time shown by TitleViewHolder, all taken from intent
         * extras.
         */
        static final class TitleInfo {
            private String title, description, timeAgo;

            public TitleInfo(String title, String description, String timeAgo) {
                this.title = title;
                this.description = description;
                this.timeAgo = timeAgo;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getTimeAgo() {
                return timeAgo;
            }
        }
    }

    /**
     * One reply as filled by Gson. It is like FeedItem but has no id, nested replies or view type,
     * since replies are leaf rows.
     */
    public static final class ReplyItem {
        @SerializedName("message")
        private String message;
        @SerializedName("created_time")
        private String createdTime;
        @SerializedName("from")
        private FromModel author;
        @SerializedName("likes")
        private LikesModel likes;
        @SerializedName("attachment")
        private AttachmentModel attachment;

        public String getMessage() {
            return message;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public FromModel getFrom() {
            return author;
        }

        public LikesModel getLikes() {
            return likes;
        }

        public AttachmentModel getAttachment() {
            return attachment;
        }
    }

}
