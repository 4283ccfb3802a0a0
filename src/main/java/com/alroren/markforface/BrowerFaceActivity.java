package com.alroren.markforface;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages through the rank list's images, starting at the tapped row.
 */
public class BrowerFaceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brower_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navbar_bg));
		actionBar.setTitle("颜值榜Top100");
		actionBar.setDisplayHomeAsUpEnabled(true);

		final ArrayList<String> faces = getIntent().getStringArrayListExtra("faces");
		ViewPager pager = (ViewPager) findViewById(R.id.brower_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return faces.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageV = new ImageView(BrowerFaceActivity.this);
				Util.loadImage(faces.get(position), imageV, true, true);
				container.addView(imageV);
				return imageV;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
