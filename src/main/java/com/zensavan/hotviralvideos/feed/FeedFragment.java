/*
 * Shows a page's video posts in a swipe-to-refresh list that loads further pages on scroll.
 * Requests go to the Graph service through ApiClient with RxJava, running on an IO thread and
 * delivering on the main thread. Loads start from EventBus events (config, page choice, retry),
 * from pull-to-refresh and from the endless scroll listener. Each response supplies cursors for
 * the next page and is filtered to playable videos. It then gets one ad placeholder at a random
 * index and either creates the adapter or is appended to it. The cursors, page id and adapter are
 * shared state that each trigger resets before calling loadFeed.
 */
package com.zensavan.hotviralvideos.feed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zensavan.hotviralvideos.AppUtils;
import com.zensavan.hotviralvideos.EndlessScrollListener;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.events.ConfigEvent;
import com.zensavan.hotviralvideos.events.EmptyEvent;
import com.zensavan.hotviralvideos.events.MessageEvent;
import com.zensavan.hotviralvideos.model.FeedModel;
import com.zensavan.hotviralvideos.model.ResponseModel;
import com.zensavan.hotviralvideos.network.ApiClient;

import rx.Subscriber;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedFragment extends Fragment {
    private RecyclerView feedList;
    /**
     * Decoded from the config event in onInit and null until then. It is passed with every
     * request.
     */
    private String accessToken;
    private SwipeRefreshLayout refreshLayout;
    private FeedAdapter adapter;
    /**
     * Decides which spinner loadFeed shows: the centered one for a page's first load, the bottom
     * one for later pages and retries.
     */
    private boolean isInitialLoad = true;
    /**
     * Cursor parsed from the response's next URL. When it is null, onLoadMore requests nothing.
     */
    private String pagingToken;
    private String pageId;
    private String pagingUntil;
    private LinearLayoutManager layoutManager;
    private RelativeLayout progressBar, centerProgressBar;
    /**
     * Page ids found in this comma-separated text, by a substring test, are requested with a limit
     * of 80 instead of the limit string resource.
     */
    private String highLimitPageIds = "21785951839,21898300328,221317851322226";
    /**
     * Set in onResume and cleared in onPause; error dialogs appear only while it is true.
     */
    private boolean isResumed = false;

    private void showCenterProgress() {
        if (centerProgressBar != null)
            centerProgressBar.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (centerProgressBar != null)
            centerProgressBar.setVisibility(View.GONE);
        // The refresh spinner is stopped too, so a pull-to-refresh ends when the response or the
        // error arrives.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops the rows and cursors and loads the first page again into the same
                // adapter. loadFeed shows no extra spinner while the refresh spinner is active.
                if (adapter != null)
                    adapter.clearFeeds();
                pagingToken = null;
                pagingUntil = null;
                isInitialLoad = false;
                loadFeed(pageId, null, null);
            }
        });
        feedList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("FeedFragment", "onLoadMore: " + pagingToken);
                isInitialLoad = false;
                // Reaching the end of the list requests the next page only when the last response
                // left a cursor.
                if (pagingToken != null)
                    loadFeed(pageId, pagingToken, pagingUntil);
            }
        });

    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    private void initViews(View view) {
        progressBar = (RelativeLayout) view.findViewById(R.id.RL_ProgressBar);
        centerProgressBar = (RelativeLayout) view.findViewById(R.id.RL_ProgressBar_Center);
        feedList = (RecyclerView) view.findViewById(R.id.rvFeed);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // The endless scroll listener shares this layout manager, so it must exist before
        // setupListeners runs, which onViewCreated ensures.
        layoutManager = new LinearLayoutManager(getContext());
        feedList.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handlers run for the whole
        // fragment lifetime, not only while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupListeners();
    }

    public void loadFeed(String pageId, String pagingToken, String pagingUntil) {
        // No second spinner is shown while the pull-to-refresh one is active.
        if (!refreshLayout.isRefreshing()) {
            if (isInitialLoad) {
                showCenterProgress();
            } else {
                showProgress();
            }
        }
        String limit;
        // Tests the pageId field rather than the parameter. Every caller in this class passes the
        // field, so the two agree.
        if (highLimitPageIds.contains(this.pageId)) {
            limit = "80";
        } else {
            limit = getResources().getString(R.string.limit);
        }

        // The request runs on the IO scheduler and its callbacks come on the main thread, so
        // onNext and onError can touch views directly.
        ApiClient.getGraphService(getContext())
                .getPagePosts(pageId, getResources().getString(R.string.fields), accessToken, limit, pagingToken, pagingUntil)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ResponseModel responseModel) {
                        hideProgress();
                        List<FeedModel> tempData = responseModel.getData();

                        if (responseModel.getPaging() != null && responseModel.getPaging().getNext() != null) {
                            // Extract the paging token and the until value from the next page URL
                            String paging = responseModel.getPaging().getNext();

                            // The cursors are cut out of the next URL by position.
                            // "&__paging_token=" is 16 characters and "&until=" is 7, which gives
                            // the offsets below.
                            int tokenIndex = paging.indexOf("&__paging_token=");
                            int untilIndex = paging.indexOf("&until=");

                            // When until comes first, the token runs to the end of the URL and
                            // until runs up to the token. For example,
                            // "...&until=123&__paging_token=abc" gives until "123" and token
                            // "abc".
                            if (untilIndex < tokenIndex) {
                                int endIndex = paging.length();

                                FeedFragment.this.pagingToken = paging.substring(tokenIndex + 16, endIndex);

                                FeedFragment.this.pagingUntil = paging.substring(untilIndex + 7, tokenIndex);

                                Log.d("FeedFragment", "currentPagingToken_a: " + FeedFragment.this.pagingToken);
                                Log.d("FeedFragment", "currentUntil_a: " + FeedFragment.this.pagingUntil);
                            } else {
                                // Otherwise the token ends where "&access_token=" begins, and
                                // until runs to the end of the URL.
                                int index = paging.indexOf("&access_token=");
                                FeedFragment.this.pagingToken = paging.substring(tokenIndex + 16, index);
                                FeedFragment.this.pagingUntil = paging.substring(untilIndex + 7, paging.length());
                                Log.d("FeedFragment", "currentPagingToken_b: " + FeedFragment.this.pagingToken);
                                Log.d("FeedFragment", "currentUntil_b: " + FeedFragment.this.pagingUntil);

                            }
                        } else {
                            // No paging object or no next URL means no further pages, so both
                            // cursors are cleared and onLoadMore stops.
                            FeedFragment.this.pagingToken = null;
                            FeedFragment.this.pagingUntil = null;
                        }

                        List<FeedModel> videoData = new ArrayList<FeedModel>();

                        for (int i = 0; i < tempData.size(); i++) {
                            FeedModel video = tempData.get(i);
                            // Only posts whose source contains "fbcdn" or ".m3u8" are kept and
                            // marked as type 0; posts without a source are dropped.
                            if (video.getSource() != null && (video.getSource().contains("fbcdn") || video.getSource().contains(".m3u8"))) {
                                video.setFeedType(0);
                                videoData.add(video);
                            }
                        }
                        Log.d("FeedFragment", "onNext: videoData size:" + videoData.size());

                        int rand = 0;
                        // A placeholder model of type 1, which FeedAdapter renders as an ad row.
                        FeedModel adFeed = new FeedModel("", "", null, "", "", "", "", "", null, "");
                        adFeed.setFeedType(1);

                        //Generating random index
                        if (videoData.size() != 0) {
                            // The index runs from 0 to size minus 1. With 7 videos and
                            // Math.random() 0.53, 53 % 7 = 4, so the ad goes before the fifth
                            // video and is never last. An empty batch gets no ad.
                            rand = (int) (Math.round(Math.random() * 100) % videoData.size());
                            videoData.add(rand, adFeed);
                        }
                        // A response with no adapter, at startup or after onInit dropped it,
                        // creates and attaches one. Later responses, including those after a
                        // refresh or page switch, append to the existing adapter.
                        if (adapter == null) {
                            //Create the first adapter
                            adapter = new FeedAdapter(videoData, getActivity());
                            feedList.setAdapter(adapter);
                        } else {
                            adapter.addFeeds(videoData);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("FeedFragment", "onError: " + e.getLocalizedMessage());
                        hideProgress();
                        try {
                            // A dialog is offered only when the device is offline and the fragment
                            // is resumed. Otherwise the error just ends the load with the spinners
                            // hidden.
                            if (!AppUtils.isOnline()) {
                                if (isResumed) {
                                    AppUtils.showErrorDialog(getActivity(), getResources().getString(R.string.check_internet_connection), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null)
                                                dialog.dismiss();

                                            // onTryingLoadFeedEvent reloads the next page, or the
                                            // first page when that one failed.
                                            if (isResumed)
                                                AppUtils.showProgress(getActivity());
                                            EventBus.getDefault().post(new EmptyEvent());

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null)
                                                dialog.dismiss();

                                            // The other button closes the hosting activity.
                                            getActivity().finish();
                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException e1) {
                            // Exceptions from the online check or the dialog are only printed, and
                            // the load ends there.
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Event bus
     */
    @Subscribe
    public void onInit(ConfigEvent event) {
        if (event != null && event.getConfig().get("yekppa") != null && event.getConfig().get("default_page_id") != null) {
            String token = event.getConfig().get("yekppa");
            // The config value is Base64-decoded and read as UTF-8 to get the access token; an
            // encoding error leaves the token null.
            byte[] outData = Base64.decode(token, Base64.DEFAULT);
            try {
                accessToken = new String(outData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("FeedFragment", "error: " + e.getMessage());
                accessToken = null;
            }
            AppUtils.dismissProgress();
            isInitialLoad = true;
            // Dropping the adapter makes the next response create and attach a new one. The
            // cursors are reset here only when an adapter existed.
            if (adapter != null) {
                adapter.clearFeeds();
                adapter = null;
                pagingToken = null;
                pagingUntil = null;
            }
            pageId = event.getConfig().get("default_page_id");
            Log.e("FeedFragment", "currentPageId: " + pageId);
            loadFeed(pageId, null, null);
        }

    }

    @Subscribe
    public void onLoadPage(MessageEvent event) {
        // Before any load has succeeded there is no adapter to clear.
        if (adapter != null)
            adapter.clearFeeds();
        pagingToken = null;
        pagingUntil = null;
        // The message carries a page id, such as the one PageAdapter posts when a page row is
        // tapped.
        pageId = event.getMessage();
        isInitialLoad = true;
        loadFeed(pageId, null, null);

    }

    /**
     * Retries loading the next page after the connection error dialog
     */
    @Subscribe
    public void onTryingLoadFeedEvent(EmptyEvent event) {
        // Closes the progress shown by the dialog's retry button before loading again.
        AppUtils.dismissProgress();
        isInitialLoad = false;
        // Without a paging token the failed load was a first page, which loads again.
        if (pagingToken != null || adapter == null || adapter.getItemCount() == 0)
            loadFeed(pageId, pagingToken, pagingUntil);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
