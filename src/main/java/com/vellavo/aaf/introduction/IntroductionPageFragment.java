/*
 * Shows one introduction page: title, body text and an optional image, all read from the arguments
 * bundle that IntroductionPagerAdapter.getItem fills under the three public keys.
 */
package com.vellavo.aaf.introduction;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFFragment;
import com.vellavo.aaf.view.ResizableImageView;

public class IntroductionPageFragment extends AAFFragment {

	public static final String PAGE_TITLE_BUNDLE_KEY = "title";
	public static final String PAGE_CONTENT_BUNDLE_KEY = "content";
	public static final String IMAGE_RESOURCE_ID_BUNDLE_KEY = "image";
	
	private TextView title;
	private TextView text;
	private ResizableImageView image;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.fragment_introduction_page, container, false);
		
		title = (TextView) inflatedView.findViewById(R.id.introductionPageFragment_title);
		text = (TextView) inflatedView.findViewById(R.id.introductionPageFragment_text);
		image = (ResizableImageView) inflatedView.findViewById(R.id.introductionPageFragment_image);

		title.setText(getArguments().getString(PAGE_TITLE_BUNDLE_KEY));
		text.setText(getArguments().getString(PAGE_CONTENT_BUNDLE_KEY));
		
		// Bundle.getInt returns 0 for a missing key, and 0 is not a valid resource id, so both an
		// absent image and an explicit 0 hide the view instead of loading a drawable.
		if (getArguments().getInt(IMAGE_RESOURCE_ID_BUNDLE_KEY) == 0) {
			image.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches, so it never depends on what the layout declares.
			image.setVisibility(View.VISIBLE);
			image.setImageDrawable(ContextCompat.getDrawable(getActivity(), getArguments().getInt(IMAGE_RESOURCE_ID_BUNDLE_KEY)));
		}

		return inflatedView;
	}
}
