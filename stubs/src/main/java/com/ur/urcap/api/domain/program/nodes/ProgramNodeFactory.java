// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes;

import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.builtin.AssignmentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.ElseNode;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.IfNode;
import com.ur.urcap.api.domain.program.nodes.builtin.LoopNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.PopupNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

public interface ProgramNodeFactory {
	URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass);
	FolderNode createFolderNode();
	CommentNode createCommentNode();
	PopupNode createPopupNode();
	AssignmentNode createAssignmentNode();
	LoopNode createLoopNode();
	IfNode createIfNode();
	ElseNode createElseNode();
	WaitNode createWaitNode();
	WaypointNode createWaypointNode();
	WaypointNode createWaypointNode(String name);
	MoveNode createMoveNodeNoTemplate();
}
