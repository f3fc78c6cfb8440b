/*
 * Registers the calibration positions node: it gives a fixed ID and title, stops the node from
 * taking children or being inserted by the user, and builds an empty view plus the contribution
 * that receives that view together with the model.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class FFXCalibrationPositionsProgramNodeService implements SwingProgramNodeService<FFXCalibrationPositionsProgramNodeContribution, FFXCalibrationPositionsProgramNodeView> {

	
	@Override
	public String getId() {
		// Fixed identifier that names this node type; the title below is separate.
		return "FFXCalibrationPositions";
	}
	
	@Override
    public void configureContribution(ContributionConfiguration configuration) {
        // No child nodes are allowed, and the node cannot be added from the insert menu.
        configuration.setChildrenAllowed(false);
        configuration.setUserInsertable(false);
    }
	
	@Override
	public String getTitle(Locale locale) {
		return "FFX calibration positions";
	}

	@Override
	public FFXCalibrationPositionsProgramNodeView createView(ViewAPIProvider apiProvider) {
		return new FFXCalibrationPositionsProgramNodeView();
	}

	@Override
	public FFXCalibrationPositionsProgramNodeContribution createNode(ProgramAPIProvider apiProvider, FFXCalibrationPositionsProgramNodeView view, DataModel model, CreationContext context) {
		return new FFXCalibrationPositionsProgramNodeContribution(apiProvider, view, model, context);
	}

}
