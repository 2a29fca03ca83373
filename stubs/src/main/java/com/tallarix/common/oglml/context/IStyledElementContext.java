/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.context;

import java.awt.Component;

import javax.swing.JComponent;

import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.ISimpleContext;

/** The context a panel hands to the element factories that build its elements. */
public interface IStyledElementContext<C> extends ISimpleContext {

	/** Formats a control the way the panel formats its own (fonts, colours). */
	interface ControlFormatter {
		void formatControl(String style, JComponent component);
	}

	boolean isClosed();

	void addElementToCleanUp(IMustBeClosed element);

	void removeElementToCleanUp(IMustBeClosed element);

	IStyledElementFactory<C> getOglmlElementFactory();

	ControlFormatter getControlFormatter();

	/** Builds the element that produced this component again and puts the result in its place. */
	void rebuild(Component component, RebuildEvent event);

	void rebuild(Component[] components, RebuildEvent event);

	void runInUIThread(Runnable runnable, boolean wait);
}
