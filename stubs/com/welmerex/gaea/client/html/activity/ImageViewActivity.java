package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welmerex.imobii.client.R;

/** Stand-in for the gaea page engine's image/document preview screen: only its footer bar. */
public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.view.View bar = getLayoutInflater().inflate(R.layout.pagebarpreview, null);
		bar.setId(R.id.imagefooterbar);
		setContentView(bar);
	}
}
