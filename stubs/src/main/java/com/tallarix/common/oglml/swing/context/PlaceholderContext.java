/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.swing.context;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;

/**
 * The context of a place in a panel that waits for an object (by its primary identifier) that is not
 * there yet. It has attributes and a clean-up list of its own and otherwise uses its parent; it is
 * closed with its parent. When the object turns up, {@link #doRebuild(Object)} builds the waiting
 * component (or the defining element) again in place.
 */
public class PlaceholderContext extends PanelContext {

	/** Put back what the defining element needs (its data source) before it is built again. */
	public interface RestoreDataSourceAction {
		void restoreDataSource(PlaceholderContext context);
	}

	private final String primaryIdentifier;
	private final Element definingElement;
	private final RestoreDataSourceAction restoreAction;

	public PlaceholderContext(IStyledElementContext<Component> parent, String primaryIdentifier,
			Element definingElement, RestoreDataSourceAction restoreAction) {
		super(parent, parent == null ? null : (Component) parent.getAttribute(PANEL_ATTRIBUTE));
		this.primaryIdentifier = primaryIdentifier;
		this.definingElement = definingElement;
		this.restoreAction = restoreAction;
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
		IStyledElementContext<Component> parent = getParent();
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
	public boolean isClosed() {
		return super.isClosed() || (getParent() != null && getParent().isClosed());
	}

	@Override
	public IStyledElementFactory<Component> getOglmlElementFactory() {
		return getParent() != null ? getParent().getOglmlElementFactory() : super.getOglmlElementFactory();
	}

	@Override
	public ControlFormatter getControlFormatter() {
		return getParent() != null ? getParent().getControlFormatter() : super.getControlFormatter();
	}

	@Override
	public void rebuild(Component component, RebuildEvent event) {
		if (getParent() != null)
			getParent().rebuild(component, event);
	}

	@Override
	public void rebuild(Component[] components, RebuildEvent event) {
		if (getParent() != null)
			getParent().rebuild(components, event);
	}
}
