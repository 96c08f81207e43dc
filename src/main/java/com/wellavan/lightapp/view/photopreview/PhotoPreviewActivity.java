/*
 * Shows a swipeable full-screen gallery of the photos passed in the launching intent, with a back
 * button and a caption reading "n/total" plus the current photo's description. The ViewPager gets
 * its pages from PhotoPreviewAdapter, and a page-change listener rewrites the caption as the user
 * swipes. The top bar, the caption bar and the flag recording whether they are shown are static,
 * so the adapter's tap listener can hide or show them. onDestroy releases those views only when
 * they still belong to this instance.
 */
package com.wellavan.lightapp.view.photopreview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity implements View.OnClickListener {
    private PhotoPreviewViewPager photopreview_viewpager;
    private Button photopreview_back;
    private ArrayList<Photo> photoItems;
    private PhotoPreviewAdapter photoPreviewAdapter;
    private TextView photopreview_description;
    private SpannableString txt;
    /**
     * Starts true, meaning both bars are visible; each photo tap flips it.
     */
    public static boolean flag = true;// 判断是否为顶部描述全显示状态
    public static FrameLayout photopreview_top_rl, photopreview_description_rl;// 顶部和底部隐藏用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityUtil.setNoTitle(this);
        
        setContentView(R.layout.photopreview_layout);
        photoItems = new ArrayList<Photo>();
        // getData must run before initView, which builds the adapter from photoItems and reads its
        // first element, so the intent must carry a non-empty list under "photoItems".
        getData();
        initView();
    }

    // 获取数据
    private void getData() {
		// Replaces the empty list made in onCreate with the one sent by the caller.
		photoItems = (ArrayList<Photo>) getIntent().getSerializableExtra("photoItems");
    }

    // 初始化
    private void initView() {
    	photopreview_top_rl = (FrameLayout)findViewById(R.id.photopreview_top_rl);
        photopreview_description_rl = (FrameLayout)findViewById(R.id.photopreview_description_rl);

        photopreview_back = (Button) findViewById(R.id.photopreview_back);
        photopreview_back.setOnClickListener(this);

        photopreview_viewpager = (PhotoPreviewViewPager) findViewById(R.id.photopreview_viewpager);
        photoPreviewAdapter = new PhotoPreviewAdapter(this, photoItems, PhotoDisplayImageOptions.image_display_options);
        photopreview_description = (TextView) findViewById(R.id.photopreview_description);
        // Lets a caption longer than the view be scrolled by dragging.
        photopreview_description.setMovementMethod(ScrollingMovementMethod.getInstance());
        photopreview_viewpager.setAdapter(photoPreviewAdapter);
        photopreview_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so position 2 of 5 with description "Lake" becomes "3/5
                // Lake". The span over 0..1 enlarges only the first character, to 17dp converted
                // to pixels.
                int realposition = position + 1;
                if (photoItems.get(position).getPhotoDescription() != null
                        && !"".equals(photoItems.get(position).getPhotoDescription())) {
                    txt = new SpannableString(realposition + "/" + photoItems.size() + "   "
                            + photoItems.get(position).getPhotoDescription());
                    txt.setSpan(new AbsoluteSizeSpan(Utils.dp2px(getApplicationContext(), 17)), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    photopreview_description.setText(txt);
                } else {
                    txt = new SpannableString(realposition + "/" + photoItems.size());
                    txt.setSpan(new AbsoluteSizeSpan(Utils.dp2px(getApplicationContext(), 17)), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    photopreview_description.setText(txt);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page-change listener reports only later page changes, so the first page's caption is
        // built here with the same rules.
        if (photoItems.get(0).getPhotoDescription() != null && !"".equals(photoItems.get(0).getPhotoDescription())) {
            txt = new SpannableString("1/" + photoItems.size() + "   " + photoItems.get(0).getPhotoDescription());
            txt.setSpan(new AbsoluteSizeSpan(Utils.dp2px(getApplicationContext(), 17)), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            photopreview_description.setText(txt);
        } else {
            txt = new SpannableString("1/" + photoItems.size());
            txt.setSpan(new AbsoluteSizeSpan(Utils.dp2px(getApplicationContext(), 17)), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            photopreview_description.setText(txt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photopreview_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored its own views in the static fields. Comparing
        // with this activity's view clears them only while they are still this instance's.
        if (photopreview_top_rl == findViewById(R.id.photopreview_top_rl)) {
            photopreview_top_rl = null;
            photopreview_description_rl = null;
        }
        super.onDestroy();
    }

}
