/*
 * Tests the installation screen's handling of feeder slots, reaching its view and data objects
 * through reflection. It covers teaching, moving to, updating and deleting the above-shaker and
 * out-of-view positions. It also covers the dashboard row's toggle and clear buttons, expert mode
 * reaching the start production node, the edit button's online check, and the debug and trigger
 * check boxes as they appear in the installation script. Most tests open slot 0's settings card
 * with an address on a free port, so no feeder answers. Each test ends by clearing slot 0 and
 * turning expert mode off.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

import com.ur.urcap.api.domain.variable.Variable;

import standin.host.ProgramTree;
import standin.host.Values;

/** The installation screen's feeder management: taught positions, dashboard rows and options. */
public class InstallationIT extends HostFixture {

	/**
	 * The above-shaker pose. It is taught first and later compared exactly against the pose the
	 * robot is moved to.
	 */
	private static final double[] ABOVE = {0.3, -0.2, 0.25, 0, 3.14, 0};

	@After
	public void clearSlot() throws Exception {
		clear(0);
		call(installation(), "setExpertMode", false);
	}

	/** The slot's settings card opened from the dashboard, with an address entered. */
	private Object view() throws Exception {
		Object view = field(installation(), "view");
		call(view, "setFeederIndex", 0);
		// A port with no listener, so entering the address never connects a real feeder.
		enterAddress(0, "127.0.0.1", freePort());
		return view;
	}

	private JPanel row(int slot) throws Exception {
		// Builds a fresh dashboard row for the slot on each call, so its buttons act on the slot's
		// current data.
		return (JPanel) call(field(installation(), "view"), "createFeederPanel", slot, installation());
	}

	@Test
	public void teachingMovingUpdatingAndDeletingTheFeedersPositions() throws Exception {
		view();
		Object data = feederData(0);
		// A slot counts as complete only once both positions are taught.
		assertFalse((Boolean) call(data, "isComplete"));
		teach("createASFeature", 0, ABOVE);
		teach("createOOVFeature", 0, 0.1, -0.4, 0.35, 0, 3.14, 0);
		assertTrue((Boolean) call(data, "isComplete"));
		List<String> variables = new ArrayList<String>();
		for (Variable variable : host.variableModel.getAll()) {
			variables.add(variable.getDisplayName());
		}
		// Each taught position adds a variable whose display name ends in the slot index, here 0.
		assertTrue(variables.toString(), variables.contains("FFXAboveShaker0") && variables.contains("FFXOutOfView0"));

		// The robot pose is zeroed first, so an exact match afterwards proves that the move
		// happened.
		host.robotPose = new double[6];
		call(installation(), "moveRobotToASFeaturePose", 0);
		assertArrayEquals(ABOVE, host.robotPose, 0);

		teach("updateASFeature", 0, 0.31, -0.2, 0.25, 0, 3.14, 0);
		// Poses are compared through toString, because the host stores its own pose value type.
		assertEquals(new Values.PoseValue(0.31, -0.2, 0.25, 0, 3.14, 0).toString(), host.features.get("FFXAboveShakerKey0").getPose().toString());

		call(installation(), "deleteASFeature", 0);
		assertFalse(host.features.containsKey("FFXAboveShakerKey0"));
		// Deleting the above-shaker feature removes it from the host, drops its joint positions,
		// and makes the slot incomplete again.
		assertNull(call(data, "getASJointPositions"));
		assertFalse((Boolean) call(data, "isComplete"));
	}

	@Test
	public void theDashboardRowsDeleteAndActivateAndExpertModeUnlocksSelectors() throws Exception {
		Object view = view();
		((JCheckBox) field(view, "debugCheckBox")).setSelected(true);
		teach("createASFeature", 0, ABOVE);
		teach("createOOVFeature", 0, 0.1, -0.4, 0.35, 0, 3.14, 0);
		Object data = feederData(0);

		boolean active = (Boolean) call(data, "isActive");
		// The row's only toggle button is the active switch, so one click flips whatever state the
		// slot had.
		find(row(0), JToggleButton.class, null).doClick();
		assertEquals(!active, call(data, "isActive"));

		call(data, "setActive", true);
		ProgramTree.Node production = open("FFXProduction");
		call(contribution(production), "setSelectedFeederIndex", 0);
		host.select(production);
		Object start = contribution(below(production, "FFXStartProduction").get(0));
		// The start production node's feeder selector stays locked until expert mode is switched
		// on from the logo bar's toggle.
		assertFalse((Boolean) call(start, "getFeederSelectorMode"));
		JPanel logoBar = (JPanel) call(view, "createLogoPanel", false);
		find(logoBar, JToggleButton.class, null).doClick();
		assertTrue((Boolean) call(installation(), "isExpertMode"));
		assertTrue((Boolean) call(start, "getFeederSelectorMode"));

		// The row's second button clears the slot. Afterwards the IP is empty, the port is back to
		// 8082, debug is off (it was checked above), the slot is inactive, and its features are
		// gone from the host.
		all(row(0), JButton.class, null).get(1).doClick();
		assertEquals("", call(data, "getFlexfeederIp"));
		assertEquals(8082, call(data, "getFlexfeederPort"));
		assertFalse((Boolean) call(data, "isDebugEnabled"));
		assertFalse("an empty slot is not left active", (Boolean) call(data, "isActive"));
		assertFalse((Boolean) call(data, "featuresCreated"));
		assertTrue(host.features.isEmpty());
		assertFalse((Boolean) call(data, "isEditable"));
	}

	@Test
	public void theEditButtonsOnlineCheckLeavesNoThreadBehind() throws Exception {
		// Snapshot of the threads alive before the click. Threads named with the "pool-" prefix
		// that Executors gives by default, and that appear after this, must all finish within the
		// wait.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		all(row(0), JButton.class, null).get(0).doClick();
		waitFor("the check's thread to end", new Check() {
			public boolean holds() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void theDebugAndTriggerOptionsReachTheInstallationScript() throws Exception {
		Object view = view();
		call(feederData(0), "setActive", true);
		String id = threadID(0);
		ProgramTree.Script script = new ProgramTree.Script();
		// The installation script is written with a null writer argument, then read back as text.
		host.installation.generateScript(script.writer(null));
		// Both options default to False. After the check boxes are ticked, a fresh script must
		// write True for each.
		assertEquals("False", assigned(script.toString(), "ffx_debug_logging_" + id));
		assertEquals("False", assigned(script.toString(), "ffx_p_debug_trigger_" + id));

		((JCheckBox) field(view, "debugCheckBox")).setSelected(true);
		((JCheckBox) field(view, "triggerCheckBox")).setSelected(true);
		script = new ProgramTree.Script();
		host.installation.generateScript(script.writer(null));
		assertEquals("True", assigned(script.toString(), "ffx_debug_logging_" + id));
		assertEquals("True", assigned(script.toString(), "ffx_p_debug_trigger_" + id));
	}
}
