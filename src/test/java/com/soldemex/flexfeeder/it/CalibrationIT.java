/*
 * Exercises the calibration node and its positions node from the user's screens through to the
 * daemon. Before each test, slot 0 is configured against a freshly started feeder process. A
 * calibration node is then opened with feeder 0 and job "cal", and the positions node the plug-in
 * placed below it is located. The tests teach corners by answering the position requests the
 * plug-in raises, read the generated script text, and replay the robot's daemon calls over
 * XML-RPC. After each test, the feeder process is stopped and slot 0 is cleared, so no test sees
 * another's slot.
 */
package com.soldemex.flexfeeder.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.host.ProgramTree;

/** The calibration run: the FFX calibration node, its positions node, and the robot's side. */
public class CalibrationIT extends HostFixture {

	/**
	 * Four corner poses with x, y, z first. Together they span x 0.2 to 0.4 and y -0.3 to -0.1,
	 * all at z 0.05. The robot test checks every proposed pose against exactly these bounds.
	 */
	private static final double[][] CORNERS = {
			{0.2, -0.3, 0.05, 0, 3.14, 0}, {0.4, -0.3, 0.05, 0, 3.14, 0}, {0.4, -0.1, 0.05, 0, 3.14, 0}, {0.2, -0.1, 0.05, 0, 3.14, 0}};

	private Feeder feeder;
	private String id;
	private ProgramTree.Node calibration;
	private ProgramTree.Node positions;

	@Before
	public void insertCalibration() throws Exception {
		feeder = new Feeder();
		configure(0, feeder);
		// Read after configure, because this id is the suffix of every slot-specific script
		// variable, such as ffx_calibration_p1_ followed by the id.
		id = threadID(0);
		calibration = open("FFXCalibration");
		call(contribution(calibration), "setSelectedFeederIndex", 0);
		call(contribution(calibration), "setCameraJob", "cal");
		// This is a second selection after open, made once feeder and job are set. The first test
		// relies on it to show that reselecting does not insert the template tree again.
		host.select(calibration);
		positions = below(calibration, "FFXCalibrationPositions").get(0);
	}

	@After
	public void stopFeeder() throws Exception {
		feeder.close();
		clear(0);
	}

	/** The user opens the positions node and teaches its four corners and the height. */
	private void teachCorners() throws Exception {
		host.select(positions);
		Object contribution = contribution(positions);
		// selectPose counts corners from 1, so corner n is answered with CORNERS[n - 1]. Each call
		// raises a position request that confirmPosition answers and then clears.
		for (int corner = 1; corner <= 4; corner++) {
			call(contribution, "selectPose", corner);
			confirmPosition(CORNERS[corner - 1]);
		}
		// The height is given in millimetres. The positions test reads it back from the script as
		// 0.02000 metres.
		call(contribution, "setApproachHeight", 20.0);
	}

	@Test
	public void openingInsertsTheTemplateTreeAndTheNodeWritesStartChildrenEnd() throws Exception {
		host.select(calibration);
		assertEquals("the tree is inserted once", 1, below(calibration, "FFXCalibrationPositions").size());
		assertEquals(3, below(calibration, "FFXProgramNode").size());
		// The third child of the inserted tree is the loop that repeats until the daemon reports
		// the calibration finished.
		assertTrue(calibration.children.get(2).node.toString().startsWith("Loop: not ffx_calibration_finished()"));
		teachCorners();
		assertTrue((Boolean) call(contribution(calibration), "isDefined"));

		String script = script(calibration);
		// The job name is written as a quoted string literal.
		assertEquals("\"cal\"", assigned(script, "ffx_c_cam_job_" + id));
		assertFalse(script.contains("<id>"));
		assertEquals(Arrays.asList("ffx_calib_finished", "ffx_calib_start", "ffx_get_last_error", "ffx_calib_next_pose",
				"ffx_calib_part_placed", "ffx_get_last_error", "ffx_calib_end"), daemonCalls(script, id));
		int start = script.indexOf("ffx_calib_start(");
		int children = script.indexOf("ffx_calibration_p1_" + id + " = ");
		int end = script.indexOf("ffx_calib_end()");
		// The children's lines, found by the first corner assignment, must lie between the start
		// and end calls.
		assertTrue(script, start < children && children < end);

		// With the feeder deactivated, the node writes only a warning popup in place of its
		// template.
		call(feederData(0), "setActive", false);
		assertTrue(script(calibration).startsWith("popup(\"flexfeeder not activated!"));
	}

