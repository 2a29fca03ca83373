/*
 * Calls the licensing script object directly, with a PanelContext over a bare JPanel, against a
 * licence server that refuses every checkout. checkoutLicense returns an observer and later calls
 * the Rhino callback with a NativeObject of licence flags; a latch waits for that call. The test
 * then checks that the checkout left an observer on the licence and that checkinLicense removes
 * it.
 */
package com.tallarix.rice.graphnav.ogscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.oglml.swing.context.PanelContext;
import com.tallarix.licensing.LicensingManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Test;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/** The "licensing" script object against the always-refusing licence server. */
public class LicensingScriptObjectTest {

	@Test
	public void checkoutIsRefusedAndCheckinReleases() throws Exception {
		final long featureID = 7001002003L; // used by this test only
		LicensingScriptObject licensing = new LicensingScriptObject(new PanelContext(null, new JPanel()));
		assertFalse(licensing.isLicenseActive(featureID));

		final CountDownLatch told = new CountDownLatch(1);
		final NativeObject[] data = new NativeObject[1];
		// Stands in for a script function: it keeps the first argument, releases the latch and
		// returns Undefined.
		BaseFunction callback = new BaseFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				// Assumes the callback's first argument is a NativeObject; any other type fails
				// with ClassCastException.
				data[0] = (NativeObject) args[0];
				told.countDown();
				return Undefined.instance;
			}
		};
		OGScriptLicenseObserver observer = licensing.checkoutLicense(featureID, callback);

		// The callback is not called before checkoutLicense returns, so the test waits up to 10 s
		// for it.
		assertTrue("callback was not called", told.await(10, TimeUnit.SECONDS));
		// get is called with the object itself as start, so the flags are read from its own
		// properties.
		assertEquals(Boolean.FALSE, data[0].get("isValidLicense", data[0]));
		assertEquals(Boolean.FALSE, data[0].get("isInGracePeriod", data[0]));
		assertFalse(licensing.isLicenseActive(featureID));
		assertNotNull(licensing.getLicenseServerState());
		// The observer made by the checkout stays registered on the licence until it is checked
		// in.
		assertTrue(LicensingManager.getDefault().getLicense(featureID).hasObservers());

		licensing.checkinLicense(observer);
		assertFalse(LicensingManager.getDefault().getLicense(featureID).hasObservers());
		// After check-in the observer still reports the licence as not valid.
		assertFalse(observer.isValidLicense());
	}
}
