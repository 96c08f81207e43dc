/*
 * Grid adapter for the album screen: each cell shows a photo thumbnail loaded off the main thread,
 * plus a tick button that toggles the photo's selection. AsyncImageLoader serves drawables from a
 * soft-reference cache keyed by path. On a miss it decodes on a new thread and posts the result
 * back through a Handler, where the callback from getView applies it only if the cell still shows
 * the same photo. Tick clicks update the PhotoItem flags, the shared counter
 * GalleryActivity.photoSelectSize (capped at 9) and static views of GalleryActivity, so that
 * activity must have set those views before any cell is clicked.
 */
package com.wellavan.lightapp.im.gallery.model;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.gallery.GalleryActivity;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册GridView适配器,异步加载Bitmap并用软引用缓存
 */
public class GalleryGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhotoItem> photoItems;// 所有的相册集合
    /**
     * Pop animation played on GalleryActivity's count badge when a tick is clicked.
     */
    private Animation animation;// 选中动态效果

    /**
     * One loader per adapter, so its cache lasts as long as the adapter.
     */
    private AsyncImageLoader asyncImageLoader;

    public GalleryGridViewAdapter(Context context, ArrayList<PhotoItem> photoItems) {
        this.context = context;
        this.photoItems = photoItems;
        asyncImageLoader = new AsyncImageLoader();

        animation = AnimationUtils.loadAnimation(context, R.anim.text_pop_anim);
    }

    @Override
    public int getCount() {
        return photoItems.size();

    }

    @Override
    public PhotoItem getItem(int position) {
        return photoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflate and look up the views only for new cells; recycled cells reuse the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.im_gallery_gridview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.im_gallery_gridview_iv = (ImageView) convertView
                    .findViewById(R.id.im_gallery_gridview_iv);
            holder.im_gallery_gridview_iv_isselected = (ImageView) convertView
                    .findViewById(R.id.im_gallery_gridview_iv_isselected);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        PhotoItem photoItem = photoItems.get(position);
        final String imgTag = photoItem.getPhotoID();
        
        // Tag the image view with the photo ID. A recycled cell gets a new tag, so a late result
        // for the photo it used to show fails the check in imageLoaded and is dropped.
        holder.im_gallery_gridview_iv.setTag(imgTag);
        final ViewHolder finalHolder = holder;
        Drawable cacheDrawable = asyncImageLoader.loadDrawable(photoItem.getPath(),
                photoItem.getPhotoID(), new ImageCallback() {

                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {                        
                        // Apply only if this cell still shows the requested photo and the load
                        // produced a drawable; a failed load leaves the placeholder.
                        if (finalHolder.im_gallery_gridview_iv.getTag() != null
                                && finalHolder.im_gallery_gridview_iv.getTag().equals(
                                        imgTag) && imageDrawable!= null) {
                            finalHolder.im_gallery_gridview_iv
                                    .setImageDrawable(imageDrawable);
                        }
                    }
                });
        // A null return means a background load has started, so show the loading image until the
        // callback delivers the photo.
        if(cacheDrawable == null) {
            holder.im_gallery_gridview_iv.setImageResource(R.drawable.camera_loading);
        } else {            
            holder.im_gallery_gridview_iv.setImageDrawable(cacheDrawable);
        }

        if (photoItems.get(position).isSelect()) {
            holder.im_gallery_gridview_iv_isselected
                    .setImageResource(R.drawable.photo_album_selected);
        } else {
            holder.im_gallery_gridview_iv_isselected
                    .setImageResource(R.drawable.photo_album_noselect);
        }

        // A new listener is set on each bind so that the captured position matches the photo this
        // cell shows now.
        holder.im_gallery_gridview_iv_isselected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (photoItems.get(position).isSelect()) {
                    // Deselecting lowers the shared count. At 0 the badge hides and the review and
                    // confirm controls are disabled.
                    GalleryActivity.photoSelectSize--;
                    if (GalleryActivity.photoSelectSize > 0) {
                        GalleryActivity.im_gallery_count_tv.setVisibility(View.VISIBLE);
                        GalleryActivity.im_gallery_count_tv
                                .setText(GalleryActivity.photoSelectSize + "");
                        GalleryActivity.im_gallery_review_tv.setEnabled(true);
                        GalleryActivity.im_gallery_confirm_tv.setEnabled(true);
                        GalleryActivity.im_gallery_confirm_ll.setEnabled(true);
                        GalleryActivity.im_gallery_count_tv.startAnimation(animation);

                    } else {
                        GalleryActivity.im_gallery_count_tv.setVisibility(View.GONE);
                        GalleryActivity.im_gallery_review_tv.setEnabled(false);
                        GalleryActivity.im_gallery_confirm_tv.setEnabled(false);
                        GalleryActivity.im_gallery_confirm_ll.setEnabled(false);

                    }

                    photoItems.get(position).setSelect(false);
                    finalHolder.im_gallery_gridview_iv_isselected
                            .setImageResource(R.drawable.photo_album_noselect);

                } else {
                    // Select only below the limit of 9; at the limit the flag and count stay
                    // unchanged and a toast says at most 9 pictures can be picked.
                    if (GalleryActivity.photoSelectSize < 9) {
                        GalleryActivity.photoSelectSize++;
                        GalleryActivity.im_gallery_count_tv.setVisibility(View.VISIBLE);
                        GalleryActivity.im_gallery_count_tv
                                .setText(GalleryActivity.photoSelectSize + "");
                        GalleryActivity.im_gallery_review_tv.setEnabled(true);
                        GalleryActivity.im_gallery_confirm_tv.setEnabled(true);
                        GalleryActivity.im_gallery_confirm_ll.setEnabled(true);
                        photoItems.get(position).setSelect(true);
                        finalHolder.im_gallery_gridview_iv_isselected
                                .setImageResource(R.drawable.photo_album_selected);
                    } else {// 限制为9张
                        Toast.makeText(context, "你最多只能选择9张图片",
                                Toast.LENGTH_SHORT).show();
                    }
                    // The badge animates on every select attempt, including one the limit turns
                    // away.
                    GalleryActivity.im_gallery_count_tv.startAnimation(animation);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView im_gallery_gridview_iv, im_gallery_gridview_iv_isselected;
    }

    /**
     * 异步加载图片,并以软引用缓存
     */
    class AsyncImageLoader {

        /**
         * Keyed by file path. Soft references let the VM reclaim drawables under memory pressure,
         * after which the entry is loaded again. Loader threads write to the map, so every access
         * synchronizes on it.
         */
        private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

        /**
         * Returns the cached drawable at once, or null after starting a background load whose
         * result, possibly null, reaches imageCallback on the thread that called this method. Two
         * misses for the same path each start their own load.
         */
        public Drawable loadDrawable(final String imageUrl, final String imageID,
                final ImageCallback imageCallback) {

            synchronized (imageCache) {
                if (imageCache.containsKey(imageUrl)) {
                    SoftReference<Drawable> softReference = imageCache.get(imageUrl);
                    Drawable drawable = softReference.get();
                    if (drawable != null) {
                        return drawable;
                    }
                }
            }

            // The no-argument Handler binds to the calling thread's Looper, which is the main
            // thread when called from getView, so the callback can touch views.
            final Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
                }
            };

            new Thread() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(imageUrl, imageID);
                    // Only a successful decode is cached. A null result is still posted so the
                    // callback runs and can ignore it.
                    if (drawable != null) {
                        synchronized (imageCache) {
                            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                        }
                    }
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }.start();
            return null;
        }

        /**
         * Tries the MediaStore thumbnail for the numeric ID first. A non-numeric ID, or any error
         * there, is swallowed and falls through to decoding the file at path. Returns null if both
         * fail.
         */
        public Drawable loadImageFromUrl(String path, String id) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            ContentResolver cr = context.getContentResolver();
            Bitmap bitmap = null;

            try {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(id), 3, opts);
            } catch (Exception e1) {
            }

            if (bitmap == null) {
                Log.e("加载原图 path=" + path + " id =" + id);
                try {
                    // The first pass reads only the dimensions into opts, so the sample size can
                    // be chosen before the full decode allocates the bitmap.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1, 10000);
                    opts.inJustDecodeBounds = false;

                    FileInputStream is = new FileInputStream(path);
                    // Close the stream in finally so it is released even if decoding throws.
                    try {
                        bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
                    } finally {
                        is.close();
                    }

                } catch (Exception e) {
                    Log.e("decode failed path=" + path + " " + e);
                }
            }

            if (bitmap == null) {
                return null;
            }

            return new BitmapDrawable(bitmap);
        }

    }

    interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
