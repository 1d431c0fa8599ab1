/*
 * Defines a two-argument double operation and supplies named constant implementations of it.
 * Callers pick a constant and call apply to fold two values into one. Each constant's toString
 * returns its constant name, so the chosen operation prints readably in logs.
 */
package at.allaza.util.math;

/**
 * The Interface BinaryOperation.
 */
public interface BinaryOperation {

    /**
     * Apply.
     *
     * @param left the left
     * @param right the right
     *
     * @return the double
     */
    public double apply(double left, double right);

    /**
     * Interface fields are implicitly public static final, so these constants cannot be
     * reassigned. Math.min returns NaN if either input is NaN, and treats -0.0 as smaller than
     * 0.0.
     */
    public static BinaryOperation MIN = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return Math.min(left, right);
        }

        @Override
        public String toString() {
            return "MIN";
        }
    };
    public static BinaryOperation MAX = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return Math.max(left, right);
        }

        @Override
        public String toString() {
            return "MAX";
        }
    };
    /**
     * Plain IEEE addition with no rounding or overflow check; two large values can reach infinity.
     */
    public static BinaryOperation SUM = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return left + right;
        }

        @Override
        public String toString() {
            return "SUM";
        }
    };
    public static BinaryOperation PRODUCT = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return left * right;
        }

        @Override
        public String toString() {
            return "PRODUCT";
        }
    };
    /**
     * No zero check: under IEEE rules 1/0 gives Infinity and 0/0 gives NaN, with no exception
     * thrown.
     */
    public static BinaryOperation DIVISION = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return left / right;
        }

        @Override
        public String toString() {
            return "DIVISION";
        }
    };
    /**
     * The absolute value makes the operand order irrelevant: 3,5 and 5,3 both give 2.
     */
    public static BinaryOperation DIFF = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return Math.abs(left - right);
        }

        @Override
        public String toString() {
            return "DIFF";
        }
    };
    /**
     * The sum is taken before halving, so two values near Double.MAX_VALUE overflow to Infinity.
     */
    public static BinaryOperation MEAN = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return (left + right) / 2.0;
        }

        @Override
        public String toString() {
            return "MEAN";
        }
    };
    /**
     * Ignores the right operand entirely, even when it is NaN.
     */
    public static BinaryOperation LEFT = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return left;
        }

        @Override
        public String toString() {
            return "LEFT";
        }
    };
    public static BinaryOperation RIGHT = new BinaryOperation() {
        @Override
        public double apply(double left, double right) {
            return right;
        }

        @Override
        public String toString() {
            return "RIGHT";
        }
    };
}