	@Test
	public void aDeletedInactiveFeederShowsOnlyTheNoFeederWarning() throws Exception {
		// An inactive but configured feeder shows the inactive panel. Once the slot is cleared,
		// the no-feeder panel replaces it, and the inactive panel must be hidden again.
		call(feederData(0), "setActive", false);
		host.select(calibration);
		Object view = field(contribution(calibration), "view");
		assertTrue(((JPanel) field(view, "inactiveFeederPanel")).isVisible());
		clear(0);
		host.select(calibration);
		assertTrue(((JPanel) field(view, "noFeederPanel")).isVisible());
		assertFalse(((JPanel) field(view, "inactiveFeederPanel")).isVisible());
	}

	@Test
	public void thePositionsNodeWritesTheCornersAndHeightInMetres() throws Exception {
		Object contribution = contribution(positions);
		assertFalse((Boolean) call(contribution, "isDefined"));
		teachCorners();
		assertTrue((Boolean) call(contribution, "isDefined"));
		String script = script(positions);
		// p3 is the third taught corner, CORNERS[2], printed with six decimals per value.
		assertEquals("p[0.400000, -0.100000, 0.050000, 0.000000, 3.140000, 0.000000]", assigned(script, "ffx_calibration_p3_" + id));
		// 20.0 mm becomes 0.02000 m, written with five decimals.
		assertEquals("0.02000", assigned(script, "ffx_c_above_height_m_" + id));
	}

	@Test
	public void theRobotPlacesEveryProposedPoseInsideTheCorners() throws Exception {
		teachCorners();
		String script = script(calibration);
		assertEquals(true, rpc(0, "ffx_connect", "127.0.0.1", feeder.port));
		assertEquals(true, rpc(0, "ffx_calib_start", "cal"));
		int placed = 0;
		// This replays the robot's loop. Each call sends the four corners and the height exactly
		// as parsed back from the script, so a wrong value in the script shows up here.
		while (!(Boolean) rpc(0, "ffx_calib_finished")) {
			@SuppressWarnings("unchecked")
			Map<String, Double> next = (Map<String, Double>) rpc(0, "ffx_calib_next_pose", pose(assigned(script, "ffx_calibration_p1_" + id)),
					pose(assigned(script, "ffx_calibration_p2_" + id)), pose(assigned(script, "ffx_calibration_p3_" + id)),
					pose(assigned(script, "ffx_calibration_p4_" + id)), Double.valueOf(assigned(script, "ffx_c_above_height_m_" + id)));
			assertTrue(next.toString(), next.get("x") > 0.2 && next.get("x") < 0.4 && next.get("y") > -0.3 && next.get("y") < -0.1);
			// The proposed z equals the corners' z of 0.05 and is not raised by the approach
			// height.
			assertEquals(0.05, next.get("z"), 1e-9);
			assertEquals(true, rpc(0, "ffx_calib_part_placed", next));
			// Caps the run at 50 placements, so a feeder that never reports finished fails the
			// test instead of looping forever.
			assertTrue("the calibration ends", ++placed < 50);
		}
		assertTrue(placed > 0);
		// Ending returns a non-empty string, and the feeder's output log must show that it
		// received CALIB_END.
		assertFalse(((String) rpc(0, "ffx_calib_end")).isEmpty());
		assertTrue(feeder.received("CALIB_END"));
	}
}
