/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

/** The {@link ITreeRootService} over a {@link ProductTreeManager}'s roots. */
public class TreeRootService implements ITreeRootService {
	private final ProductTreeManager manager;

	public TreeRootService(ProductTreeManager manager) {
		this.manager = manager;
	}

	@Override
	public TreeObject[] getCurrentRoots() {
		return manager.getRoots();
	}
}
