// Stand-in for the pull-to-refresh library com.cjj (not served by any registry), under the
// obfuscated names its callers use: a(layout) is a refresh, b(layout) a load-more.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void a(MaterialRefreshLayout materialRefreshLayout);

    public void b(MaterialRefreshLayout materialRefreshLayout) {
    }
}
