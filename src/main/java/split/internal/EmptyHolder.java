/*
 * Memberless type that the kind-0 branch of ProviderFactory.a() casts its provider's result to.
 */
package split.internal;

final class EmptyHolder {
}
