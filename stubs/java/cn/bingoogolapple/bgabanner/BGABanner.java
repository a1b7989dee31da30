// Stand-in for BGABanner (cn.bingoogolapple.bgabanner), which no registry serves: a frame that
// inflates one item view per model, shows one at a time and, when auto play runs, moves to the
// next every few seconds.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final List<View> itemViews = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private Adapter adapter;
    private int current;
    private boolean autoPlaying;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!itemViews.isEmpty()) {
                show((current + 1) % itemViews.size());
            }
            if (autoPlaying) {
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BGABanner(Context context) {
        super(context);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The tips list is ignored in this stub, while the library's BGABanner shows each item's tip
     * text in its tip area as the pages change.
     */
    public void setData(int layoutResId, List<?> data, List<String> tips) {
        removeAllViews();
        itemViews.clear();
        models = data == null ? new ArrayList<>() : data;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < models.size(); i++) {
            View item = inflater.inflate(layoutResId, this, false);
            itemViews.add(item);
            addView(item);
        }
        show(0);
    }

    public void startAutoPlay() {
        stopAutoPlay();
        if (itemViews.size() > 1) {
            autoPlaying = true;
            postDelayed(next, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @SuppressWarnings("unchecked")
    private void show(int position) {
        current = position;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        if (adapter != null && position < itemViews.size()) {
            adapter.fillBannerItem(this, itemViews.get(position), models.get(position), position);
        }
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }
}
