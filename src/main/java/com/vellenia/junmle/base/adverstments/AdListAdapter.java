/*
 * Lists AdBean entries as rows, each with a numbered title and an image fetched from that entry's
 * URL. A single AsyncImageLoader is built in the constructor, set to cache to the app cache
 * directory, and serves every row. getView binds the title text and passes the row's image view to
 * loadImage, which swaps the placeholder for the bitmap once it arrives.
 */
package com.vellenia.junmle.base.adverstments;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter extends BaseAdapter {
  private Context context;
  public List<AdBean> dataList = new ArrayList<AdBean>();

  AsyncImageLoader loader;

  public AdListAdapter(Context context, List<AdBean> data) {
    super();
    this.context = context;
    this.dataList = data;
    loader = new AsyncImageLoader(context);
    // File caching and its directory are set here, before any getView call, which is the first
    // place the loader is used.
    loader.setCache2File(true);
    loader.setCachedDir(this.context.getCacheDir().getAbsolutePath());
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
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    HolderView holderView = new HolderView();
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.tips_list_item, null);
      holderView.title = (TextView) view.findViewById(R.id.questions);
      holderView.titleImageView = (ImageView) view.findViewById(R.id.titleImageView);
      view.setTag(holderView);
    } else {
      holderView = (HolderView) view.getTag();
    }
    // Position 2 with title "Lamp" shows "3.Lamp"; the number follows the list index, not any id.
    holderView.title.setText((position + 1) + "." + dataList.get(position).getTitle());
    String url = dataList.get(position).getImageUrl();
    // Called on every bind, including for recycled rows, so the view's URL tag moves to the new
    // row before an older request can land.
    loadImage(holderView.titleImageView, url);
    return view;
  }

  public class HolderView {
    public TextView title;
    public TextView reback;
    public ImageView titleImageView;
  }

  /**
   * The bitmap arrives through a callback. The view shows the placeholder until then, and keeps it
   * for a null result. The view is tagged with its URL, so a late bitmap for a row that the view
   * showed before is dropped.
   */
  private void loadImage(final ImageView imageView,String url) {
    // The tag must be set before downloadImage starts, because the callback compares the URL
    // against it.
    imageView.setTag(url);
    imageView.setImageResource(R.drawable.center_image_placeholder);
    loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
      @Override
      public void onImageLoaded(Bitmap bitmap, String imageUrl) {
        if(null != bitmap && url.equals(imageView.getTag())) {
          imageView.setImageBitmap(bitmap);
        }
      }
    });
    
  }
}
