/*
 * Full-screen pager that previews the photos handed over by the caller, opening at a given index,
 * and lets the user tick a photo for sending and mark it as original size. getPhotoList reads the
 * intent extras before initView builds the top bar, the bottom bar and the pager from them.
 * Selection changes go into the shared static GalleryActivity.photoSelectSize, capped at 9, and
 * the flags are written into the PhotoItem objects themselves. The edited list goes back to the
 * caller through setResult, with one result code for send and RESULT_OK for back. The two bars sit
 * in static fields so that GalleryReviewAdapter can hide and show them when a photo is tapped.
 */
package com.wellavan.lightapp.im.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.gallery.model.GalleryReviewAdapter;
import com.wellavan.lightapp.im.gallery.model.PhotoItem;
import com.wellavan.lightapp.view.photopreview.PhotoPreviewViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片预览
 */
public class GalleryReviewActivity extends Activity implements View.OnClickListener {
    private ImageView im_topbar_iv_left;
    private TextView im_topbar_tv_center;
    /**
     * Static so that the photo tap handler in GalleryReviewAdapter can reach it; onDestroy clears
     * it.
     */
    public static FrameLayout im_gallery_topbar;
    private TextView im_topbar_tv_right;
    private TextView im_galleryreview_tv_realimg, im_galleryreview_tv_check;
    private ImageView im_galleryreview_iv_realimg, im_galleryreview_iv_check;
    /**
     * Bottom bar holding the original-size and select controls; static for the same tap toggle as
     * the top bar.
     */
    public static RelativeLayout im_galleryreview_rl;

    private GalleryReviewAdapter galleryReviewAdapter;
    private PhotoPreviewViewPager im_galleryreview_viewpager;

    private ArrayList<PhotoItem> photoItems;// 要预览的照片集合
    /**
     * Whether both bars are shown; GalleryReviewAdapter reads it and flips it on each photo tap.
     */
    public static boolean BARVISIABLE = true;

    /**
     * Index of the page on screen. It starts from the intent, onPageSelected updates it, and every
     * click handler acts on photoItems.get(position).
     */
    private int position;// 要预览的照片的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtil.setFullscreen(this);
        ActivityUtil.setNoTitle(this);
        this.setContentView(R.layout.im_gallery_layout_galleryreviewyactivity);

        // initView indexes photoItems and builds the title from position, so the intent must be
        // read first.
        getPhotoList();

