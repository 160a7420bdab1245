// Stand-in for Fabric's Kit.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's generic Kit, this has no type parameter or abstract methods.
 */
public abstract class Kit {
}
