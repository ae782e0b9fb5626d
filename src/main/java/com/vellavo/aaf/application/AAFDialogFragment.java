/*
 * Dialog fragment base that, on creation, fetches the application's bean repository and copies the
 * shared logger and analytics handler into protected fields for subclasses.
 */
package com.vellavo.aaf.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.util.Logger;

public class AAFDialogFragment extends AppCompatDialogFragment {
    //beans
    protected AAFApplication application;
    protected AAFBeanRepository beanRepository;
    protected Logger logger;
    protected FirebaseAnalyticsHandler firebaseAnalyticsHandler;

    public AAFDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the hosting activity's application to be an AAFApplication; getBean returns
        // null for a class never registered, so the logger must already be in the repository, as
        // AAFApplication.onCreate arranges.
        application = (AAFApplication)getActivity().getApplication();
        beanRepository = application.getBeanRepository();

        logger = beanRepository.getBean(Logger.class);
        firebaseAnalyticsHandler = beanRepository.getBean(FirebaseAnalyticsHandler.class);

        logger.logMethodInvocation(getClass(), "onCreateDialog");
    }
}
