/*
 * Checks that starting the plug-in bundle inside the host registers its services under their API
 * interfaces. Each program node service reference must come from the loaded bundle, and the ids
 * are collected to match the expected five. The installation node, daemon and toolbar services
 * must each have exactly one reference. host() is called first because it builds the shared host
 * on first use, and later lines read the host field directly.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

/** The host loads the plug-in: starting the bundle registers its eight services. */
public class BundleIT extends HostFixture {

	@Test
	public void startRegistersTheServicesUnderTheirInterfaces() throws Exception {
		BundleContext context = host().framework.getBundleContext();
		List<String> ids = new ArrayList<String>();
		for (ServiceReference<SwingProgramNodeService> reference : context.getServiceReferences(SwingProgramNodeService.class, null)) {
			assertEquals(host.bundle, reference.getBundle());
			ids.add(context.getService(reference).getId());
		}
		// The size is checked before the membership checks. A list of five that holds all five
		// distinct names therefore holds nothing else and no duplicate.
		assertEquals(5, ids.size());
		for (String id : new String[] {"FFXProgramNode", "FFXProduction", "FFXStartProduction", "FFXCalibration", "FFXCalibrationPositions"}) {
			assertTrue(id, ids.contains(id));
		}
		assertEquals(1, context.getServiceReferences(SwingInstallationNodeService.class, null).size());
		assertEquals(1, context.getServiceReferences(DaemonService.class, null).size());
		assertEquals(1, context.getServiceReferences(SwingToolbarService.class, null).size());
	}
}
