/*
 * Tests the production node, the start production node inside the tree it inserts, and the robot's
 * part requests against the feeder. Before each test, slot 0 is configured against a fresh feeder
 * process, and a production node is opened for feeder 0. The define helper then chooses a job,
 * teaches the pick pose and sets the approach height, which makes the node defined. Scripts are
 * read back by variable name with the slot's id as suffix. The feeder is stopped and slot 0
 * cleared after each test.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.Pose;

import standin.host.ProgramTree;
import standin.host.Values;

/** The production run: the FFX production node, its start production node, and the robot's side. */
public class ProductionIT extends HostFixture {

	/**
	 * The taught pick pose. The robot test expects every part pose to be this pose with only x and
	 * y shifted.
	 */
	private static final double[] PICK = {0.3, -0.2, 0.02, 0, 3.14, 0};

	private Feeder feeder;
	private String id;
	private ProgramTree.Node production;

	@Before
	public void insertProduction() throws Exception {
		feeder = new Feeder();
		configure(0, feeder);
		id = threadID(0);
		production = open("FFXProduction");
		call(contribution(production), "setSelectedFeederIndex", 0);
		host.select(production);
	}

	@After
	public void stopFeeder() throws Exception {
		feeder.close();
		clear(0);
	}

	/** The user picks a job from the list, teaches the pick pose and sets the approach height. */
	private void define(String job, boolean requestAll) throws Exception {
		Object contribution = contribution(production);
		call(contribution, "setSelectedJob", job);
		// The last selected job is set along with the selected one.
		call(contribution, "setLastSelectedJob", job);
		call(contribution, "setRequestAllEnabled", requestAll);
		// The height is given in millimetres and written to the script as 0.02 metres.
		call(contribution, "setPartPoseAboveHeight", 20.0);
		// Raises a position request, which confirmPosition answers with PICK.
		call(contribution, "selectPickPose");
		confirmPosition(PICK);
	}

	private Object actionNode(String id) throws Exception {
		// Finds a program node below the production node by its node id, and fails the test if
		// none matches.
		for (ProgramTree.Node node : below(production, "FFXProgramNode")) {
			if (id.equals(call(contribution(node), "getNodeId"))) {
				return contribution(node);
			}
		}
		throw new AssertionError("no " + id + " node");
	}

	@Test
	public void openingInsertsTheTreeOnceAndTheNodeWritesSettingsTemplateChildren() throws Exception {
		host.select(production);
		assertEquals(1, below(production, "FFXStartProduction").size());
		// The inserted tree's children, in order: index 1 initialises variables, index 2 requests
		// a part, and index 3 is the endless production loop.
		assertEquals("Folder: Init runtime variables", production.children.get(1).node.toString());
		assertEquals("Request part", call(contribution(production.children.get(2)), "getNodeId"));
		assertEquals("Loop: True", production.children.get(3).node.toString());
		Object completed = actionNode("Request completed");
		// The action nodes come preset with the variable names the loop uses.
		assertEquals("request_done", call(completed, "getRequestDoneVariable"));
		assertEquals("request_result", call(completed, "getRequestResultVariable"));
		Object partPose = actionNode("Get part pose");
		assertEquals("part_index", call(partPose, "getPartIndexVariable"));
		assertEquals("part_pose", call(partPose, "getPartPoseVariable"));
		assertEquals("part_pose_above", call(partPose, "getPartPoseAboveVariable"));

		assertFalse((Boolean) call(contribution(production), "isDefined"));
		define("bolts", true);
		assertTrue((Boolean) call(contribution(production), "isDefined"));
		String script = script(production);
		// The node's script opens with exactly these four assignments, in this order: job, pick
		// pose, request-all flag as True, and the 20 mm height as 0.02.
		assertTrue(script, script.startsWith("ffx_p_job_name_" + id + " = \"bolts\"\nffx_p_pick_base_" + id + " = " + new Values.PoseValue(PICK)
				+ "\nffx_request_all_" + id + " = True\nffx_p_above_height_m_" + id + " = 0.02\n"));
		// The job is sent to the daemon before the start production child assigns the trigger
		// mode.
		assertTrue(script.indexOf(".ffx_set_job(") < script.indexOf("ffx_p_trigger_mode_" + id + " = "));
		assertFalse(script.contains("<id>"));
	}

