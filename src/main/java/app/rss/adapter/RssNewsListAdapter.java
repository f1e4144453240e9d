/*
 * Feeds a list of RssFeed items, showing each item's name, used value and URL as text. When images
 * are turned on in settings, it also loads an image keyed by the item's country code. Rows are
 * recycled through a holder in the view's tag. The image view's tag carries the key, and the
 * ImageDownloader, with this adapter as its callback, fills the view at a fixed size read from
 * dimension resources. Text colours are chosen for day or night mode each time the adapter is
 * constructed, and stopLoading passes straight to the downloader's clear.
 */
package app.rss.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.telvivex.db.SettingPrefs;
import app.image.loader2.ImageDownloader;
import app.image.loader2.ImageDownloader.ImageLoadCallback;
import app.rss.model.RssFeed;
import app.util.Logger;

import ws.cysano.sentry.R;

public class RssNewsListAdapter extends BaseAdapter implements ImageLoadCallback {

    public LayoutInflater inflater = null;
    public ArrayList<RssFeed> items = null;
    public ImageDownloader imageLoader = null;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Static, so all instances share it and each construction overwrites it: black and dark gray
     * by day, white and gray at night.
     */
    public static int[] textColors;

    /**
     * Stays true until the constructor reads the image setting.
     */
    public boolean loadImages = true;

    public RssNewsListAdapter(Context context, ArrayList<RssFeed> items, boolean istNightmodel) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageDownloader(context);
        Resources res = context.getResources();
        int coverLeftWidth = res.getDimensionPixelSize(R.dimen.space_80);
        imageWidth = coverLeftWidth;
        imageHeight = res.getDimensionPixelSize(R.dimen.space_60);

        // Day colours are set first and the night branch replaces them.
        textColors = new int[] { res.getColor(R.color.black), res.getColor(R.color.dark_gray) };
        if (istNightmodel) {
            textColors = new int[] { res.getColor(R.color.white), res.getColor(R.color.gray) };
        }

        loadImages = SettingPrefs.getBooleanDefaultTrue(SettingPrefs.cmnImageLoadedKey, context);

        Logger.info("Addapter", "loadImg:" + loadImages + ",imageItemHeight:" + imageHeight);
    }

    public void stopLoading() {
        imageLoader.clear();
    }

    public int getCount() {
        return items.size();
    }

    public RssFeed getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The country code serves as the image key; when it is null or empty the row shows no
        // image.
        RssFeed imageItem = items.get(position);
        String currentCountry = imageItem.getCountryCode();
        String titleString = imageItem.getName();
        boolean isEnable = imageItem.isEnabled();// 是否启用

        NewsViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cmn_rss_news_list_item, parent, false);

            holder = new NewsViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.cmn_rss_news_list_item_image);
            holder.placeholderView = (ImageView) convertView
                    .findViewById(R.id.cmn_rss_new_list_item__null_imageView);
            holder.leftLayout = (RelativeLayout) convertView
                    .findViewById(R.id.cmn_rss_news_list_item_left);
            holder.titleView = (TextView) convertView.findViewById(R.id.cmn_rss_news_list_item_title);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.cmn_rss_news_list_item_pubdate);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.cmn_rss_news_list_item_content);

            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        // the image loader reads the image address from the view's tag
        holder.imageView.setTag(currentCountry);

        // Starts invisible so that a recycled row does not show the previous item's image.
        holder.imageView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(titleString);
        holder.dateView.setText(imageItem.getUsed());
        holder.contentView.setText(imageItem.getUrl());

        // Images load only when there is a non-empty key and loading is turned on; otherwise GONE
        // collapses the image view so the text takes its space, which INVISIBLE would not do.
        if (currentCountry != null && !currentCountry.isEmpty() && loadImages) {
            imageLoader.displayImage(holder.imageView, this, imageWidth, imageHeight);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // no divider under the last item
        if (position == items.size() - 1) {
            holder.placeholderView.setVisibility(View.GONE);
        } else {
            holder.placeholderView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static final class NewsViewHolder {
        public ImageView imageView;
        public ImageView placeholderView;
        public RelativeLayout leftLayout;
        public TextView titleView;
        public TextView dateView;
        public TextView contentView;
    }

}
