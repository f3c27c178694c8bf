/*
 * Checks that a created KeepAliveService returns a non-null binder when bound with an empty
 * intent.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void bindingReturnsItsBinder() {
        // create() runs onCreate first, and then onBind is called directly.
        assertNotNull(Robolectric.buildService(KeepAliveService.class).create().get().onBind(new Intent()));
    }
}
