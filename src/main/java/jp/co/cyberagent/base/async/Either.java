/*
 * A value that holds exactly one of two non-null sides: a left, which the async code uses for the
 * error, or a right, which it uses for the success value. The private constructor rejects
 * both-null and both-set pairs, so isLeft and isRight are always opposite. The map methods branch
 * on isRight and transform only the side that is present, keeping the other side's value.
 */
package jp.co.cyberagent.base.async;

import androidx.annotation.NonNull;

public final class Either<TRight, TLeft> {

    /**
     * Non-null exactly when this is a left; isLeft tests this field alone.
     */
    private final TLeft mLeft;

    private final TRight mRight;

    /**
     * Both factories pass one null argument, so the checks below reject only a null passed to left
     * or right.
     */
    private Either(final TLeft left, final TRight right) {
        checkArguments(left, right);
        mLeft = left;
        mRight = right;
    }

    private void checkArguments(final TLeft left, final TRight right) {
        checkNullity(left, right);
        checkNonNullity(left, right);
    }

    @NonNull
    public static <TRight, TLeft> Either<TRight, TLeft> left(@NonNull TLeft left) {
        return new Either<>(left, null);
    }

    /**
     * Turns a callback-style (error, result) pair into an Either, with the error winning if both
     * are set. For example, (e, 5) gives left(e), (null, 5) gives right(5), and (null, null)
     * throws instead of building an empty value.
     */
    @NonNull
    public static <TRight, TLeft> Either<TRight, TLeft> leftFavored(final TLeft left,
            final TRight right) {
        if (left != null) {
            return Either.left(left);
        } else if (right != null) {
            return Either.right(right);
        } else {
            throw new IllegalArgumentException("Both left and right is null");
        }
    }

    @NonNull
    public static <TRight, TLeft> Either<TRight, TLeft> right(@NonNull TRight right) {
        return new Either<>(null, right);
    }

    /**
     * Applies only the filter for the side that is present. The filter's output is wrapped again,
     * so a filter that returns null makes the constructor throw IllegalArgumentException.
     */
    @NonNull
    public <TRightOut, TLeftOut> Either<TRightOut, TLeftOut> map(
            @NonNull Filter<TLeft, TLeftOut> leftFilter,
            @NonNull Filter<TRight, TRightOut> rightFilter) {
        if (isRight()) {
            return right(rightFilter.filter(right()));
        } else {
            return left(leftFilter.filter(left()));
        }
    }

    /**
     * The identity filter keeps a left value unchanged, so only the type of the right side
     * changes.
     */
    @NonNull
    public <TRightOut> Either<TRightOut, TLeft> mapRight(
            @NonNull Filter<TRight, TRightOut> rightFilter) {
        return map(Either.<TLeft>unit(), rightFilter);
    }

    @NonNull
    public <TLeftOut> Either<TRight, TLeftOut> mapLeft(
            @NonNull Filter<TLeft, TLeftOut> leftFilter) {
        return map(leftFilter, Either.<TRight>unit());
    }

    /**
     * Unlike the Filter overload, the filter returns a whole Either, so a right can become a left;
     * a left is passed through unchanged under the new right type.
     */
    @NonNull
    public <TRightOut> Either<TRightOut, TLeft> mapRight(
            @NonNull final EitherFilter<TRight, TRightOut, TLeft> rightFilter) {
        if (isRight()) {
            return rightFilter.filter(right());
        } else {
            return left(left());
        }
    }

    @Override
    public String toString() {
        if (isRight()) {
            return "right(" + right() + ")";
        } else {
            return "left(" + left() + ")";
        }
    }

    public boolean isLeft() {
        return mLeft != null;
    }

    public TLeft left() {
        return mLeft;
    }

    public boolean isRight() {
        return mRight != null;
    }

    public TRight right() {
        return mRight;
    }

    private static <TRight, TLeft> void checkNonNullity(final TLeft left, final TRight right) {
        if (left != null && right != null) {
            throw new IllegalArgumentException(
                    "Both left and right has value for Either constructor " + "(left:" + left
                            + ", right:" + right + ")");
        }
    }

    private static <TRight, TLeft> void checkNullity(final TLeft left, final TRight right) {
        if (left == null && right == null) {
            throw new IllegalArgumentException(
                    "Both left and right is null for Either constructor");
        }
    }

    /**
     * An identity filter that the one-sided map methods use for the side they leave alone.
     */
    @NonNull
    public static <TBoth> Filter<TBoth, TBoth> unit() {
        return new Filter<TBoth, TBoth>() {
            @Override
            public TBoth filter(TBoth both) {
                return both;
            }
        };
    }
}
