package com.tallarix.rice.graphnav.context;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.swing.context.PlaceholderContext;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.ISimpleContext;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectRegistryListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectEvent;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

public class IdentifiableObjectPlaceholderContext extends PlaceholderContext {
	public static class WaiterPanel extends JPanel implements IEmbeddedEditorProviderSwing {
		private static final long serialVersionUID = -6597178214244829551L;
		private WaiterObject waiter = null;
		public WaiterPanel(IStyledElementContext<Component> ctx, IdentifiableObjectRegistry registry, 
				String primaryIdentifier) {
			// The panel is stored in the context's local scope under "PlaceholderPanel" before the
			// waiter exists, so it is already there if the waiter rebuilds at once.
			ctx.putAttribute(ISimpleContext.AttributeScope.SCOPE_LOCAL, 
					"PlaceholderPanel", 
					this);
			setOpaque(true);
			setBackground(Color.BLACK);
			setForeground(Color.WHITE);
			setLayout(new BorderLayout());
			JLabel label = new JLabel("<html><center><strong>Waiting to locate:</strong><br/>" +
					primaryIdentifier +
					"</center></html>");
			label.setForeground(getForeground());
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.TOP);
			add(label, BorderLayout.CENTER);
			// Created last, so a rebuild that fires inside the WaiterObject constructor, because
			// the object is already registered, finds the panel fully built.
			waiter = new WaiterObject(ctx, registry, primaryIdentifier, this);
		}
		@Override
		public Component[] createContents(Element memento) {
			// The memento is ignored; the embedded editor is always just this panel.
			return new Component[] { this };
		}
	}
	public IdentifiableObjectPlaceholderContext(IStyledElementContext parentContext, 
			String primaryIdentifier, Element definingElement, RestoreDataSourceAction dataSourceAction) {
		super(parentContext, primaryIdentifier, definingElement, dataSourceAction);
	}
	public JComponent createPlaceholderPanel(IStyledElementContext ctx, String primaryIdentifier) {
		return new WaiterPanel(
				ctx, 
				IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry(), 
				primaryIdentifier);
	}
	/**
	 * The WaiterObject is not kept here; its constructor registers it for clean-up with this
	 * context, and the context itself is the component passed to doRebuild.
	 */
	public void headlessWait() {
		new WaiterObject(this, IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry(), 
				getPrimaryIdentifier(), this);
	}
	public static class WaiterObject implements IMustBeClosed, IIdentifiableObjectRegistryListener {
		public WaiterObject(IStyledElementContext ctx, IdentifiableObjectRegistry registry, 
				String primaryIdentifier) {
			// With no rebuild component, doRebuild later receives null.
			this(ctx, registry, primaryIdentifier, null);
		}
		public WaiterObject(IStyledElementContext ctx, IdentifiableObjectRegistry registry, 
				String primaryIdentifier, Object rebuildComponent) {
			super();
			this.rebuildComponent = rebuildComponent;
			this.ctx = ctx;
			this.registry = registry;
			this.primaryIdentifier = primaryIdentifier;
			// Clean-up is registered before the early return, so close still runs for a waiter
			// that never started listening.
			ctx.addElementToCleanUp(this);
			// A null identifier or an already closed context leaves the waiter inert: it never
			// listens and never rebuilds.
			if (primaryIdentifier == null || ctx.isClosed()) {
				return;
			}
			// The listener is added before the lookup, so an object registered between the two
			// steps is still seen through the event.
			registry.addIdentifiableObjectRegistryListener(this);

			IIdentifiableObject obj = registry.findIdentifiableObject(primaryIdentifier);
			if (obj != null) {
				identifiableObjectAdded(obj);
			}
		}
		private IdentifiableObjectRegistry registry;
		private String primaryIdentifier;
		private ISimpleContext ctx;
		private boolean closed = false;
		private Object rebuildComponent;
		@Override
		public void identifiableObjectAdded(IIdentifiableObject object) {
			if (IdentifiableObjectRegistry.matchesIdentifier(primaryIdentifier, object)) {
				// Listening stops before the rebuild, so later additions or identifier changes
				// cannot trigger another one.
				registry.removeIdentifiableObjectRegistryListener(this);
				// For a context that is not a PlaceholderContext, a match only removes the
				// listener.
				if (ctx instanceof PlaceholderContext) {
					((PlaceholderContext)ctx).doRebuild(rebuildComponent);
				}
			}
		}
		@Override
		public void identifiableObjectClosed(IdentifiableObjectEvent e) {
		}
		@Override
		public void identifiersChanged(IdentifiableObjectEvent e) {
			// An identifier change is treated like a new addition, so an object renamed to match
			// primaryIdentifier also triggers the rebuild.
			identifiableObjectAdded(e.identifiableObject);			
		}
		@Override
		public void close() {
			// The closed flag makes repeated close calls harmless; only the first removes the
			// listener.
			if (closed) {
				return;
			}
			closed = true;
			registry.removeIdentifiableObjectRegistryListener(this);
		}
	}
}
