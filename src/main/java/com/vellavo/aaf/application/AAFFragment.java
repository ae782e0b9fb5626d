/*
 * Fragment base that fills protected fields with the application, its bean repository, the logger
 * and the analytics handler during onCreate, so subclasses can use them after calling
 * super.onCreate.
 */
package com.vellavo.aaf.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.util.Logger;

public class AAFFragment extends Fragment {
    //beans
    protected AAFBeanRepository beanRepository;
    protected AAFApplication application;
    protected Logger logger;
    protected FirebaseAnalyticsHandler firebaseAnalyticsHandler;

    public AAFFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (AAFApplication)getActivity().getApplication();
        beanRepository = application.getBeanRepository();
        // Looked up by exact class; these beans were stored under their runtime classes, and a
        // missing one comes back null, which would fail at the log call below.
        logger = beanRepository.getBean(Logger.class);
        firebaseAnalyticsHandler = beanRepository.getBean(FirebaseAnalyticsHandler.class);

        logger.logMethodInvocation(getClass(), "onCreate");
    }
}