        initView();
    }

    /**
     * 接收数据
     */
    private void getPhotoList() {
        // The caller must put a "photoItems" list in the intent, because addAll throws
        // NullPointerException on a null extra.
        Intent intent = getIntent();
        photoItems = new ArrayList<PhotoItem>();
        photoItems
                .addAll((ArrayList<PhotoItem>) intent.getSerializableExtra("photoItems"));
        // Defaults to 0 when absent. It must be a valid index for a non-empty list, since initView
        // calls photoItems.get(position) without a bounds check.
        position = intent.getIntExtra("position", 0);

    }

    private void initView() {
        im_gallery_topbar = (FrameLayout) findViewById(R.id.im_topbar);
        im_galleryreview_rl = (RelativeLayout) findViewById(R.id.im_galleryreview_rl);
        im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
        im_topbar_iv_left.setOnClickListener(this);
        im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
        // The title counter is one-based: position 2 in a list of 5 shows the review label
        // followed by "3/5".
        im_topbar_tv_center.setText(getResources().getString(R.string.im_gallery_review)
                + (position + 1) + "/" + photoItems.size());
        im_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
        // The send button appears only while at least one photo is selected, and it shows the
        // shared count out of 9, e.g. "(4/9)".
        if (GalleryActivity.photoSelectSize > 0) {
            im_topbar_tv_right.setVisibility(View.VISIBLE);
            im_topbar_tv_right.setText(getResources().getString(R.string.im_gallery_send)
                    + "(" + GalleryActivity.photoSelectSize + "/9)");
        } else {
            im_topbar_tv_right.setVisibility(View.GONE);
        }
        im_topbar_tv_right.setOnClickListener(this);

        im_galleryreview_viewpager = (PhotoPreviewViewPager) findViewById(R.id.im_galleryreview_viewpager);
        im_galleryreview_tv_realimg = (TextView) findViewById(R.id.im_galleryreview_tv_realimg);
        im_galleryreview_tv_check = (TextView) findViewById(R.id.im_galleryreview_tv_check);
        im_galleryreview_iv_realimg = (ImageView) findViewById(R.id.im_galleryreview_iv_realimg);
        im_galleryreview_iv_check = (ImageView) findViewById(R.id.im_galleryreview_iv_check);
        if (photoItems.get(position).isSelect()) {
            im_galleryreview_iv_check
                    .setImageResource(R.drawable.cm_checkbox_on);
        } else {
            im_galleryreview_iv_check
                    .setImageResource(R.drawable.cm_checkbox_off);
        }
        // A photo marked original shows its file size in MB from calculatePicSize next to the "原图"
        // (original image) label.
        if (photoItems.get(position).isOriginal()) {
            im_galleryreview_iv_realimg
                    .setImageResource(R.drawable.check_ok);
            im_galleryreview_tv_realimg.setText("原图:("
                    + calculatePicSize(photoItems.get(position).getPath()) +"MB)" );
        } else {
            im_galleryreview_iv_realimg
                    .setImageResource(R.drawable.check_cancel);
            im_galleryreview_tv_realimg.setText("原图");
        }
        im_galleryreview_iv_check.setOnClickListener(this);
        im_galleryreview_iv_realimg.setOnClickListener(this);

        // The adapter gets the same list reference, so the flags the user changes here are the
        // ones sent back to the caller.
        galleryReviewAdapter = new GalleryReviewAdapter(this, photoItems);
        im_galleryreview_viewpager.setAdapter(galleryReviewAdapter);
        // setCurrentItem runs after setAdapter so the pager opens on the chosen photo and not on
        // page 0.
        im_galleryreview_viewpager.setCurrentItem(position);

        im_galleryreview_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                im_topbar_tv_center.setText(getResources().getString(
                        R.string.im_gallery_review)
                        + (position + 1) + "/" + photoItems.size());
                // The parameter hides the field of the same name, so the outer index has to be
                // named through GalleryReviewActivity.this. Storing it keeps the click handlers
                // pointed at the page now on screen.
                GalleryReviewActivity.this.position = position;

                // Refresh the select and original controls for the newly shown photo, using the
                // same rules as initView.
                if (photoItems.get(GalleryReviewActivity.this.position)
                        .isSelect()) {
                    im_galleryreview_iv_check
                            .setImageResource(R.drawable.cm_checkbox_on);
                } else {
                    im_galleryreview_iv_check
                            .setImageResource(R.drawable.cm_checkbox_off);
                }
                if (photoItems.get(GalleryReviewActivity.this.position)
                        .isOriginal()) {
                    im_galleryreview_iv_realimg
                            .setImageResource(R.drawable.check_ok);
                    im_galleryreview_tv_realimg.setText("原图:("
                            + calculatePicSize(photoItems
                                    .get(GalleryReviewActivity.this.position)
                                    .getPath()) +"MB)" );
                } else {
                    im_galleryreview_iv_realimg
                            .setImageResource(R.drawable.check_cancel);
                    im_galleryreview_tv_realimg.setText("原图");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Returns the file size in MB, cut to two decimals, using FileInputStream.available() as the
     * byte count. A path that is not a regular file, or a failed open, gives 0.0. Example:
     * 3,500,000 bytes is 3.3378 MB; times 100 that is 333.78, which the int cast makes 333, so the
     * result is 3.33.
     */
    private double calculatePicSize(String pic) {
        File file = new File(pic);
        FileInputStream fis = null;
        double picSize = 0;
        if (file.isFile()) {
            try {
                fis = new FileInputStream(file);
                picSize = fis.available();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Close in finally so the stream is released even when available() throws.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        double pSize = (double) (picSize / (1024 * 1024));
        int pSize2 = (int) (pSize * 100);
        return (pSize2) / 100.0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_topbar_iv_left:
            back();
            break;
        // Send: return the list with its current flags under the send result code, so the caller
        // can tell this apart from a plain back.
        case R.id.im_topbar_tv_right:
            Intent intent = new Intent();
            intent.putExtra("photoItems", photoItems);
            setResult(IMConfig.IM_RESULT_CODE_GALLERYREVIEWACTIVITY_GALLERYACTIVITY_SEND, intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            break;
        case R.id.im_galleryreview_iv_realimg:

            // Toggle original size for the current photo, showing the size label only while it is
            // turned on.
            if (photoItems.get(position).isOriginal()) {
                im_galleryreview_iv_realimg
                        .setImageResource(R.drawable.check_cancel);
                im_galleryreview_tv_realimg.setText("原图");
                photoItems.get(position).setOriginal(false);
            } else {
                im_galleryreview_iv_realimg.setImageResource(R.drawable.check_ok);
                im_galleryreview_tv_realimg.setText("原图:("
                        + calculatePicSize(photoItems.get(position).getPath()) + "MB)");
                photoItems.get(position).setOriginal(true);
            }

            break;
        case R.id.im_galleryreview_iv_check:

            // Deselecting always succeeds and lowers the shared counter. The send button hides
            // once the counter reaches 0.
            if (photoItems.get(position).isSelect()) {
                GalleryActivity.photoSelectSize--;
                if (GalleryActivity.photoSelectSize > 0) {
                    im_topbar_tv_right.setVisibility(View.VISIBLE);
                    im_topbar_tv_right.setText(getResources().getString(
                    R.string.im_gallery_send)
                    + "(" + GalleryActivity.photoSelectSize + "/9)");
                } else {
                    im_topbar_tv_right.setVisibility(View.GONE);
                }


                photoItems.get(position).setSelect(false);
                im_galleryreview_iv_check
                        .setImageResource(R.drawable.cm_checkbox_off);


            } else {
                // Selecting works only while fewer than 9 photos are chosen. Otherwise the flag
                // stays unchanged and a toast says at most 9 pictures can be picked.
                if (GalleryActivity.photoSelectSize < 9) {
                    GalleryActivity.photoSelectSize++;
                    im_topbar_tv_right.setVisibility(View.VISIBLE);
                    im_topbar_tv_right.setText(getResources().getString(
                            R.string.im_gallery_send)
                            + "(" + GalleryActivity.photoSelectSize + "/9)");
                    photoItems.get(position).setSelect(true);
                    im_galleryreview_iv_check
                            .setImageResource(R.drawable.cm_checkbox_on);
                } else {
                    Toast.makeText(GalleryReviewActivity.this, "你最多只能选择9张图片", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;

        default:
            break;
        }

    }
    
    /**
     * Returns RESULT_OK with the list, so the caller's grid can pick up the select and original
     * changes made here.
     */
    private void back(){
        Intent intent = new Intent();
        intent.putExtra("photoItems", photoItems);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the static views only if they still belong to this instance, so a newer review
        // screen keeps its own references. Clearing them also stops the static fields from holding
        // on to this destroyed activity.
        if (im_gallery_topbar != null && im_gallery_topbar.getContext() == this) {
            im_gallery_topbar = null;
            im_galleryreview_rl = null;
        }
    }

}
