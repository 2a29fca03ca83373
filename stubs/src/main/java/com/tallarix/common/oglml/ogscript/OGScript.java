/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.ogscript;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Element;

import com.tallarix.common.oglml.IExitManager;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.common.oglml.swing.context.PanelContext;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.ISimpleContext;

/**
 * Runs panel scripts (the text of ogscript elements, button onclick attributes) with Rhino. A panel
 * has one script scope, made on first use and kept in its context under {@link #SCOPE_ATTRIBUTE}
 * (an embedded panel finds its host's scope there and shares it). The scope holds Rhino's standard
 * objects, each name registered in {@link OGScriptObjectFactoryRegistry} bound to
 * createGlobalObject(name, context), and "panel" (a {@link PanelObject}).
 */
public class OGScript {
	public static final String SCOPE_ATTRIBUTE = "ogscript.scope";

	private OGScript() {
	}

	/** The script scope of the context's panel, made now if it has none yet. */
	public static Scriptable getScope(IStyledElementContext<?> context) {
		Object scope = context.getAttribute(SCOPE_ATTRIBUTE);
		if (scope instanceof Scriptable)
			return (Scriptable) scope;
		Context cx = Context.enter();
		try {
			ScriptableObject newScope = cx.initStandardObjects();
			OGScriptObjectFactoryRegistry registry = OGScriptObjectFactoryRegistry.getDefault();
			for (String name : registry.getNames()) {
				Object obj = registry.getFactory(name).createGlobalObject(name, context);
				if (obj != null)
					ScriptableObject.putProperty(newScope, name, Context.javaToJS(obj, newScope));
			}
			ScriptableObject.putProperty(newScope, "panel", Context.javaToJS(new PanelObject(context), newScope));
			context.putAttribute(ISimpleContext.AttributeScope.SCOPE_LOCAL, SCOPE_ATTRIBUTE, newScope);
			return newScope;
		} finally {
			Context.exit();
		}
	}

	/** Runs the script in the panel's scope; a script error is printed, not thrown. */
	public static void run(IStyledElementContext<?> context, String script, String sourceName) {
		if (script == null || script.trim().isEmpty() || context.isClosed())
			return;
		Scriptable scope = getScope(context);
		Context cx = Context.enter();
		try {
			cx.setLanguageVersion(Context.VERSION_ES6);
			cx.getWrapFactory().setJavaPrimitiveWrap(false);
			// scripts reach the engine's Java classes through Packages
			cx.setApplicationClassLoader(OGScript.class.getClassLoader());
			cx.evaluateString(scope, script, sourceName, 1, null);
		} catch (RhinoException e) {
			System.err.println("ogscript " + sourceName + ": " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/** What a script sees as "panel": the components of its panel, found by their element's id attribute. */
	public static class PanelObject {
		private final IStyledElementContext<?> context;

		PanelObject(IStyledElementContext<?> context) {
			this.context = context;
		}

		/** Sets the text of the label, button or text component built from the element with this id. */
		public boolean setText(String id, String text) {
			Component c = find(id);
			if (c instanceof JLabel)
				((JLabel) c).setText(text);
			else if (c instanceof AbstractButton)
				((AbstractButton) c).setText(text);
			else if (c instanceof JTextComponent)
				((JTextComponent) c).setText(text);
			else
				return false;
			return true;
		}

		/** The text of the component built from the element with this id; null if there is none. */
		public String getText(String id) {
			Component c = find(id);
			if (c instanceof JLabel)
				return ((JLabel) c).getText();
			if (c instanceof AbstractButton)
				return ((AbstractButton) c).getText();
			if (c instanceof JTextComponent)
				return ((JTextComponent) c).getText();
			return null;
		}

		/** The absolute path of a file named relative to the panel's file; null if there is none. */
		public String resolve(String path) {
			File file = ContextUtils.getAsFile(context, path);
			return file == null ? null : file.getAbsolutePath();
		}

		/** Asks the panel's exit manager to close the panel; false if it has none or it refused. */
		public boolean exit() {
			Object manager = context.getAttribute(PanelContext.EXIT_MANAGER_ATTRIBUTE);
			return manager instanceof IExitManager && ((IExitManager) manager).exit();
		}

		private Component find(String id) {
			Object panel = context.getAttribute(PanelContext.PANEL_ATTRIBUTE);
			return id == null || !(panel instanceof Component) ? null : find((Component) panel, id);
		}

		private static Component find(Component c, String id) {
			if (c instanceof JComponent) {
				Object e = ((JComponent) c).getClientProperty(DefaultElementFactory.ELEMENT_PROPERTY);
				if (e instanceof Element && id.equals(((Element) e).getAttribute("id")))
					return c;
			}
			if (c instanceof Container)
				for (Component child : ((Container) c).getComponents()) {
					Component found = find(child, id);
					if (found != null)
						return found;
				}
			return null;
		}
	}
}
