package com.tallarix.rice.graphnav.ogscript;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.ogscript.SimpleSubScope;
import com.tallarix.rice.graphnav.extendedtags.licensedcomponent.AbstractContextLicenseObserver;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * Passes license validity updates to a callback function in OGScript.
 *
 */
public class OGScriptLicenseObserver extends AbstractContextLicenseObserver {

	
	private static final String IS_VALID_LICENSE = "isValidLicense";
	private static final String IS_IN_GRACE_PERIOD = "isInGracePeriod";
	private static final String REMAINING_GRACE_PERIOD_TIME = "remainingGracePeriodTime";
	
	private Function listener;
	
	public OGScriptLicenseObserver(IStyledElementContext<?> context, Function listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Builds the data before hopping to the UI thread, so the values reflect the state at the
	 * moment of the change.
	 */
	protected void validationStateChanged() {
		Object callbackData = getCallbackData();
		runCallbackFunction(callbackData);
	}
	
	private NativeObject getCallbackData() {
		// Enters a Rhino context on the calling thread so that a script object can be created
		// here, and leaves it again once the object is filled.
		Context.enter();
		Context currentContext = Context.getCurrentContext();
		
		NativeObject callbackData = (NativeObject) currentContext
				.newObject(currentContext.initStandardObjects());
		
		// The grace period fields are added only when a license is attached. Scripts must treat
		// them as possibly absent.
		callbackData.put(IS_VALID_LICENSE, callbackData, isValidLicense());
		
		if (license != null) {
			callbackData.put(IS_IN_GRACE_PERIOD, callbackData, license.isInGracePeriod());
			callbackData.put(REMAINING_GRACE_PERIOD_TIME, callbackData, license.getRemainingGracePeriodTime());
		}
		// The object stays usable once the context is left.
		Context.exit();
		return callbackData;
	}

	private void runCallbackFunction(final Object data) {
		IStyledElementContext<?> context = getContext();
		// The callback is skipped when there is no listener or the context is gone or closed,
		// which avoids running script against a disposed panel.
		if (context != null && !context.isClosed() && listener != null) {
			context.runInUIThread(new Runnable() {
				private ScriptableObject scope = null;
				
				public void run() {
					Context cx = Context.enter();
					// The scope is created lazily on the UI thread and reused if this runnable
					// runs again.
					if (scope == null)
						scope = new SimpleSubScope(context);
					// Turning off primitive wrapping makes Java strings and numbers reach the
					// script as JS primitives rather than wrapped Java objects.
					cx.getWrapFactory().setJavaPrimitiveWrap(false);
					try {
						listener.call(cx, scope, null, new Object[] { data });
					} finally {
						// Every enter is paired with an exit, even if the script throws.
						Context.exit();
					}
				}
			}, true);
		}
	}
}
