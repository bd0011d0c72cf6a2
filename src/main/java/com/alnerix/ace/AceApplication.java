package com.alnerix.ace;

import android.app.Application;

import org.acra.annotation.ReportsCrashes;

/**
 * Carries the crash reporting configuration that the inbox SDK's ACRA.init reads.
 */
@ReportsCrashes(formKey = "")
public class AceApplication extends Application {
}