	@Test
	public void thePickPoseThatAnUndoRestoresDefinesTheNodeAgain() throws Exception {
		define("bolts", true);
		Object contribution = contribution(production);
		DataModel model = (DataModel) field(contribution, "dataModel");
		// Keeps the stored pick pose. Deleting it makes the node undefined, and writing it back
		// into the data model, as an undo would, must define the node again.
		Pose pick = model.get("pick_pose", (Pose) null);
		call(contribution, "deleteRobotPickPose");
		assertFalse((Boolean) call(contribution, "isDefined"));
		model.set("pick_pose", pick);
		assertTrue((Boolean) call(contribution, "isDefined"));
		// Zeroing the robot pose first makes the exact match after the move meaningful.
		host.robotPose = new double[6];
		call(contribution, "moveRobotToPickPose");
		assertArrayEquals(PICK, host.robotPose, 0);
	}

	@Test
	public void theStartProductionNodeWritesEachTriggerMode() throws Exception {
		Object start = contribution(below(production, "FFXStartProduction").get(0));
		String script = script(below(production, "FFXStartProduction").get(0));
		// With the default trigger mode 0, the trigger pose is slot 0's out-of-view variable.
		assertEquals("0", assigned(script, "ffx_p_trigger_mode_" + id));
		assertEquals("FFXOutOfView0", assigned(script, "ffx_p_trigger_pose_" + id));
		assertTrue(script.contains("feeder index 0"));

		call(start, "setTriggerMode", 1);
		call(start, "selectTriggerPose");
		confirmPosition(PICK);
		call(start, "setTriggerDistance", 35.0);
		script = script(below(production, "FFXStartProduction").get(0));
		assertEquals(new Values.PoseValue(PICK).toString(), assigned(script, "ffx_p_trigger_pose_" + id));
		// 35.0 mm becomes 0.03500 m.
		assertEquals("0.03500", assigned(script, "ffx_p_dist_delta_" + id));
		// In trigger mode 1, the trigger selection is written as 0.
		assertEquals("0", assigned(script, "ffx_p_trigger_select_" + id));

		call(start, "setTriggerMode", 2);
		call(start, "setSelectedTriggerMode", "XY");
		call(start, "setSelectedCompareMode", "X greater AND Y smaller than trigger pose");
		call(feederData(0), "setTwoLayerEnabled", true);
		script = script(below(production, "FFXStartProduction").get(0));
		// In mode 2, the chosen "XY" selection and compare mode are each written as 2.
		assertEquals("2", assigned(script, "ffx_p_trigger_select_" + id));
		assertEquals("2", assigned(script, "ffx_p_trigger_compare_" + id));
		// With two layers enabled, a layer selection is written. Two layers are disabled again
		// afterwards so the setting does not carry into later tests.
		assertEquals("0", assigned(script, "ffx_part_layer_selection_" + id));
		call(feederData(0), "setTwoLayerEnabled", false);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theRobotGetsEachPartAtThePickPoseMovedByItsOffset() throws Exception {
		define("bolts", true);
		String script = script(production);
		assertEquals(true, rpc(0, "ffx_connect", "127.0.0.1", feeder.port));
		Map<String, Double> pick = pose(assigned(script, "ffx_p_pick_base_" + id));
		assertEquals(true, rpc(0, "ffx_set_job", "bolts", pick, true));
		assertEquals(true, rpc(0, "ffx_start_production"));
		// Feeder index 0 is requested; the feeder's data for "bolts" gives three parts.
		int count = (Integer) rpc(0, "ffx_request_parts", 0);
		assertEquals(3, count);
		// Each part's offset from the pick pose, as x and y. For example, part 0 is at x 0.3 +
		// 0.010 = 0.31 and y -0.2 + 0.020 = -0.18, while z stays at 0.02.
		double[][] offsets = {{0.010, 0.020}, {-0.015, 0.005}, {0.030, -0.010}};
		for (int part = 0; part < count; part++) {
			Map<String, Object> pose = (Map<String, Object>) rpc(0, "ffx_get_part_pose", part);
			assertEquals(PICK[0] + offsets[part][0], (Double) pose.get("x"), 1e-9);
			assertEquals(PICK[1] + offsets[part][1], (Double) pose.get("y"), 1e-9);
			assertEquals(PICK[2], (Double) pose.get("z"), 1e-9);
		}
		assertEquals(true, rpc(0, "ffx_shaker_cleared"));

		assertEquals(true, rpc(0, "ffx_set_job", "empty", pick, true));
		// The "empty" job finds nothing, so the request returns a count of 0.
		assertEquals("a job that finds nothing completes with result False", 0, rpc(0, "ffx_request_parts", 0));
	}
}
