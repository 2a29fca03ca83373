/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.swing.context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.common.util.IMustBeClosed;

/**
 * The context of one panel (a GridPanel): its attributes (looked up here, then in the parent
 * context of an embedded panel), the things to close with it, and rebuilding elements in place.
 * It keeps the panel component under {@link #PANEL_ATTRIBUTE}. A child context is closed with its
 * parent.
 */
public class PanelContext implements IStyledElementContext<Component>, IMustBeClosed {
	/** Local attribute: the panel component this context builds into. */
	public static final String PANEL_ATTRIBUTE = "oglml.panel";
	/** Local attribute: the panel's IExitManager, if it has one. */
	public static final String EXIT_MANAGER_ATTRIBUTE = "oglml.exitManager";

	private final IStyledElementContext<Component> parent;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<IMustBeClosed> cleanUp = new ArrayList<IMustBeClosed>();
	private volatile boolean closed = false;

	public PanelContext(IStyledElementContext<Component> parent, Component panel) {
		this.parent = parent;
		attributes.put(PANEL_ATTRIBUTE, panel);
		if (parent != null)
			parent.addElementToCleanUp(this);
	}

	public IStyledElementContext<Component> getParent() {
		return parent;
	}

	@Override
	public Object getAttribute(String name) {
		synchronized (attributes) {
			if (attributes.containsKey(name))
				return attributes.get(name);
		}
		return parent == null ? null : parent.getAttribute(name);
	}

	/** SCOPE_GLOBAL puts the attribute in the outermost context; a null value removes it. */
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
		return closed;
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

	/** Closes everything registered for clean-up; the context stays open (used before a full rebuild). */
	public void closeElements() {
		List<IMustBeClosed> toClose;
		synchronized (cleanUp) {
			toClose = new ArrayList<IMustBeClosed>(cleanUp);
			cleanUp.clear();
		}
		for (IMustBeClosed element : toClose) {
			try {
				element.close();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes the registered elements and this context for good. */
	@Override
	public void close() {
		closed = true;
		closeElements();
		if (parent != null && !parent.isClosed())
			parent.removeElementToCleanUp(this);
	}

	@Override
	public IStyledElementFactory<Component> getOglmlElementFactory() {
		return DefaultElementFactory.getDefault();
	}

	@Override
	public ControlFormatter getControlFormatter() {
		return StyleFormatter.INSTANCE;
	}

	/** Builds one element through the factory; a failure gives a red label that says so. */
	public Component[] build(Element element) {
		try {
			return getOglmlElementFactory().getStyledElement(element, this);
		} catch (OGLMLException | RuntimeException e) {
			e.printStackTrace();
			JLabel label = new JLabel("Error building <" + element.getTagName() + ">: " + e.getMessage());
			label.setForeground(Color.RED);
			label.putClientProperty(DefaultElementFactory.ELEMENT_PROPERTY, element);
			return new Component[] { label };
		}
	}

	@Override
	public void rebuild(Component component, RebuildEvent event) {
		rebuild(new Component[] { component }, event);
	}

	/**
	 * Builds the element that built these components (their "XMLElement" client property) again and
	 * puts the new components where the old ones were, in the Swing thread.
	 */
	@Override
	public void rebuild(final Component[] components, RebuildEvent event) {
		if (closed || components == null || components.length == 0 || components[0] == null)
			return;
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				replace(components);
			}
		}, false);
	}

	/** Rebuilds, in place, every component of this panel that was built from the element. */
	public void rebuild(Element element, RebuildEvent event) {
		List<Component> found = new ArrayList<Component>();
		collect((Component) getAttribute(PANEL_ATTRIBUTE), element, found);
		for (Component c : found)
			rebuild(c, event);
	}

	private static void collect(Component c, Element element, List<Component> found) {
		if (c instanceof JComponent && ((JComponent) c).getClientProperty(DefaultElementFactory.ELEMENT_PROPERTY) == element) {
			found.add(c);
			return;
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, element, found);
	}

	private void replace(Component[] components) {
		Component first = components[0];
		Container container = first.getParent();
		Object element = first instanceof JComponent
				? ((JComponent) first).getClientProperty(DefaultElementFactory.ELEMENT_PROPERTY) : null;
		if (closed || container == null || !(element instanceof Element))
			return;
		LayoutManager layout = container.getLayout();
		Object constraints = layout instanceof BorderLayout ? ((BorderLayout) layout).getConstraints(first)
				: layout instanceof GridBagLayout ? ((GridBagLayout) layout).getConstraints(first) : null;
		int index = -1;
		for (int i = 0; i < container.getComponentCount(); i++)
			if (container.getComponent(i) == first)
				index = i;
		for (Component c : components)
			if (c != null && c.getParent() == container)
				container.remove(c);
		Component[] built = build((Element) element);
		if (built != null)
			for (Component c : built)
				if (c != null) {
					container.add(c, constraints, index < 0 ? -1 : index++);
				}
		container.revalidate();
		container.repaint();
	}

	/** Lays the panel out again after components were added to it outside a build. */
	public void refresh() {
		Object panel = getAttribute(PANEL_ATTRIBUTE);
		if (panel instanceof JComponent) {
			runInUIThread(new Runnable() {
				@Override
				public void run() {
					((JComponent) panel).revalidate();
					((JComponent) panel).repaint();
				}
			}, false);
		}
	}

	@Override
	public void runInUIThread(Runnable runnable, boolean wait) {
		runInSwingThread(runnable, wait);
	}

	/** Runs at once on the Swing event thread; otherwise invokeAndWait when wait, invokeLater if not. */
	public static void runInSwingThread(Runnable runnable, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else if (!wait) {
			SwingUtilities.invokeLater(runnable);
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
