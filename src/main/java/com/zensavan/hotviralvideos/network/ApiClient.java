/*
 * Builds and caches three Retrofit ApiService instances, one for each base URL taken from a string
 * resource. Each getter builds its service on the first call, with a Gson converter and an RxJava
 * call adapter, and returns the cached instance afterwards. The context is read only on that first
 * call, so later contexts do not change the base URL.
 */
package com.zensavan.hotviralvideos.network;

import android.content.Context;

import com.zensavan.hotviralvideos.R;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Each field is null until its getter first runs and then lives as long as the process.
     */
    private static ApiService graphService;
    private static ApiService graphRootService;
    private static ApiService facebookService;

    public static ApiService getGraphService(Context context) {
        if (graphService == null) {
            graphService = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.base_graph_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        return graphService;
    }

    /**
     * Used by PageFragment.loadPages for getPages. Retrofit requires the base URL from the
     * resource to end with "/".
     */
    public static ApiService getGraphRootService(Context context) {
        if (graphRootService == null) {
            graphRootService = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.base_graph_api2))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        return graphRootService;
    }

    public static ApiService getFacebookService(Context context) {
        if (facebookService == null) {
            facebookService = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.base_facebook_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }

        return facebookService;
    }

}
