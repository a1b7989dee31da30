/*
 * Shows the voice samples of one type in a list, plays a short preview of a sample's audio, and
 * hands a chosen sample off to other screens. onCreateView inflates the layout and calls initData.
 * initData reads the type argument and either takes the samples from the RealAnchorManager cache
 * or fetches the details, stores them in the manager and a file, and then filters them by type.
 * Both paths post message 1001 so the handler pushes the samples into the adapter. Playback goes
 * through the static AudioPlayer, with this fragment acting as its prepared and completion
 * listener.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.AnchorDetailsFetcher;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.adapter.RealSampleAdapter;
import com.my.peiyine.ui.real.MakeActivity;
import com.my.peiyine.ui.real.RealAnchorDetailActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RealSampleFragment extends Fragment
		implements AdapterView.OnItemClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	ListView listView;
	RealSampleAdapter adapter;
	String type;
	/**
	 * Replaced as a whole by the manager's filtered list; the click callbacks index into it by row
	 * position, so it must match what the adapter shows.
	 */
	private List<RealSampleInfo> samples = new ArrayList<>();
	/**
	 * A Handler built from a Callback alone binds to the Looper of the thread that constructs the
	 * fragment; message 1001 copies samples into the adapter and redraws the list.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1001) {
				adapter.setData(samples);
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * Parses the fetched JSON with Gson, stores the details in RealAnchorManager, writes them to
	 * the samples file re-serialized with fastjson, then filters them by this fragment's type.
	 */
	private void loadAnchorDetails() {
		AnchorDetailsFetcher detailApi = new AnchorDetailsFetcher(getActivity());
		detailApi.fetch("1", new StatusCallback() {
			@Override
			public void onSuccess(String data) {
				Gson gson = new Gson();
				AnchorDetails details = gson.fromJson(data, AnchorDetails.class);
				RealAnchorManager.instance().setSampleDetails(details);
				FileUtil.write(StoragePaths.realAnchorSamplesFilePath(),
						JSON.toJSONString(details), false);
				// The callback's thread is not fixed here, so the adapter is only touched later,
				// through the handler message.
				samples = RealAnchorManager.instance().getSamplesByType(type);
				handler.sendEmptyMessage(1001);
			}

			@Override
			public void onFailed(String msg) {
			}

			@Override
			public void onFailed(String msg, String status) {
				// Only the two-argument failure is reported, passing this callback to ReportUtils;
				// the one-argument variant does nothing.
				ReportUtils.notifyFailed(this, msg, status);
			}
		});
	}

	public static RealSampleFragment newInstance(String type) {
		RealSampleFragment fragment = new RealSampleFragment();
		Bundle arguments = new Bundle();
		arguments.putString("type", type);
		fragment.setArguments(arguments);
		return fragment;
	}

	private void initData() {
		if (getArguments() != null)
			type = getArguments().getString("type");

		// Cached details are reused; a network fetch happens only when there are no details or
		// they hold no sample list.
		AnchorDetails sd = RealAnchorManager.instance().getSample();
		if (sd == null || sd.getSamples() == null) {//没有声音样本的数据
			loadAnchorDetails();
		} else {
			samples = RealAnchorManager.instance().getSamplesByType(type);
			// When the handler's Looper is this thread's, the message is handled after initData
			// returns, so the adapter created below already exists.
			handler.sendEmptyMessage(1001);
		}
		adapter = new RealSampleAdapter(getActivity());
		adapter.setListener(new StatusListener() {

			@Override
			public void onResult(String url, boolean isStart) {
				if (isStart) {
					if (!StringUtil.isEmpty(url)) {
						playSample(url);
					}
				} else {
					AudioPlayer.release();
				}
			}

			@Override
			public void onFailure(int index) {
				AudioPlayer.release();
				Intent intent = new Intent(getActivity(), MakeActivity.class);
				RealSampleInfo sampleInfo = samples.get(index);
				RealInfo real = new RealInfo();
				real.anchorid = sampleInfo.id;
				real.anchorname = sampleInfo.anchorname;
				real.anchorprice = sampleInfo.price;
				real.anchorPic=sampleInfo.icon;
				real.sampleurl = sampleInfo.sampleurl;
				real.samplename = sampleInfo.name;
				intent.putExtra("realInfo", real);
				startActivity(intent);

				getActivity().finish();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 样音播放
	 */
	private void playSample(String url) {
		// Passing this fragment as both listeners means onPrepared starts playback once the source
		// is ready and onCompletion releases the player when it ends.
		AudioPlayer.playWithoutErrorListener(url, this, this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		AudioPlayer.release();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_real_sample, null);
		listView = (ListView) v.findViewById(R.id.m_real_lv);
		initData();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending 1001 message so it cannot update the adapter after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the player when the view goes away so a preview does not keep playing.
		AudioPlayer.release();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
		intent.putExtra("id", samples.get(position).id);
		startActivity(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		AudioPlayer.start();
	}

}
