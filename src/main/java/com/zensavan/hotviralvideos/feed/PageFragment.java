/*
 * Shows a list of pages for a category picked from a spinner, using two Firebase reads and one
 * HTTP request. After the view is created, loadCategories reads the "configs" node once and
 * showCategories fills the spinner with the current pages path first. A user pick posts a
 * ConfigEvent on the default EventBus, which this fragment also receives in onInit. onInit decodes
 * the token from the config and calls loadPageIds, which reads the category's page IDs into
 * pageIds and hands them to loadPages; loadPages fetches all pages in one getPages call and shows
 * them in pageIds order. accessToken and pageIds are shared state, so onInit must run before
 * loadPages uses them.
 */
package com.zensavan.hotviralvideos.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zensavan.hotviralvideos.App;
import com.zensavan.hotviralvideos.AppUtils;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.events.ConfigEvent;
import com.zensavan.hotviralvideos.model.PageModel;
import com.zensavan.hotviralvideos.network.ApiClient;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PageFragment extends Fragment {

    /**
     * Replaced by a new adapter on every successful page load; the previous one is cleared first.
     */
    private PageAdapter pageAdapter;
    /**
     * Page IDs in database order, replaced by each loadPageIds read; the onNext in loadPages walks
     * this list to order and filter the response.
     */
    private List<String> pageIds;
    /**
     * Decoded in onInit and passed to getPages; null before any ConfigEvent with a token arrives,
     * and null when decoding to a string fails.
     */
    private String accessToken;

    private RecyclerView recyclerView;
    private Spinner categorySpinner;

    private RelativeLayout progressLayout;
    /**
     * Counts onItemSelected callbacks for the spinner; the listener posts a ConfigEvent only once
     * this count passes 1.
     */
    int selectionCount = 0;
    private boolean isResumed = false;

    public static PageFragment newInstance() {
        PageFragment blankFragment = new PageFragment();

        return blankFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_page, container, false);

        return v;
    }

    /**
     * Must run before loadCategories, because the Firebase callbacks use categorySpinner and
     * progressLayout, which are set here. The RecyclerView needs a layout manager before it can
     * lay out rows.
     */
    private void bindViews(View view) {

        categorySpinner = (Spinner) view.findViewById(R.id.spCategories);
        // Stays hidden until showCategories has category data; if the configs read is cancelled,
        // it is never shown.
        categorySpinner.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) view.findViewById(R.id.RL_ProgressBar);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvPage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void showProgress() {
        // progressLayout is null until bindViews runs, so calls made before that do nothing.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with unregister in onDestroy, so
        // onInit can fire while the fragment is paused.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the "configs" node and turns each child into a map from its attribute keys to their
     * values; a child holding pages_category and other string fields becomes one map. Every
     * attribute value must be a string, since each is cast to String. The listener removes itself
     * after the first delivery, so this acts as a single read.
     */
    void loadCategories() {
        final FirebaseDatabase database = ((App) getActivity().getApplication()).getDatabase();
        database.getReference("configs").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgress();
                List<Map<String, String>> configs = new ArrayList<>();
                for (DataSnapshot category : dataSnapshot.getChildren()) {
                    Map<String, String> config = new HashMap<>();
                    for (DataSnapshot attr : category.getChildren()) {
                        config.put(attr.getKey(), (String) attr.getValue());
                    }
                    configs.add(config);
                }
                showCategories(configs);
                database.getReference("configs").removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                hideProgress();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadCategories();
    }

    /**
     * Reorders categories in place, then fills the spinner with them. Every map needs a
     * pages_category entry, and the list needs at least two maps for the swaps. Example with
     * current path "categories/pages-inter" and list [th, x, inter]: the loop gives pos0 = 2 and
     * pos1 = 0. Swapping 0 and 2 gives [inter, x, th]; pos1 becomes 2, and swapping 1 and 2 gives
     * [inter, th, x]. A category that is not found keeps its default position of 0 or 1, so its
     * swap does nothing.
     */
    void showCategories(final List<Map<String, String>> categories) {

        String cat = "";
        int pos0 = 0, pos1 = 1;
        // Only "categories/pages-inter" is matched here; it selects "categories/pages-th" as the
        // other category, and any other path selects "categories/pages-inter".
        String category = ((App) getActivity().getApplication()).getPagesPath();
        if (category.equalsIgnoreCase("categories/pages-inter"))
            cat = "categories/pages-th";
        else
            cat = "categories/pages-inter";

        // Move the current category to the top and the other one right after it
        for (int i = 0 ; i < categories.size() ; i++) {
            if (categories.get(i).get("pages_category").equalsIgnoreCase(category))
                pos0 = i;
            else if (categories.get(i).get("pages_category").equalsIgnoreCase(cat))
                pos1 = i;
        }

        Collections.swap(categories, 0, pos0);
        // The first swap moved the entry at index 0, which may be the other one, to pos0.
        if (pos1 == 0)
            pos1 = pos0;
        Collections.swap(categories, 1, pos1);
        // Spinner positions match the reordered list, so position 0 is the current category and
        // onItemSelected can index categories directly.
        CategoryAdapter adapter = new CategoryAdapter(getContext(), categories);
        categorySpinner.setVisibility(View.VISIBLE);
        categorySpinner.setAdapter(adapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("PageFragment", "haha: " + selectionCount);
                selectionCount++;
                // The first callback comes from the initial setup, not from the user
                if (selectionCount > 1)
                    EventBus.getDefault().post(new ConfigEvent(categories.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Runs for each ConfigEvent on the default bus, whether it came from this fragment's spinner
     * or from elsewhere. Configs without the token entry are ignored. Otherwise the token is
     * decoded, the shared progress is dismissed and the page IDs of the config's pages_category
     * are loaded.
     */
    @Subscribe
    public void onInit(ConfigEvent event) {
        if (event != null) {
            if (event.getConfig().get("yekppa") != null) {
                // The access token is stored Base64-encoded in the config
                byte[] btoaAccessToken = Base64.decode(event.getConfig().get("yekppa"), Base64.DEFAULT);
                // UTF-8 is a charset every Java platform must support, so the catch branch is not
                // expected to run.
                try {
                    accessToken = new String(btoaAccessToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("PageFragment", "error: " + e.getMessage());
                    accessToken = null;
                }

                AppUtils.dismissProgress();

                Log.e("PageFragment", "yaya");
                // pages_category is the database path that loadPageIds reads, such as
                // "categories/pages-inter".
                loadPageIds(event.getConfig().get("pages_category"));
            }
        }
    }

    /**
     * Reads the PageModel children under the given path once. It replaces pageIds with their IDs in
     * order and joins them as, for example, "111,222," for loadPages. Database errors are ignored.
     */
    private void loadPageIds(final String category) {
        final FirebaseDatabase pgsdatabase = ((App) getActivity().getApplication()).getDatabase();
        pgsdatabase.getReference(category).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                StringBuilder builder = new StringBuilder();
                // A fresh list replaces the old one, so IDs from a previous category never mix
                // into the next request.
                pageIds = new ArrayList<>();
                String ids;
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    // Each child is mapped onto PageModel by its bean properties, so the child
                    // must hold a page_id field.
                    pageIds.add(postSnapshot.getValue(PageModel.class).getPage_id());
                    builder.append(postSnapshot.getValue(PageModel.class).getPage_id());
                    builder.append(",");
                }
                ids = builder.toString();
                loadPages(ids);
                // Removing the listener after the first delivery makes this a single read, as in
                // loadCategories.
                pgsdatabase.getReference(category).removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Expects ids to end with a comma, as loadPageIds builds it. "111,222," becomes "111,222". An
     * empty string, from a category without pages, loads nothing.
     */
    public void loadPages(String ids) {
        if (ids != null && !ids.isEmpty()) {
            showProgress();
            // Strip the trailing comma
            ids = ids.substring(0, ids.length() - 1);
            Log.e("PageFragment", ids);

            // All pages come from one getPages call with the comma-separated IDs. The request runs
            // on the io scheduler and results arrive on the main thread, so onNext and onError can
            // touch views.
            ApiClient.getGraphRootService(getContext()).getPages(ids,
                    getResources().getString(R.string.fields_page),
                    accessToken)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Map<String, PageModel>>() {
                        @Override
                        public void onNext(Map<String, PageModel> stringPageModelMap) {
                            hideProgress();
                            List<PageModel> pageModels = new ArrayList<>();

                            // The response map is keyed by page ID, so walking pageIds keeps
                            // database order and drops IDs the response lacks. With pageIds [111,
                            // 222] and a response holding only 222, the list shows one page.
                            for (String id : pageIds) {
                                PageModel model = stringPageModelMap.get(id);
                                if (model != null)
                                    pageModels.add(model);
                            }

                            // The old adapter is emptied before the new one replaces it.
                            if (pageAdapter != null) {
                                pageAdapter.clearPages();

                            }
                            pageAdapter = new PageAdapter(pageModels);
                            recyclerView.setAdapter(pageAdapter);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure, the previous adapter, if any, stays on screen.
                            hideProgress();
                            Log.e("PageFragment", "onError: " + e.getMessage());
                        }
                    });
        }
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
        // Unregistering here ends onInit deliveries before the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
