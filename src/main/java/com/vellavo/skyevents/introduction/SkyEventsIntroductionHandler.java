/*
 * Gives the introduction framework the current introduction version, 4, and the activity that
 * shows the pages. SkyEventsIntroductionActivity then picks its page set from the last version the
 * user saw.
 */
package com.vellavo.skyevents.introduction;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.introduction.IntroductionActivity;
import com.vellavo.aaf.introduction.IntroductionHandler;

public class SkyEventsIntroductionHandler extends IntroductionHandler {

    public SkyEventsIntroductionHandler(AAFApplication application) {
        super(application);
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public Class<? extends IntroductionActivity> getIntroductionActivityClass() {
        return SkyEventsIntroductionActivity.class;
    }

}
