/*
 * Adds and removes products in the shared product tree for connection settings. When the settings
 * hold at most two names, an address and optional port are turned into full settings by a blocking
 * manual attribute lookup. If the settings name a node-id already in the identifiable-object
 * registry, adding reports success without inserting. Both add and removal go through the tree
 * manager of the activator's default instance.
 */
package com.tallarix.rice.graphnav.riceSystem;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.manual.ManualAttributeLookup;
import com.tallarix.common.oglml.system.ISystem;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.graphnav.GNActivator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RiceSystem implements ISystem {

	public RiceSystem() {
	}

	public boolean addConnToTree(ConnectionSettings conn) {
		ProductTreeManager prodtree = GNActivator.getDefault().getProductTreeManager();

		// Two or fewer names are treated as bare address input; for example, address "host" with
		// port "80" becomes "host:80" before the lookup.
		if (conn.getAllSettingNames().size()<=2) {
			if (!conn.hasSetting("address"))
				throw new IllegalArgumentException("Could not create setting without an address");
			String ipaddress = conn.getSetting("address");
			if (conn.hasSetting("port"))
				ipaddress = conn.getSetting("address") + ":" + conn.getSetting("port");
			ConnectionSettings newconn = initFromIP(ipaddress);
			if (newconn==null)
				//couldn't set up connection from IP
				return false;
			conn = newconn;
		}
		
		//check if a product exists with the node-id we're going to use!
		if (conn.hasSetting("node-id")) {
			String findID = conn.getSetting("node-id");
			IIdentifiableObject found = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(findID);
			// Returning here skips addProduct, so a second add for the same node-id inserts
			// nothing yet still reports true.
			if (found!=null)
				//product by that name exists!
				return true;
		}
		
		TreeObject retprod = prodtree.addProduct(conn, true);
		
		if (retprod!=null)
			return true;
		return false;
	}
	

	private ConnectionSettings initFromIP(String ipText) {
		ConnectionSettings settings = null;
		Future<ConnectionSettings> future = ManualAttributeLookup.getDefault()
				.getConnectionSettings(ipText);
		try {
			// Blocks until the lookup finishes; on interrupt or lookup failure, settings stays
			// null and the caller returns false.
			settings = future.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			// The caller's interrupt is kept for it to see.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
		}
		return settings;
	}
	
	private void outputSettings(ConnectionSettings settings) {
		for (String key : settings.getAllSettingNames())
			System.out.println(key + ":" + settings.getSetting(key));
	}

	public boolean removeConnFromTree(String primaryID) {
		ProductTreeManager prodtree = GNActivator.getDefault().getProductTreeManager();
		return prodtree.removeProduct(primaryID);
	}

}
