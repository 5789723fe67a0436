package com.zensavan.hotviralvideos.network;

import android.content.Context;

import com.zensavan.hotviralvideos.R;

import d.a.a.e_2;
import d.m;

/**
 * Keeps one lazily built ApiService per base URL in static fields for the life of the process. The
 * Context is used only to read the base URL on the first call.
 */
public class ApiClient {

    private static ApiService graphService;
    private static ApiService graphService2;
    private static ApiService facebookService;

    public static ApiService getGraphService(Context context) {
        // Later calls return the cached instance whatever Context they pass.
        if (graphService == null) {
            graphService = new m.a_2()
                    .a(context.getResources().getString(R.string.base_graph_api))
                    .a(d.b.a.a_2.a())
                    .a(e_2.a())
                    .a()
                    .a(ApiService.class);
        }

        return graphService;
    }

    public static ApiService getGraphService2(Context context) {
        if (graphService2 == null) {
            graphService2 = new m.a_2()
                    .a(context.getResources().getString(R.string.base_graph_api2))
                    .a(d.b.a.a_2.a())
                    .a(e_2.a())
                    .a()
                    .a(ApiService.class);
        }

        return graphService2;
    }

    public static ApiService getFacebookService(Context context) {
        if (facebookService == null) {
            facebookService = new m.a_2()
                    .a(context.getResources().getString(R.string.base_facebook_url))
                    .a(d.b.a.a_2.a())
                    .a(e_2.a())
                    .a()
                    .a(ApiService.class);
        }

        return facebookService;
    }

}
