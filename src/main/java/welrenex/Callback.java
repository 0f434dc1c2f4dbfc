/*
 * A one-method function type that turns an input into an output.
 */
package welrenex;

/**
 * The output type O comes first, before the input type I.
 */
public interface Callback<O, I> {
	O apply(I input);
}
