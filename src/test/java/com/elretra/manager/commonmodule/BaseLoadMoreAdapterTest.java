/*
 * Drives the load-more footer of BaseLoadMoreAdapter with two fixed rows in a real RecyclerView;
 * asked counts calls to the load-more listener, and each test lays the list out again to see what
 * the footer shows and whether binding it asked again.
 */
package com.elretra.manager.commonmodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.widget.refresh.BaseLoadMoreAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLoadMoreAdapterTest {
    private RecyclerView list;
    private BaseLoadMoreAdapter adapter;
    private int asked;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Two fixed rows plus the footer that isLoadMoreEnabled turns on.
        adapter = new BaseLoadMoreAdapter() {
            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(android.R.id.text1)).setText("row " + position);
            }

            @Override
            public int getItemLayoutId(int position) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public int getDataCount() {
                return 2;
            }

            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public boolean isLoadMoreEnabled() {
                return true;
            }
        };
        adapter.setOnLoadMoreListener(() -> asked++);
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /** Lays the list out anew, binding every row in view again. */
    private String redraw() {
        adapter.notifyDataSetChanged();
        // Measuring and laying out at a fixed 480 by 800 pixels binds the rows synchronously; the
        // two rows and the footer fit in 800 pixels, so each redraw binds the footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The last child on screen is the footer when load-more is on, and row 1 when it is off.
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void theFooterAsksForTheNextPageOnceUntilTheLoadStops() {
        // The first bind shows the loading text and asks once; a second bind while still loading
        // must not ask again, and only after stopLoadMore does the next bind ask a second time.
        assertEquals("加载中…", redraw());
        assertEquals(1, asked);
        redraw();
        assertEquals(1, asked);
        adapter.stopLoadMore();
        redraw();
        assertEquals(2, asked);
    }

    @Test
    public void noMoreShowsAndAsksNothingUntilItIsReset() {
        redraw();
        adapter.stopLoadMore();
        adapter.showNoMore();
        // After showNoMore the footer shows the no-more text and binding it asks nothing, until
        // setNoMore(false) clears that state.
        assertEquals("没有更多了", redraw());
        assertEquals(1, asked);
        adapter.setNoMore(false);
        redraw();
        assertEquals(2, asked);
    }

    @Test
    public void withLoadMoreOffThereIsNoFooter() {
        adapter.setLoadMoreEnabled(false);
        assertEquals("row 1", redraw());
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, asked);
    }
}
