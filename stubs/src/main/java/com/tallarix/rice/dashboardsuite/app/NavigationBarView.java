/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.ITreeRootService;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;

/**
 * The program's navigation bar: the product tree ({@link ITreeRootService}). Double-click opens an
 * object's editor; a product is dragged as its identifier; "Add File..." adds a file through the navigator's add command; the context menu
 * takes plug-in contributions for the selected objects.
 */
public class NavigationBarView extends ViewPart {
	private TreeViewer viewer;
	private LocalResourceManager images;
	private final List<TreeParent> watched = new ArrayList<TreeParent>();
	private final PropertyChangeListener treeChanged = e -> {
		if (viewer != null && !viewer.getControl().isDisposed())
			viewer.getControl().getDisplay().asyncExec(() -> {
				if (!viewer.getControl().isDisposed())
					viewer.refresh();
			});
	};

	@Override
	public void createPartControl(Composite parent) {
		images = new LocalResourceManager(JFaceResources.getResources(), parent);
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				for (Object root : (Object[]) input)
					watch(root);
				return (Object[]) input;
			}

			@Override
			public Object[] getChildren(Object element) {
				if (!(element instanceof TreeParent))
					return new Object[0];
				TreeParent p = (TreeParent) element;
				List<TreeObject> visible = new ArrayList<TreeObject>();
				for (TreeObject child : p.getChildren())
					if (!child.isHidden()) {
						visible.add(child);
						watch(child);
					}
				return visible.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof TreeObject ? ((TreeObject) element).getParent() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof TreeParent && ((TreeParent) element).hasVisibleChildren();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof TreeObject ? ((TreeObject) element).getDisplayName() : String.valueOf(element);
			}

			@Override
			public Image getImage(Object element) {
				ImageDescriptor desc = element instanceof IImageDescriptorProvider
						? ((IImageDescriptorProvider) element).getImageDescriptor(16) : null;
				return desc == null ? null : images.create(desc);
			}
		});
		viewer.setInput(roots());
		viewer.expandToLevel(2);
		viewer.addDoubleClickListener(e -> openEditor(((IStructuredSelection) e.getSelection()).getFirstElement()));

		// A product is dragged as its primary identifier (text), e.g. onto a panel in edit mode.
		viewer.addDragSupport(DND.DROP_COPY, new Transfer[] { TextTransfer.getInstance() }, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				event.doit = identifier() != null;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = identifier();
			}

			private String identifier() {
				IIdentifiableObject object = Adapters.adapt(viewer.getStructuredSelection().getFirstElement(), IIdentifiableObject.class);
				return object == null ? null : object.getPrimaryIdentifier();
			}
		});

		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);

		getViewSite().getActionBars().getToolBarManager().add(new Action("Add File...") {
			@Override
			public void run() {
				addFile();
			}
		});
	}

	/** Refreshes the tree when the children of a shown tree parent change. */
	private void watch(Object element) {
		if (element instanceof TreeParent && !watched.contains(element)) {
			watched.add((TreeParent) element);
			((TreeParent) element).addPropertyChangeListener(treeChanged);
		}
	}

	private static Object[] roots() {
		ServiceReference<ITreeRootService> ref = Activator.getBundleContext().getServiceReference(ITreeRootService.class);
		if (ref == null)
			return new Object[0];
		return Activator.getBundleContext().getService(ref).getCurrentRoots();
	}

	private void openEditor(Object element) {
		IEditableObject editable = Adapters.adapt(element, IEditableObject.class);
		if (editable == null || !editable.isEditorEnabled())
			return;
		try {
			getSite().getPage().openEditor(editable.getEditorInput(), editable.getEditorID());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/** Asks for a file and adds it to the tree with the command AddToNavigatorHandler handles. */
	private void addFile() {
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
		String path = dialog.open();
		if (path == null)
			return;
		ICommandService commands = getSite().getService(ICommandService.class);
		IHandlerService handlers = getSite().getService(IHandlerService.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put(AddToNavigatorHandler.FILE_PARAMETER, path);
		try {
			handlers.executeCommand(ParameterizedCommand.generateCommand(
					commands.getCommand(AddToNavigatorHandler.COMMAND_ID), params), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		for (TreeParent p : watched)
			p.removePropertyChangeListener(treeChanged);
		watched.clear();
		super.dispose();
	}
}
