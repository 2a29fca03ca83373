/*
 * Turns a licensed markup element into Swing components. When a featureid attribute is present,
 * its digits are checked out through the license data manager from DashBoardLicenseUtils. If that
 * checkout is refused, a descriptor is registered and a key install panel is returned in place of
 * the content. Otherwise the first renderable non-descriptor child is built through the context's
 * element factory and wrapped in a panel. Each returned panel gets a
 * SimpleContainerSelectionAcceptor tied to the element.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.graphnav.elementfactories.SimpleContainerSelectionAcceptor;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.ILicenseDataManager;
import com.tallarix.keys.core.controller.ILicenseDescriptorManager;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.ui.KeyInstallPanel;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.keys.rice.DashBoardLicenseUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicensedComponentElementFactory implements IStyledElementFactory<Component> {
    public static final String TAG_NAME = "licensed";
    
    @Override
    public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
        boolean licensed = true;
        
        if(element.hasAttribute("featureid")) {
            String featureID = StringFixerRegistry.getSingleton().fixID(element.getAttribute("featureid"), context);
            if(featureID != null) {
                // Every run of non-digits is removed, so an id such as "feat-12-7" becomes "127"
                // before it is parsed as a long.
                featureID = featureID.replaceAll("\\D*", "");
                // licensed is cleared before the manager lookups, so a missing LicenseUtils or
                // data manager yields an empty result rather than the child content.
                licensed = false;
                LicenseUtils licenses = DashBoardLicenseUtils.getDefault();
                if(licenses != null) {
                    ILicenseDataManager ldm = licenses.getLicenseDataManager();
                    if(ldm != null) {
                        long featLong = Long.parseLong(featureID);
                        try {
                            RKResponse rs = ldm.checkout(featLong, false);
                            licensed = rs.booleanValue();
                            if(!licensed) {
                                ILicenseDescriptorManager desc = licenses.getLicenseDescriptorManager();
                                if(desc != null) {
                                    // The three parts of the split feature id are paired in the
                                    // descriptor with the company, product and feature names taken
                                    // below.
                                    int[] splitFeature = RKUtils.splitFullFeatureID(featLong);
                                    // Each name falls back to a default when its attribute is
                                    // absent; the feature name defaults to the third id part as
                                    // text.
                                    String company = element.hasAttribute("company") ? StringFixerRegistry.getSingleton().fixID(element.getAttribute("company"), context) : "Northwind Media";
                                    String product = element.hasAttribute("product") ? StringFixerRegistry.getSingleton().fixID(element.getAttribute("product"), context) : "DashBoard CustomPanels";
                                    String feature = element.hasAttribute("feature") ? StringFixerRegistry.getSingleton().fixID(element.getAttribute("feature"), context) : String.valueOf(splitFeature[2]);
                                    // The flag array has length 2 to the power 3, which is 8, with
                                    // every entry false.
                                    LicenseDescriptor ld = new LicenseDescriptor(splitFeature[0], company, splitFeature[1], product, splitFeature[2], feature, StringFixerRegistry.getSingleton().fixID(element.getAttribute("description"), context), 0D, new Date(), new boolean[(int)Math.pow(2, 3)]);
                                    desc.installDescriptor(ld);
                                }
                                KeyInstallPanel kp = new KeyInstallPanel(licenses, featLong);
                                kp.refreshData();
                                // The acceptor is built for its effect on the panel; the instance
                                // is not kept.
                                new SimpleContainerSelectionAcceptor(kp, element, false, false);
                                return new Component[] {kp};
                            }
                        }catch(RKException e) {
                            throw new OGLMLException("Unable to load licensed section", e);
                        }
                    }
                }
            }
            
        }
        // Reached with licensed true when there is no featureid, when fixID returns null, or when
        // checkout succeeds.
        if(licensed) {
            NodeList nl = element.getChildNodes();
            for(int i = 0;i < nl.getLength();i++) {
                Node n = nl.item(i);
                if(n instanceof Element) {
                    Element child = (Element)n;
                    // Descriptor children are skipped; only the first other child that yields at
                    // least one component is used, and only its first component.
                    if(!child.getTagName().equals("descriptor")) {
                        Component[] cs = context.getOglmlElementFactory().getStyledElement(child, context);
                        if(cs != null && cs.length > 0) {
                            //Wrap the first child component in a JPanel
                            JPanel jp = new JPanel(new BorderLayout());
                            jp.add(cs[0], BorderLayout.CENTER);
                            new SimpleContainerSelectionAcceptor(jp, element, false, false);
                            return new Component[] {jp};
                        }
                        
                    }
                }
            }
        }
        // Empty when licensing could not be checked or no child produced a component.
        return new Component[0];
    }

}
