// Stand-in for the teach-pendant host: the plain values it hands to the plug-in (poses, joints,
// features, variables, expressions, times) and its data model.
package standin.host;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;
import com.ur.urcap.api.domain.value.robotposition.PositionParameters;
import com.ur.urcap.api.domain.value.simple.Time;
import com.ur.urcap.api.domain.variable.GlobalVariable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the plain value types handed to plug-in code (poses, joint positions, features, variables,
 * expressions and times), most of which print as their URScript text. It also holds a DataModel
 * kept in a map, where each typed get returns its default unless the key holds a value of that
 * type.
 */
public final class Values {

	private Values() {
	}

	/** Six numbers, written as URScript: metres and radians for a pose, radians for joints. */
	static String list(String prefix, double[] v) {
		StringBuilder sb = new StringBuilder(prefix).append("[");
		for (int i = 0; i < v.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(String.format(Locale.US, "%.6f", v[i]));
		}
		return sb.append("]").toString();
	}

	/** Parses "a, b, c, d, e, f" (with or without p[...] around it) into six numbers. */
	public static double[] parse(String text) {
		String[] parts = text.replace("p[", "").replace("[", "").replace("]", "").split(",");
		if (parts.length != 6) {
			throw new NumberFormatException("six values expected: " + text);
		}
		double[] v = new double[6];
		for (int i = 0; i < 6; i++) {
			v[i] = Double.parseDouble(parts[i].trim());
		}
		return v;
	}

	public static class PoseValue implements Pose {
		public final double[] v;

		public PoseValue(double... v) {
			this.v = v.clone();
		}

		@Override
		public String toString() {
			return list("p", v);
		}
	}

	public static class Joints implements JointPositions {
		public final double[] v;

		public Joints(double... v) {
			this.v = v.clone();
		}

		@Override
		public String toString() {
			return list("", v);
		}
	}

	public static class Position implements PositionParameters {
		private final PoseValue pose;
		private final Joints joints;

		public Position(PoseValue pose, Joints joints) {
			this.pose = pose;
			this.joints = joints;
		}

		public Pose getPose() {
			return pose;
		}

		public JointPositions getJointPositions() {
			return joints;
		}
	}

	public static class FeatureValue implements Feature {
		final String name;
		Pose pose;

		FeatureValue(String name, Pose pose) {
			this.name = name;
			this.pose = pose;
		}

		public Pose getPose() {
			return pose;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A global variable, or the variable that stands for an installation feature. */
	public static class Var implements GlobalVariable {
		final String name;

		Var(String name) {
			this.name = name;
		}

		public String getDisplayName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** An expression is its URScript text. */
	public static class Expr implements Expression {
		final String text;

		Expr(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static class ExprBuilder implements ExpressionBuilder {
		private final StringBuilder text = new StringBuilder();

		public ExpressionBuilder append(String expression) {
			text.append(expression);
			return this;
		}

		public ExpressionBuilder appendVariable(com.ur.urcap.api.domain.variable.Variable variable) {
			text.append(variable.getDisplayName());
			return this;
		}

		public ExpressionBuilder appendFeature(Feature feature) {
			text.append(feature.toString());
			return this;
		}

		public Expression build() {
			return new Expr(text.toString());
		}
	}

	static class TimeValue implements Time {
		final double seconds;

		TimeValue(double seconds) {
			this.seconds = seconds;
		}
	}

	/** Keeps typed values by key; get answers the default when the key holds no value of that type. */
	public static class MapDataModel implements DataModel {
		private final Map<String, Object> values = new HashMap<String, Object>();

		private void put(String key, Object value) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}

		@SuppressWarnings("unchecked")
		private <T> T read(String key, Class<T> type, T defaultValue) {
			Object value = values.get(key);
			return type.isInstance(value) ? (T) value : defaultValue;
		}

		public void set(String key, boolean value) { put(key, value); }
		public void set(String key, int value) { put(key, value); }
		public void set(String key, double value) { put(key, value); }
		public void set(String key, String value) { put(key, value); }
		public void set(String key, Pose value) { put(key, value); }
		public void set(String key, Feature value) { put(key, value); }
		public void set(String key, JointPositions value) { put(key, value); }
		public boolean get(String key, boolean defaultValue) { return read(key, Boolean.class, defaultValue); }
		public int get(String key, int defaultValue) { return read(key, Integer.class, defaultValue); }
		public double get(String key, double defaultValue) { return read(key, Double.class, defaultValue); }
		public String get(String key, String defaultValue) { return read(key, String.class, defaultValue); }
		public Pose get(String key, Pose defaultValue) { return read(key, Pose.class, defaultValue); }
		public Feature get(String key, Feature defaultValue) { return read(key, Feature.class, defaultValue); }
		public JointPositions get(String key, JointPositions defaultValue) { return read(key, JointPositions.class, defaultValue); }

		public boolean isSet(String key) {
			return values.containsKey(key);
		}

		public boolean remove(String key) {
			return values.remove(key) != null;
		}
	}
}
