/*
 * Registers the program node type "FFXStartProduction" for PolyScope. The service fixes the type's
 * id, title and structural rules and builds one view and one contribution per node instance. The
 * framework calls createView to get the view and passes it into createNode, which hands the API
 * provider, view, data model and creation context straight to the contribution's constructor.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class FFXPActionStartProductionProgramNodeService implements SwingProgramNodeService<FFXPActionStartProductionProgramNodeContribution, FFXPActionStartProductionProgramNodeView> {

	@Override
	public String getId() {
		// PolyScope uses this id to match saved nodes to this service, so changing it stops
		// existing programs from loading these nodes.
		return "FFXStartProduction";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// The node cannot hold child nodes.
		configuration.setChildrenAllowed(false);
		// Hides the node from the user's insert list, so a node of this type only appears when
		// code adds it to the program tree.
		configuration.setUserInsertable(false);
	}

	@Override
	public String getTitle(Locale locale) {
		return "FFX start production";
	}

	@Override
	public FFXPActionStartProductionProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXPActionStartProductionProgramNodeView();
	}

	@Override
	public FFXPActionStartProductionProgramNodeContribution createNode(ProgramAPIProvider apiProvider, FFXPActionStartProductionProgramNodeView view, DataModel model, CreationContext context) {
		return new FFXPActionStartProductionProgramNodeContribution(apiProvider, view, model, context);
	}
}
