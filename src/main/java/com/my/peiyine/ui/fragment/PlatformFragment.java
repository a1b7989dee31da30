/*
 * Shows one platform's three-step tutorial as a vertical list of text-and-image rows, and opens a
 * full-screen image viewer when a row is tapped. The platform number goes in through newInstance's
 * argument bundle, is read back in setupList during onCreateView, and picks which three steps
 * reach the adapter. The adapter field is shared: setupList fills it, and onItemClick later takes
 * its image URLs for the viewer, which calls showPreview to load each image.
 */
package com.my.peiyine.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.TextBean;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.ui.adapter.PlatformAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlatformFragment extends BaseFragment {
    /**
     * Stays 0 when no arguments were set, so such a fragment shows the first platform's steps.
     */
    int platformIndex;
    @BindView(R.id.m_platform_rv)
    RecyclerView mPlatformRv;

    /**
     * Created in setupList and read again in onItemClick, so a tap relies on setupList having run
     * first.
     */
    PlatformAdapter adapter;
    /**
     * The index goes into the arguments bundle rather than a field, so the framework keeps it when
     * it recreates the fragment.
     */
    public static PlatformFragment newInstance(int index) {
        PlatformFragment fragment = new PlatformFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("index",index);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_platform, null);
        // Binding has to come before setupList, because setupList uses mPlatformRv, which stays
        // null until ButterKnife fills it.
        ButterKnife.bind(this, view);
        // Registers this fragment with the shared RxBus instance.
        RxBus.get().register(this);
        setupList();
        return view;
    }

    // Fills the tutorial steps for the platform selected by the "index" argument.
    private void setupList() {
        // Without arguments, platformIndex keeps its earlier value, which is 0 on a new instance.
        if(getArguments()!=null){
            platformIndex=getArguments().getInt("index");
        }
        adapter = new PlatformAdapter(requireContext());
        List<TextBean> list=new ArrayList<>();
        // Each branch builds exactly three items, each a step text with its image. An index
        // outside 0 to 5 matches no branch, so setItems is never called and the list shows
        // whatever the adapter holds by default.
        if(platformIndex==0){
            list.add(new TextBean("步骤一:制作一段含有配音鹅使用教程或者配音鹅详细介绍的视频","https://oss.example/images/peiyine/1.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/2.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/3.jpg"));
            adapter.setItems(list);
        }else        if(platformIndex==1){
            list.add(new TextBean("步骤一:制作一段含有配音鹅使用教程或者配音鹅详细介绍的视频","https://oss.example/images/peiyine/4.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/5.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/6.jpg"));
            adapter.setItems(list);

        }else        if(platformIndex==2){
            list.add(new TextBean("步骤一:笔记需含有配音鹅小程序图片","https://oss.example/images/peiyine/7.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/8.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/9.jpg"));
            adapter.setItems(list);

        }else        if(platformIndex==3){
            list.add(new TextBean("步骤一：上传一段关于配音鹅使用教程的视频","https://oss.example/images/peiyine/10.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/11.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/12.jpg"));
            adapter.setItems(list);

        }else        if(platformIndex==4){
            list.add(new TextBean("步骤一：发布有关配音鹅使用教程的内容","https://oss.example/images/peiyine/13.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/14.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/15.jpg"));
            adapter.setItems(list);

        }else        if(platformIndex==5){
            list.add(new TextBean("步骤一：发布关于配音鹅使用教程的内容","https://oss.example/images/peiyine/16.jpg"));
            list.add(new TextBean("步骤二:带上话题(任意选择两个以上话题):书配音鹅，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。","https://oss.example/images/peiyine/17.jpg"));
            list.add(new TextBean("步骤三:点击发布","https://oss.example/images/peiyine/18.jpg"));
            adapter.setItems(list);

        }

        // The lambda forwards to onItemClick, which works on the adapter that is fully set up by
        // then.
        adapter.setItemClickListener((recyclerView, itemView, position) -> onItemClick(recyclerView, itemView, position));
        mPlatformRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        mPlatformRv.setAdapter(adapter);
    }


    /**
     * The tapped row's position is the viewer's starting page, so the adapter's image list has to
     * be in the same order as its rows. For example, tapping the second row opens the viewer at
     * page 1.
     */
    private void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        com.wanglu.photoviewerlibrary.PhotoViewer photoViewer = com.wanglu.photoviewerlibrary.PhotoViewer.INSTANCE;
        photoViewer.setData(adapter.getImageUrls());
        photoViewer.setCurrentPage(position);
        photoViewer.setImgContainer(recyclerView);
        // The viewer does not load images itself; it calls back here with each target view and
        // URL.
        photoViewer.setShowImageViewInterface((imageView, url) -> showPreview(imageView, url));
        photoViewer.start(PlatformFragment.this);
    }

    /**
     * Calls the loader in the order prepare, load, into, so the URL is set before the target view
     * is given.
     */
    private void showPreview(ImageView imageView, String url) {
        ImageLoader photoLoader = ImageLoader.with(requireContext());
        photoLoader.prepare();
        photoLoader.load(url);
        photoLoader.into(imageView);
    }

}
