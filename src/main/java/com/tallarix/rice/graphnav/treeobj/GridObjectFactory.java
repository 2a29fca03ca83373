/*
 * Wraps each ConnectionSettings it receives in a new GridTreeObject for the tree.
 */
package com.tallarix.rice.graphnav.treeobj;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

public class GridObjectFactory implements ICSTreeObjectFactory {

	public TreeObject getTreeObject(ConnectionSettings cs) {
		return new GridTreeObject(cs);
	}

}
