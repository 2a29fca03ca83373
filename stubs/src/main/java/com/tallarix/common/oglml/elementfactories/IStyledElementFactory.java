/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.elementfactories;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

/** Builds the components for one panel element. */
public interface IStyledElementFactory<T> {
	T[] getStyledElement(Element element, IStyledElementContext<T> context) throws OGLMLException;
}
