/*
 * Binds TipsBean items to rows that show a numbered title and an image fetched through
 * AsyncImageLoader. getView reuses recycled rows through a HolderView kept in the row's tag.
 * loadImage tags each ImageView with its URL, so a bitmap is applied only while the view still
 * shows the row it was requested for. One loader is built in the constructor and shared by every
 * row.
 */
package com.vellenia.junmle.base.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TipsListAdapter extends BaseAdapter {
	private Context context;
	public List<TipsBean> dataList = new ArrayList<TipsBean>();
	AsyncImageLoader loader;

	public TipsListAdapter(Context context, List<TipsBean> dataList) {
		this.context = context;
		// Keeps the caller's list object itself, so TipsActivity and this adapter index the same
		// items.
		this.dataList = dataList;
		// One loader serves every row of this adapter, configured once here with the absolute path
		// of the app's cache directory.
		this.loader = new AsyncImageLoader(context);
		loader.setCache2File(true);
		loader.setCachedDir(context.getCacheDir().getAbsolutePath());
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but is replaced by the tagged one when a recycled
		// row comes in.
		HolderView holder = new HolderView();
		if (convertView == null) {
			// Inflated without a parent; the holder is stored in the tag so later reuse skips the
			// findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.tips_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.questions);
			holder.titleImageView = (ImageView) convertView.findViewById(R.id.titleImageView);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Numbering is one-based: position 0 shows "1." before its title, and position 4 shows
		// "5.".
		holder.title.setText((position + 1) + "." + dataList.get(position).getTitle());
		String url = dataList.get(position).getImageUrl();
		// Runs on every bind, fresh or recycled, which is what lets a reused ImageView drop the
		// previous row's picture.
		loadImage(holder.titleImageView, url);
		return convertView;
	}


	private void loadImage(final ImageView imageView, String url) {
		// The view shows the placeholder until its own bitmap arrives. It is tagged with its URL, so
		// a late bitmap for a row that the view showed before is dropped.
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.center_image_placeholder);
		this.loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the placeholder in place.
				if (bitmap != null && url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		});
	}

	public class HolderView {
		public ImageView titleImageView;
		public TextView title;
		public TextView reback;
	}

}
