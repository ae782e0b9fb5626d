/*
 * Runs a paged introduction: onCreate takes the pages from createIntroductionPagerAdapter, puts
 * them in a ViewPager and adds one clickable dot per page. The page-change listener alone updates
 * currentPage, which the back key, next button and skip button read to choose between moving the
 * pager and finishing. Next on the last page, or skip, marks the introduction seen through
 * IntroductionHandler and returns RESULT_OK; back from the first page returns RESULT_CANCELED
 * without marking it. Each exit logs tutorial_complete with a status.
 */
package com.vellavo.aaf.introduction;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavo.aaf.R;
import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.application.AAFActivity;

public class IntroductionActivity extends AAFActivity {

	private int currentPage;
	private IntroductionPagerAdapter adapter;
	/**
	 * One dot per page, with the same index as the pager; the selected page gets a filled dot and
	 * the rest an outline.
	 */
	private ImageView[] pagerIndicators;
	
	private FloatingActionButton floatingActionButton;
	private ViewPager pager;
	private LinearLayout pagerIndicatorLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		
		floatingActionButton = (FloatingActionButton) findViewById(R.id.introductionActivity_floatingActionButton);
		pager = (ViewPager) findViewById(R.id.introductionActivity_pager);
		pagerIndicatorLayout = (LinearLayout) findViewById(R.id.introductionActivity_pagerIndicatorLayout);
		
		if (application.getActivitiesTitleCustomFont() != null) {
			Typeface typeface = Typeface.createFromAsset(getAssets(), application.getActivitiesTitleCustomFont());
			((TextView) findViewById(R.id.introductionActivity_title)).setTypeface(typeface);
		}
		
		// Adapter
		adapter = createIntroductionPagerAdapter();
		pager.setAdapter(adapter);
		// The listener uses pagerIndicators, which is filled further down, so the array must exist
		// before any page change is reported.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int previousPage = currentPage;
				currentPage = position;
				pagerIndicators[previousPage].setImageDrawable(ContextCompat.getDrawable(IntroductionActivity.this, R.drawable.ic_panorama_fish_eye_black_24dp));
				pagerIndicators[currentPage].setImageDrawable(ContextCompat.getDrawable(IntroductionActivity.this, R.drawable.ic_lens_black_24dp));
				// With 3 pages, position 2 equals length - 1 and gets the done icon; earlier
				// positions get the forward arrow.
				floatingActionButton.setImageDrawable(ContextCompat.getDrawable(IntroductionActivity.this, currentPage == pagerIndicators.length - 1 ? R.drawable.ic_done_white_48dp : R.drawable.ic_arrow_forward_white_48dp));
			}
		});

		// Pager indicator
		pagerIndicators = new ImageView[adapter.getCount()];
		for (int i = 0; i < pagerIndicators.length; i++) {
			final int position = i;
			// Attaching to the layout appends the dot as its next child, so getChildAt(position)
			// finds it only if the layout starts with no children.
			getLayoutInflater().inflate(R.layout.view_introduction_pager_indicator, pagerIndicatorLayout, true);
			pagerIndicators[position] = (ImageView) pagerIndicatorLayout.getChildAt(position);
			pagerIndicators[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pager.setCurrentItem(position, true);
				}
			});
		}
		// Page 0 starts selected, so its dot is filled here; this needs at least one page.
		pagerIndicators[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lens_black_24dp));
		
		// Log event
		firebaseAnalyticsHandler.logEvent("tutorial_begin");
	}
	
	@Override
	public void onBackPressed() {
		if (currentPage > 0) {
			pager.setCurrentItem(currentPage - 1, true);
		} else {
			firebaseAnalyticsHandler.logEvent("tutorial_complete", FirebaseAnalyticsHandler.Param.STATUS, "Cancelled");
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	public void onNextButtonClick(View view) {
		if (currentPage == adapter.getCount() - 1) {
			firebaseAnalyticsHandler.logEvent("tutorial_complete", FirebaseAnalyticsHandler.Param.STATUS, "Completed");
			beanRepository.getBean(IntroductionHandler.class).introductionSeen();
			setResult(RESULT_OK);
			finish();
		} else {
			pager.setCurrentItem(currentPage + 1, true);
		}
	}
	
	public void onSkipButtonClick(View view) {
		// currentPage is zero-based, so skipping from the second page logs "Skipped at 1".
		firebaseAnalyticsHandler.logEvent("tutorial_complete", FirebaseAnalyticsHandler.Param.STATUS, "Skipped at " + currentPage);
		beanRepository.getBean(IntroductionHandler.class).introductionSeen();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Returns null here, yet onCreate calls getCount on the result, so a subclass has to override
	 * this and return an adapter.
	 */
	public IntroductionPagerAdapter createIntroductionPagerAdapter() {
		return null;
	}
	
	/**
	 * Builds each page fragment from a title and content read by position from string array
	 * resources, plus an image id the subclass supplies, so getCount must not exceed the lengths
	 * of those arrays.
	 */
	public static abstract class IntroductionPagerAdapter extends FragmentPagerAdapter {
		
		private IntroductionActivity activity;
		
		public IntroductionPagerAdapter(IntroductionActivity activity) {
			super(activity.getSupportFragmentManager());
			this.activity = activity;
		}
		
		@Override
		public abstract int getCount();
		
		@Override
		public Fragment getItem(int position) {
			Bundle arguments = new Bundle();
			arguments.putString(IntroductionPageFragment.PAGE_TITLE_BUNDLE_KEY, getPageTitle(position));
			arguments.putString(IntroductionPageFragment.PAGE_CONTENT_BUNDLE_KEY, getPageContent(position));
			arguments.putInt(IntroductionPageFragment.IMAGE_RESOURCE_ID_BUNDLE_KEY, getImageResourceId(position));
			IntroductionPageFragment fragment = new IntroductionPageFragment();
			fragment.setArguments(arguments);
			return fragment;
		}
		
		@Override
		public String getPageTitle(int position) {
			return activity.getResources().getStringArray(R.array.introductionActivity_pageTitles)[position];
		}
		
		public String getPageContent(int position) {
			return activity.getResources().getStringArray(R.array.introductionActivity_pageContents)[position];
		}
		
		public abstract int getImageResourceId(int position);
	}
}
