/*
 * Robolectric shadow for NativeActivity whose onCreate is replaced by a call through a reflector
 * typed as Activity. The @Direct method runs Activity's own onCreate body on the real object, so
 * the activity is still created while NativeActivity's part is skipped.
 */
package com.ellevex.gplan;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** NativeActivity.onCreate loads native code, which Robolectric can't: this one only does Activity's part. */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Calling realActivity.onCreate would route back into this shadow; @Direct on the Activity
        // reflector reaches Activity's body instead.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
