/*
 * Builds one Glide request per instance. with creates a fresh loader, the option methods fold
 * settings into its RequestOptions, a load overload records the model, and into hands both to
 * Glide for an ImageView. reset clears the options and the model so an instance can be reused. The
 * static helpers set an anchor avatar, an emotion icon or a TextView end icon directly; they also
 * read a link from the clipboard, release a video player and append fixed review entries to a
 * list.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.bizinterface.model.CommentBean;
import com.my.peiyine.bl.tts.Anchor;

import java.io.File;
import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 图片加载（Glide）：with(context) 取得一次加载的构建器，设置占位图、裁剪、尺寸后 load(...).into(view)。
 * 另有主播头像、TextView 图标等静态加载方法。
 */
public class ImageLoader {

	private final Context context;
	/**
	 * Each option method assigns the returned RequestOptions back here, so settings accumulate in
	 * call order.
	 */
	private RequestOptions options = new RequestOptions();
	/**
	 * Model for the next into; it stays null until a load overload runs.
	 */
	private Object model;

	private ImageLoader(Context context) {
		this.context = context;
	}

	public static ImageLoader with(Context context) {
		return new ImageLoader(context);
	}

	public static ImageLoader create(Context context) {
		return with(context);
	}

	public static ImageLoader getInstance(Context context) {
		return with(context);
	}

	public ImageLoader placeholder(int resId) {
		options = options.placeholder(resId);
		return this;
	}

	/** 加载中与加载失败时的图片 */
	public ImageLoader placeholder(int placeholderId, int errorId) {
		options = options.placeholder(placeholderId).error(errorId);
		return this;
	}

	public ImageLoader setPlaceholder(int placeholderId, int errorId) {
		return placeholder(placeholderId, errorId);
	}

	public ImageLoader crop() {
		return centerCrop();
	}

	public ImageLoader centerCrop() {
		options = options.centerCrop();
		return this;
	}

	public ImageLoader circleCrop() {
		options = options.circleCrop();
		return this;
	}

	public ImageLoader setOverrideSize(int width, int height) {
		options = options.override(width, height);
		return this;
	}

	/** 清掉之前设置的选项 */
	public ImageLoader reset() {
		options = new RequestOptions();
		model = null;
		return this;
	}

	public ImageLoader prepare() {
		return reset();
	}

	/** 不读写缓存，总是重新加载 */
	public ImageLoader skipCache() {
		options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
		return this;
	}

	public ImageLoader load(String url) {
		model = url;
		return this;
	}

	public ImageLoader load(File file) {
		model = file;
		return this;
	}

	public ImageLoader load(int resId) {
		model = resId;
		return this;
	}

	public void into(ImageView view) {
		// A destroyed Activity gets no request at all; any other context always loads.
		if (context instanceof Activity && ((Activity) context).isDestroyed()) {
			return;
		}
		Glide.with(context).load(model).apply(options).into(view);
	}

	// ---------- 主播头像 ----------

	/** 主播头像：有本地图标用本地图标，否则加载主播的网络头像 */
	public static void load(Context context, ImageView view, Anchor anchor) {
		if (anchor == null) {
			return;
		}
		// -1 marks an anchor without a local icon resource, and then the network avatar is loaded
		// circle-cropped. If neither exists, the view keeps whatever image it had.
		if (anchor.getIcon() != -1) {
			view.setImageResource(anchor.getIcon());
		} else if (anchor.getDetail() != null && anchor.getDetail().getAnchor() != null) {
			with(context).circleCrop().load(anchor.getDetail().getAnchor().getIcon()).into(view);
		}
	}

	/** 情感样本的图标：按样本风格取 ic_emotion_风格 图标，没有时不显示 */
	public static void load(ImageView view, AnchorDetail.SampleBean sample) {
		Context context = view.getContext();
		// getIdentifier returns 0 when no mipmap named ic_emotion_ plus the style exists; a null
		// sample or style also gives 0, and the image is cleared.
		int resId = sample == null || sample.getStyle() == null ? 0
				: context.getResources().getIdentifier("ic_emotion_" + sample.getStyle(), "mipmap", context.getPackageName());
		if (resId != 0) {
			view.setImageResource(resId);
		} else {
			view.setImageDrawable(null);
		}
	}

	/** TextView 右侧图标 */
	public static void load(Context context, TextView view, int drawableId) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);
		if (drawable != null) {
			// setCompoundDrawables draws nothing without bounds, so the minimum size is used.
			// Passing null for the other sides also removes any left, top or bottom drawable.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		view.setCompoundDrawables(null, null, drawable, null);
	}

	// ---------- 其他 ----------

	/** 剪贴板中的链接，用于粘贴到链接输入框；没有时为空串 */
	public static String getDefaultUrl() {
		Context context = MyApplication.getInstance();
		android.content.ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing service, no clip or an empty clip all give an empty string.
		if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip().getItemCount() == 0) {
			return "";
		}
		CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(context);
		if (text == null) {
			return "";
		}
		// 分享文案里常夹着一段链接，只取链接部分
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("https?://\\S+").matcher(text);
		// The first http or https run up to whitespace is returned; if there is none, the whole
		// clipboard text is returned as is.
		return matcher.find() ? matcher.group() : text.toString();
	}

	/** 停止播放并把播放器从界面上移除 */
	public static void releaseVideoView(VideoView videoView) {
		if (videoView == null) {
			return;
		}
		// The player is released first and then detached; a view without a ViewGroup parent is
		// only released.
		videoView.release();
		ViewParent parent = videoView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(videoView);
		}
	}

	/** 会员页的用户评价 */
	public static void loadComments(List<CommentBean> list) {
		String[][] comments = {
				{ "用户1**8", "VIP会员", "主播声音很自然，做短视频配音很方便。" },
				{ "用户3**2", "SVIP会员", "导出速度快，音质清晰，推荐。" },
				{ "用户7**5", "VIP会员", "多人配音和背景音乐都很好用。" },
		};
		// Entries are appended without clearing the list, so two calls add six.
		for (String[] c : comments) {
			CommentBean bean = new CommentBean();
			bean.name = c[0];
			bean.hint = c[1];
			bean.comment = c[2];
			bean.head = com.my.peiyine.R.drawable.avatar_default;
			list.add(bean);
		}
	}
}
