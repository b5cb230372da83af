/*
 * Pauses image loading while any attached RecyclerView is being dragged or is settling, and
 * resumes it once all of them are idle. One listener can serve several lists because it keeps the
 * set currently scrolling, and only Picasso requests tagged with getTag() are affected.
 */
package co.ralderia.sensy.view;

import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;

public class ScrollListener extends RecyclerView.OnScrollListener {
    Picasso picasso;
    HashSet<RecyclerView> scrollingViews = new HashSet<>();
    private Object groupTag = new Object();

    public ScrollListener(Picasso picasso) {
        this.picasso = picasso;
    }

    public Object getTag() {
        return groupTag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            scrollingViews.add(recyclerView);
        } else {
            scrollingViews.remove(recyclerView);
        }
        if (scrollingViews.isEmpty()) {
            picasso.resumeTag(groupTag);
        } else {
            picasso.pauseTag(groupTag);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }
}
