/*
 * Shows the introduction pages, choosing the page set from the last introduction version the user
 * saw. Versions 1 and 2 get one short set, version 3 gets another, and any other value gets the
 * full tour. The activity sets the title bar background and builds a pager adapter around the
 * handler bean. The adapter answers page count, title, text and image by switching on that version
 * each time it is called. Counts and array sizes must agree within each branch, because titles and
 * contents are read by position.
 */
package com.vellavo.skyevents.introduction;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.vellavo.aaf.introduction.IntroductionActivity;
import com.vellavo.aaf.introduction.IntroductionHandler;
import com.vellavo.skyevents.R;

public class SkyEventsIntroductionActivity extends IntroductionActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setBackground exists from API 16. Older devices use setBackgroundDrawable, which the
        // deprecation suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ((LinearLayout) findViewById(R.id.introductionActivity_titleLayout)).setBackground(ContextCompat.getDrawable(this, R.drawable.background_navigation_view_header));
        else
            ((LinearLayout) findViewById(R.id.introductionActivity_titleLayout)).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background_navigation_view_header));
    }

    @Override
    public IntroductionPagerAdapter createIntroductionPagerAdapter() {
        // The adapter reads getLastSeenIntroductionVersion from this handler on every call.
        return new SkyEventsIntroductionPagerAdapter(this, beanRepository.getBean(IntroductionHandler.class));
    }

    /**
     * Every method switches on the last seen version, which is read anew on each call. Versions 1
     * and 2 share one branch, version 3 has its own, and any other value falls to the full tour.
     */
    public static class SkyEventsIntroductionPagerAdapter extends IntroductionPagerAdapter {

        private IntroductionActivity activity;
        private IntroductionHandler handler;

        public SkyEventsIntroductionPagerAdapter(IntroductionActivity activity, IntroductionHandler handler) {
            super(activity);

            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public int getCount() {

            int count;

            // Versions 1 and 2 show 4 pages, version 3 shows 2, and any other value shows 5. The
            // title, content and image methods must cover the same range.
            switch (handler.getLastSeenIntroductionVersion()) {

                case 1:

                case 2:

                    count = 4;
                    break;

                case 3:

                    count = 2;
                    break;

                default:

                    count = 5;

            }

            return count;

        }

        @Override
        public String getPageTitle(int position) {

            String title;

            switch (handler.getLastSeenIntroductionVersion()) {

                case 1:

                case 2:
                    // The position indexes straight into the string array. The array must hold at
                    // least getCount() entries, or this throws ArrayIndexOutOfBoundsException.
                    title = activity.getResources().getStringArray(R.array.introductionActivity_whatsNewPageTitles_from_2_to_4)[position];
                    break;

                case 3:
                    title = activity.getResources().getStringArray(R.array.introductionActivity_whatsNewPageTitles_from_3_to_4)[position];
                    break;

                default:
                    title = activity.getResources().getStringArray(R.array.introductionActivity_pageTitles)[position];

            }

            return title;

        }

        @Override
        public String getPageContent(int position) {

            String content;

            switch (handler.getLastSeenIntroductionVersion()) {

                case 1:
                case 2:
                    // Uses the same branch and position as getPageTitle, so each title array and
                    // its contents array must line up entry by entry.
                    content = activity.getResources().getStringArray(R.array.introductionActivity_whatsNewPageContents_from_2_to_4)[position];
                    break;

                case 3:
                    content = activity.getResources().getStringArray(R.array.introductionActivity_whatsNewPageContents_from_3_to_4)[position];
                    break;

                default:
                    content = activity.getResources().getStringArray(R.array.introductionActivity_pageContents)[position];
            }

            return content;

        }

        @Override
        public int getImageResourceId(int position) {

            int imageResourceId;

            switch (handler.getLastSeenIntroductionVersion()) {

                case 1:

                case 2:

                    // Positions 0 to 3 match the 4 pages this branch counts, and some images are
                    // reused from the full tour. For example, position 0 shows the same drawable
                    // as full-tour position 3. Any other position gets the launcher icon.
                    switch (position) {

                        case 0:
                            imageResourceId = R.drawable.introduction_page_4;
                            break;

                        case 1:
                            imageResourceId = R.drawable.introduction_new_page_2;
                            break;

                        case 2:
                            imageResourceId = R.drawable.introduction_page_3;
                            break;

                        case 3:
                            imageResourceId = R.drawable.introduction_new_page_1;
                            break;

                        default:
                            imageResourceId = R.mipmap.ic_launcher;

                    }

                    break;

                case 3:

                    // Version 3 counts 2 pages, so only positions 0 and 1 have their own images.
                    switch (position) {

                        case 0:
                            imageResourceId = R.drawable.introduction_new_page_2;
                            break;

                        case 1:
                            imageResourceId = R.drawable.introduction_page_3;
                            break;

                        default:
                            imageResourceId = R.mipmap.ic_launcher;

                    }

                    break;

                default:

                    // The full tour maps positions 0 to 4 to page images 1 to 5 in order.
                    switch (position) {

                        case 0:
                            imageResourceId = R.drawable.introduction_page_1;
                            break;

                        case 1:
                            imageResourceId = R.drawable.introduction_page_2;
                            break;

                        case 2:
                            imageResourceId = R.drawable.introduction_page_3;
                            break;

                        case 3:
                            imageResourceId = R.drawable.introduction_page_4;
                            break;

                        case 4:
                            imageResourceId = R.drawable.introduction_page_5;
                            break;

                        default:
                            imageResourceId = R.mipmap.ic_launcher;

                    }

            }

            return imageResourceId;

        }

    }

}
