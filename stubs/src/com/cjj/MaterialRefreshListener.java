// Stand-in for the pull-to-refresh library com.cjj (not served by any registry): what a refresh
// and a load-more of MaterialRefreshLayout call.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
