/*
 * Supplies a value of type T on demand through one no-argument getter.
 */
package offers.callback;

public interface ValueCallback<T> {
  T get();
}
