/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.swing.context;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.common.util.IMustBeClosed;

/**
 * The context of a place in a panel that waits for an object (by its primary identifier) that is not
 * there yet. It has attributes and a clean-up list of its own and otherwise uses its parent; it is
 * closed with its parent. When the object turns up, {@link #doRebuild(Object)} builds the waiting
 * component (or the defining element) again in place.
 */
public class PlaceholderContext implements IStyledElementContext<Component>, IMustBeClosed {

	/** Put back what the defining element needs (its data source) before it is built again. */
	public interface RestoreDataSourceAction {
		void restoreDataSource(PlaceholderContext context);
	}

	private final IStyledElementContext<Component> parent;
	private final String primaryIdentifier;
	private final Element definingElement;
	private final RestoreDataSourceAction restoreAction;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<IMustBeClosed> cleanUp = new ArrayList<IMustBeClosed>();
	private volatile boolean closed = false;

	public PlaceholderContext(IStyledElementContext<Component> parent, String primaryIdentifier,
			Element definingElement, RestoreDataSourceAction restoreAction) {
		this.parent = parent;
		this.primaryIdentifier = primaryIdentifier;
		this.definingElement = definingElement;
		this.restoreAction = restoreAction;
		if (parent != null)
			parent.addElementToCleanUp(this);
	}

	public String getPrimaryIdentifier() {
		return primaryIdentifier;
	}

	/** Hook: the panel shown while waiting. This one says what it waits for. */
	public JComponent createPlaceholderPanel(IStyledElementContext<Component> context, String primaryIdentifier) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Waiting to locate: " + primaryIdentifier, SwingConstants.CENTER), BorderLayout.CENTER);
		return panel;
	}

	/** Hook: wait for the object without a panel. This one has nothing to wait with. */
	public void headlessWait() {
	}

	/**
	 * The object is there: builds the given component (or components) again in place, or, when none
	 * is given, the components built from the defining element.
	 */
	public void doRebuild(Object component) {
		if (isClosed() || parent == null)
			return;
		if (restoreAction != null)
			restoreAction.restoreDataSource(this);
		RebuildEvent event = new RebuildEvent(this);
		if (component instanceof Component)
			parent.rebuild((Component) component, event);
		else if (component instanceof Component[])
			parent.rebuild((Component[]) component, event);
		else if (definingElement != null && parent instanceof PanelContext)
			((PanelContext) parent).rebuild(definingElement, event);
	}

	@Override
	public Object getAttribute(String name) {
		synchronized (attributes) {
			if (attributes.containsKey(name))
				return attributes.get(name);
		}
		return parent == null ? null : parent.getAttribute(name);
	}

	@Override
	public void putAttribute(AttributeScope scope, String name, Object value) {
		if (scope == AttributeScope.SCOPE_GLOBAL && parent != null) {
			parent.putAttribute(scope, name, value);
			return;
		}
		synchronized (attributes) {
			if (value == null)
				attributes.remove(name);
			else
				attributes.put(name, value);
		}
	}

	@Override
	public boolean isClosed() {
		return closed || (parent != null && parent.isClosed());
	}

	@Override
	public void addElementToCleanUp(IMustBeClosed element) {
		synchronized (cleanUp) {
			cleanUp.add(element);
		}
	}

	@Override
	public void removeElementToCleanUp(IMustBeClosed element) {
		synchronized (cleanUp) {
			cleanUp.remove(element);
		}
	}

	@Override
	public void close() {
		closed = true;
		List<IMustBeClosed> toClose;
		synchronized (cleanUp) {
			toClose = new ArrayList<IMustBeClosed>(cleanUp);
			cleanUp.clear();
		}
		for (IMustBeClosed element : toClose)
			element.close();
	}

	@Override
	public IStyledElementFactory<Component> getOglmlElementFactory() {
		return parent != null ? parent.getOglmlElementFactory() : DefaultElementFactory.getDefault();
	}

	@Override
	public ControlFormatter getControlFormatter() {
		return parent != null ? parent.getControlFormatter() : StyleFormatter.INSTANCE;
	}

	@Override
	public void rebuild(Component component, RebuildEvent event) {
		if (parent != null)
			parent.rebuild(component, event);
	}

	@Override
	public void rebuild(Component[] components, RebuildEvent event) {
		if (parent != null)
			parent.rebuild(components, event);
	}

	@Override
	public void runInUIThread(Runnable runnable, boolean wait) {
		PanelContext.runInSwingThread(runnable, wait);
	}
}
