/*
 * Component visitors that carry out Vector's operations. Some add up a double result that is read
 * after iteration, and others write into a target vector as they go. The ones that add up a result
 * keep running state, so each instance serves a single pass.
 */
package at.allaza.vectorization.procedures;

import at.allaza.vectorization.Vector;

public class VectorProcedures {

	public static class LNormProcedure extends DoubleResultVectorProcedure {

		private final double p;

		private double sum;

		public LNormProcedure(double p) {
			this.p = p;
		}

		@Override
		public boolean processComponent(int index, double value) {
			// Adds |value|^p here, and computeResult takes the p-th root: with p = 2 and
			// components 3 and 4, sum is 25 and the result is 5.
			sum += Math.pow(Math.abs(value), p);
			return true;
		}

		@Override
		public double computeResult() {
			// A sum of 0, from no components or all zeros, returns 0 directly without calling pow.
			if (sum == 0) {
				return 0;
			}
			return Math.pow(sum, 1 / p);
		}
	}

	public static class ScaleProcedure implements VectorProcedure {

		private final Vector vec;

		private final double scale;

		public ScaleProcedure(Vector vec, double scale) {
			this.vec = vec;
			this.scale = scale;
		}

		@Override
		public boolean processComponent(int index, double value) {
			// Overwrites the component in vec with the scaled value. When called from
			// Vector.scale, vec is the vector being iterated.
			vec.set(index, value * scale);
			return true;
		}
	}

	public static class DotProcedure extends DoubleResultVectorProcedure {

		private final Vector other;

		private double dot;

		public DotProcedure(Vector other) {
			this.other = other;
		}

		@Override
		public boolean processComponent(int index, double value) {
			// Multiplies each visited component by the component at the same index in other.
			dot += value * other.get(index);
			return true;
		}

		@Override
		public double computeResult() {
			return dot;
		}
	}

	public static class AddProcedure implements VectorProcedure {

		private final Vector other;

		public AddProcedure(Vector other) {
			this.other = other;
		}

		@Override
		public boolean processComponent(int index, double value) {
			// Adds the visited value into the target vector at the same index.
			other.add(index, value);
			return true;
		}
	}

	public static class SubProcedure implements VectorProcedure {

		private final Vector other;

		public SubProcedure(Vector other) {
			this.other = other;
		}

		@Override
		public boolean processComponent(int index, double value) {
			// Subtracts by adding the negated value, so the target's add serves both operations.
			other.add(index, -value);
			return true;
		}
	}

	public static class MaximumComponentProcedure extends DoubleResultVectorProcedure {

		/**
		 * Starts below every finite value so the first component becomes the maximum. If no
		 * component arrives, computeResult maps this starting value to 0.
		 */
		private double maximum = Double.NEGATIVE_INFINITY;

		@Override
		public boolean processComponent(int index, double value) {
			if (value > maximum) {
				maximum = value;
			}
			return true;
		}

		@Override
		public double computeResult() {
			return maximum == Double.NEGATIVE_INFINITY ? 0 : maximum;
		}
	}

	public static class MinimumComponentProcedure extends DoubleResultVectorProcedure {

		/**
		 * Mirrors the maximum: starts at positive infinity and reports 0 when no component was
		 * seen.
		 */
		private double minimum = Double.POSITIVE_INFINITY;

		@Override
		public boolean processComponent(int index, double value) {
			if (value < minimum) {
				minimum = value;
			}
			return true;
		}

		@Override
		public double computeResult() {
			return minimum == Double.POSITIVE_INFINITY ? 0 : minimum;
		}
	}
}
