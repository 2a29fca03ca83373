/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.tags;

import java.util.ArrayList;
import java.util.List;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/** The tag editors used when an existing element is edited. The engine's own browser editor is built in. */
public class DefaultTagEditorRegistry {
	private static final DefaultTagEditorRegistry defaultRegistry = new DefaultTagEditorRegistry();
	static {
		defaultRegistry.registerEditorProvider(new BrowserTagEditor());
	}

	private final List<ITagEditorProvider> providers = new ArrayList<ITagEditorProvider>();

	public static DefaultTagEditorRegistry getDefault() {
		return defaultRegistry;
	}

	public synchronized void registerEditorProvider(ITagEditorProvider provider) {
		if (provider != null && !providers.contains(provider))
			providers.add(provider);
	}

	public synchronized void unregisterEditorProvider(ITagEditorProvider provider) {
		providers.remove(provider);
	}

	/** All providers, in the order they were registered (a copy). */
	public synchronized List<ITagEditorProvider> getEditorProviders() {
		return new ArrayList<ITagEditorProvider>(providers);
	}

	/** The providers whose canEdit accepts the editor's element, in registration order. */
	public List<ITagEditorProvider> getEditorProviders(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {
		List<ITagEditorProvider> result = new ArrayList<ITagEditorProvider>();
		for (ITagEditorProvider provider : getEditorProviders())
			if (provider.canEdit(editor, target, event))
				result.add(provider);
		return result;
	}
}
