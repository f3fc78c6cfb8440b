/*
 * Registers the generic program node type "FFXProgramNode", whose behaviour comes from the id
 * stored in each node's contribution. createView builds the view, and the framework passes it to
 * createNode together with the API provider, data model and creation context. Unlike the
 * start-production service, this one does not call setUserInsertable.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class FFXProgramNodeService implements SwingProgramNodeService<FFXProgramNodeContribution, FFXProgramNodeView> {

	@Override
	public String getId() {
		// Saved programs find this node type by this id, so renaming it orphans existing nodes.
		return "FFXProgramNode";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// These nodes cannot hold children, so the contribution's writeChildren call has nothing
		// to emit.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public String getTitle(Locale locale) {
		return "FFX program node";
	}

	@Override
	public FFXProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXProgramNodeView();
	}

	@Override
	public FFXProgramNodeContribution createNode(ProgramAPIProvider apiProvider, FFXProgramNodeView view, DataModel model, CreationContext context) {
		return new FFXProgramNodeContribution(apiProvider, view, model, context);
	}
}
