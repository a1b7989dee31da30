// Stand-in for PhotoViewer (com.wanglu.photoviewerlibrary), which no registry serves: a full-screen
// dialog showing the current picture, loaded by the app's own callback; a tap closes it.
package com.wanglu.photoviewerlibrary;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class PhotoViewer {

    public static final PhotoViewer INSTANCE = new PhotoViewer();

    private ArrayList<String> data = new ArrayList<>();
    private int currentPage;
    private RecyclerView imgContainer;
    private ShowImageViewInterface showImageViewInterface;

    private PhotoViewer() {
    }

    public PhotoViewer setData(ArrayList<String> urls) {
        data = urls == null ? new ArrayList<String>() : urls;
        return this;
    }

    public PhotoViewer setCurrentPage(int page) {
        currentPage = page;
        return this;
    }

    /**
     * Kept but never read; the library animates the opening from this container's item.
     */
    public PhotoViewer setImgContainer(RecyclerView container) {
        imgContainer = container;
        return this;
    }

    public PhotoViewer setShowImageViewInterface(ShowImageViewInterface callback) {
        showImageViewInterface = callback;
        return this;
    }

    public void start(Fragment fragment) {
        if (currentPage < 0 || currentPage >= data.size() || fragment.getActivity() == null) {
            return;
        }
        // Only the current url is shown, with no paging to the rest of data.
        final Dialog dialog = new Dialog(fragment.requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(fragment.requireActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showImageViewInterface != null) {
            showImageViewInterface.show(imageView, data.get(currentPage));
        }
        dialog.show();
    }

    public interface ShowImageViewInterface {
        void show(ImageView iv, String url);
    }
}
